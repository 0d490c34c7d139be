// Stand-in for the device's sms:// connection (JSR-120 WMA), which MicroEmulator 2.0.4 lacks. The emulator's Connector
// finds it by name as org.microemu.cldc.<scheme>.Connection, so it must be on the emulator's JVM classpath.
// send does not send: it prints "SMS address<TAB>text" and, when -Dsms.stub.file=PATH is set, appends the line
// "address<TAB>text\n" (UTF-8) to PATH. The address is the message's (e.g. "sms://+15551234:5000"). In both parts
// backslash, tab, CR and LF are written as \\, \t, \r and \n, so every message is exactly one line.
package org.microemu.cldc.sms;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

public class Connection implements ConnectionImplementation, MessageConnection {
    private static final Object FILE_LOCK = new Object();

    public String url;
    public boolean closed;

    // Connector calls this on a fresh instance with the whole URL, e.g. "sms://+15551234:5000".
    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) {
        url = name;
        return this;
    }

    // As on a client connection, a new message is addressed to the connection's URL.
    public Message newMessage(String type) {
        // Only TEXT_MESSAGE is accepted: WMA's BINARY_MESSAGE, a valid type there, throws
        // IllegalArgumentException here.
        if (!TEXT_MESSAGE.equals(type)) {
            throw new IllegalArgumentException("message type not supported: " + type);
        }
        SmsText msg = new SmsText();
        msg.address = url;
        return msg;
    }

    public void send(Message msg) throws IOException {
        if (closed) {
            throw new IOException("connection closed");
        }
        // A null address or text is written as an empty column, not refused: WMA's send throws
        // IllegalArgumentException for an incomplete message.
        String line = escape(msg.getAddress()) + "\t" + escape(((TextMessage) msg).getPayloadText());
        System.out.println("SMS " + line);
        String file = System.getProperty("sms.stub.file");
        if (file != null) {
            synchronized (FILE_LOCK) {
                Files.write(Paths.get(file), (line + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
        }
    }

    public void close() {
        closed = true;
    }

    static String escape(String s) {
        if (s == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\t': sb.append("\\t"); break;
                case '\r': sb.append("\\r"); break;
                case '\n': sb.append("\\n"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    static final class SmsText implements TextMessage {
        String address;
        String text;

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getPayloadText() {
            return text;
        }

        public void setPayloadText(String text) {
            this.text = text;
        }
    }
}
