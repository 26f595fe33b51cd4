// Stand-in for the phone's SMS sender: MicroEmulator's Connector.open("sms://<number>") loads this
// class. It refuses an address that is not a phone number and prints each sent text on one line.
package org.microemu.cldc.sms;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    private String number;

    public javax.microedition.io.Connection open(String name) {
        Connection connection = new Connection();
        connection.number = name.substring(name.indexOf("://") + 3);
        if (!connection.number.matches("\\+?[0-9]+")) {
            throw new IllegalArgumentException("not a phone number: " + connection.number);
        }
        return connection;
    }

    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message msg) {
        System.out.println("SMS to " + number + ": " + ((Text) msg).text);
    }

    public void close() {
    }

    private static class Text implements TextMessage {
        private String text;

        public void setPayloadText(String data) {
            text = data;
        }
    }
}
