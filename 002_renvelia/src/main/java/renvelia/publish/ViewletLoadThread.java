/*
 * Logs in to the viewlet farm server named by the dialog, using its user name and password, and
 * runs the verifyViewlet hook. The client is logged out in a finally block before a DispatchTask
 * is posted to the Swing event thread. The outcome is left in result: 0 when login and hook
 * succeed, 1 or 2 when an AppException is caught. Subclasses override verifyViewlet and may set
 * other codes.
 */
package renvelia.publish;

import javax.swing.SwingUtilities;

import renvelia.viewletfarm.AppException;
import renvelia.viewletfarm.ViewletFarmClient;

public class ViewletLoadThread
        extends Thread {

    /**
     * Protected so subclasses can write their own codes from verifyViewlet.
     */
    protected int result;
    private final PublishProgressDialog context;

    public ViewletLoadThread(PublishProgressDialog context) {
        super();
        this.context = context;
    }

    public void run() {
        ViewletFarmClient client = null;
        try {
            result = 0;

            client = new ViewletFarmClient();

            String server = context.getServerAddress();
            String msg = decodeString("");
            PublishProgressDialog.getLogger().info(msg + server);
            client.login(server,
                    context.getUserName(),
                    context.getPassword());

            verifyViewlet(client);
        }
        catch (AppException e) {
            // Code 1 needs both the "viewletfarm.loginFailed" detail and PublishItem.counter equal
            // to 0; any other AppException gives 2.
            if ("viewletfarm.loginFailed".equals(e.getDetail())
                    && PublishItem.counter == 0) {
                result = 1;
            }
            else {
                result = 2;
            }
        }
        finally {
            try {
                if (client != null) {
                    client.logout();
                }
            }
            catch (Exception ignored) {
            }
        }

        SwingUtilities.invokeLater(new DispatchTask(this));
    }

    /**
     * The hook is empty here, so a plain ViewletLoadThread only checks that login succeeds.
     */
    protected void verifyViewlet(ViewletFarmClient client)
            throws AppException {
    }

    static PublishProgressDialog getContext(ViewletLoadThread thread) {
        return thread.context;
    }

    /**
     * XOR-decodes an obfuscated string literal.
     */
    private static String decodeString(String str) {
        final int LENGTH = 5;
        final int KEYS[] = new int[]{
                    49, 25, 91, 48, 77
                };

        char[] chars = str.toCharArray();
        char[] result = chars;
        int index = 0;
        for (int length = result.length; index < length; index++) {
            chars[index] = (char) (result[index] ^ KEYS[index % LENGTH]);
        }
        return new String(chars);
    }
}
