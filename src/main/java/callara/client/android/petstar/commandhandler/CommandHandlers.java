/*
 * Declares the two calls a web page host forwards here: command URLs and back presses.
 */
package callara.client.android.petstar.commandhandler;

public interface CommandHandlers {
    public boolean executeCommand(String redirectUrl);
    public boolean onBackPressed();
}
