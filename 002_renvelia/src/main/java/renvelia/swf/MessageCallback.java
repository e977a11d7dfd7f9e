/*
 * Callback that receives one text message.
 */
package renvelia.swf;

public interface MessageCallback {

    void accept( String text );
}
