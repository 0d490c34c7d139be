// Stand-in for the device's JSR-120 (WMA) javax.wireless.messaging.TextMessage (see Message). Only the members used.
package javax.wireless.messaging;

public interface TextMessage extends Message {
    String getPayloadText();

    void setPayloadText(String text);
}
