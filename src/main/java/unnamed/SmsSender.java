/*
 * Sends one text message to each number in a comma-separated list on a new background thread. For
 * every number it reports a status to the listener: 0 on success or -1 on failure.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsSender implements Runnable {
    private ChatListener listener;
    private String numbers;
    private String messageText;

    private SmsSender(final String numbers, final String msgText,
        final ChatListener listener) {
        this.numbers = numbers;
        this.messageText = msgText;
        this.listener = listener;
    }

    public static void send(final String numbers, final String msgText,
        final ChatListener listener) {
        final SmsSender sender = new SmsSender(numbers, msgText, listener);
        // send returns at once; the listener is called later from the worker thread.
        new Thread(sender).start();
    }

    public final void run() {
        final String[] phones = StringUtils.split(this.numbers, ",");
        for (int i = 0; i < phones.length; ++i) {
            String addr = "sms://" + phones[i];
            if (AppConfig.smsPort != null) {
                addr = addr + ":" + AppConfig.smsPort;
            }
            MessageConnection conn = null;
            int code;
            try {
                conn = (MessageConnection) Connector.open(addr);
                TextMessage textMsg = (TextMessage) conn.newMessage("text");
                textMsg.setAddress(addr);
                textMsg.setPayloadText(this.messageText);
                conn.send(textMsg);
                code = 0;
            } catch (Throwable t) {
                t.getMessage();
                code = -1;
            } finally {
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (Exception ex) {}
                }
            }
            this.listener.onStatusChanged(code);
        }
    }
}
