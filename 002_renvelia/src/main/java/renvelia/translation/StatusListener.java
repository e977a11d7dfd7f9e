/*
 * Callback that reports a source's busy flag, with or without a message.
 */
package renvelia.translation;

public interface StatusListener {

    void report(String source, boolean busy);

    void report(String source, String message, boolean busy);
}
