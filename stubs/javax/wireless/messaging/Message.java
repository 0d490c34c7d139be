// Stand-in for the device's JSR-120 (WMA) javax.wireless.messaging.Message, which MicroEmulator 2.0.4 lacks;
// must be on the emulator's JVM classpath, not in a MIDlet jar. Only the members used.
package javax.wireless.messaging;

public interface Message {
    String getAddress();

    void setAddress(String address);
}
