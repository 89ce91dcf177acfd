import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SmsSender {

    /**
     * Sends one text message via the Wireless Messaging API. Every failure is swallowed, so the
     * caller gets no result.
     */
    public final void sendSms(final String number, final String text) {
        MessageConnection smsconn = null;
        try {
            smsconn =
                    (MessageConnection) Connector.open("sms://" + number);
            final TextMessage txtmessage = (TextMessage) smsconn.newMessage("text");
            txtmessage.setPayloadText(text);
            smsconn.send(txtmessage);
        } catch (final Exception e) {
        } finally {
            try {
                if (smsconn != null) {
                    smsconn.close();
                }
            } catch (final Exception e) {
            }
        }
    }
}
