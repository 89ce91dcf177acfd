// Stand-in for the Wireless Messaging API (JSR 120), which no registry serves.
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Lacks JSR 120's receive, listener calls and type constants.
 */
public interface MessageConnection extends Connection {

    Message newMessage(String type);

    void send(Message msg) throws IOException;
}
