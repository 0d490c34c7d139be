// Stand-in for the device's JSR-120 (WMA) javax.wireless.messaging.MessageConnection (see Message); the sms://
// implementation is org.microemu.cldc.sms.Connection. Only the members used.
package javax.wireless.messaging;

import java.io.IOException;

public interface MessageConnection extends javax.microedition.io.Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
