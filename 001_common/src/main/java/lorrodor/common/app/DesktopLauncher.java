/*
 * Opens a path or URL in an external program, and copies text to the clipboard, through one shared
 * instance. launch picks the command by platform: on Windows resolveCommand builds it from CPU
 * architecture and Java vendor checks, and on Mac it uses open. Elsewhere launchFallback tries a
 * list of browser commands, starting with one saved by storePath. Each command is an argument
 * array built by commandLine, and join renders it for the log and the error dialog.
 */
package lorrodor.common.app;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import lorrodor.common.prefs.PreferenceStore;
import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.StringUtils;
import lorrodor.common.util.PlatformInfo;

public class DesktopLauncher {

    private static final DesktopLauncher INSTANCE = new DesktopLauncher();

    private static final String EMPTY = "";

    protected static Logger LOG = LogManager.getLogger(decode(""));

    public static DesktopLauncher getInstance() {
        return INSTANCE;
    }

    private DesktopLauncher() {
    }

    /**
     * Saved under the browser preference key, and launchFallback tries this value before its
     * built-in candidates.
     */
    public void storePath(String path) {
        PreferenceStore.getInstance().setString("browser", path);
    }

    public String loadPath() {
        return PreferenceStore.getInstance().getString("browser");
    }

    public void launchUrl(URL url) {
        launch(url.toString());
    }

    /**
     * Puts the text on the system clipboard.
     */
    public void copyText(String text) {
        StringSelection selection = new StringSelection(text);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, selection);
    }

    public void launch(String path) {
        boolean arrowing = Localizer.toggled;

        LOG.info(decode("") + path);

        String[] command = null;
        boolean windows = PlatformInfo.isWindows();
        // Only Windows gets a resolved command here; other platforms set command below or return
        // early.
        if (windows) {
            command = resolveCommand(path);
        }
        if (!windows || arrowing) {
            // neither Windows nor Mac: try the known commands one after another
            if (!PlatformInfo.isMac()) {
                launchFallback(path);
                return;
            }
            // The target goes to open as a single argument, so spaces in it are not split.
            command = commandLine("open", StringUtils.normalize(path));
            if (arrowing) {
                launchFallback(path);
                return;
            }
        }

        String commandText = join(command);
        LOG.info(decode("") + commandText);

        try {
            // exec only starts the process. A failure to start is reported by a dialog, but a
            // program that starts and then fails is not detected.
            Runtime.getRuntime().exec(command);
        } catch (Exception ex) {
            LOG.error(decode(""), ex);
            String caption = Localizer.getInstance().getString(decode(""));
            String message = Localizer.getInstance().getString(decode(""));
            JOptionPane.showMessageDialog(null, message + decode("") + commandText, caption, JOptionPane.WARNING_MESSAGE);
        }
    }

    private void launchFallback(String path) {
        boolean coinciding = Localizer.toggled;

        // The stored browser path comes first, then common Unix openers and browsers.
        String[] commands = new String[]{loadPath(),
                "xdg-open",
                "x-www-browser",
                "sensible-browser",
                "firefox",
                "mozilla",
                "konqueror",
                "epiphany",
                "opera",
                "netscape"};
        boolean ok = false;
        // Stops at the first candidate whose process starts. A candidate whose start throws is
        // skipped silently and the next is tried.
        for (int i = 0; i != commands.length; i++) {
            if (ok || coinciding) {
                break;
            }

            LOG.debug(decode("") + commands[i]);

            try {
                Runtime.getRuntime().exec(commandLine(commands[i], StringUtils.normalize(path)));
                ok = true;
            } catch (Exception ignored) {
            }
        }

        if (!ok) {
            // none of the commands could be started
            LOG.error(decode(""));
            JOptionPane.showMessageDialog(null,
                    Localizer.getInstance().getString("browser.missing"),
                    Localizer.getInstance().getString("browser.title"), JOptionPane.WARNING_MESSAGE);
        }
    }

    private String resolvePath(String path) {
        return join(resolveCommand(path));
    }

    private String[] resolveCommand(String path) {
        // Inside this branch the first matching check wins: amd64, then x86, SPARC or PowerPC,
        // then the two suffix tests, then a default command.
        if ((path.indexOf(decode("")) > 0) && (path.indexOf(decode("")) == 0)) {
            if (PlatformInfo.isAmd64Arch()) {
                return commandLine(decode(""), path);
            }
            if (PlatformInfo.isX86Arch() || PlatformInfo.isSparcArch() || PlatformInfo.isPpcArch()) {
                return commandLine(decode(""), path + EMPTY);
            }
            if (path.endsWith(decode("")) || path.endsWith(decode(""))) {
                return commandLine(decode(""), path + EMPTY);
            }
            return commandLine(decode(""), path);
        }

        // For a path starting with the checked prefix, the text is normalized, parsed as a URI and
        // turned into an absolute file path. If parsing or conversion throws, the error is logged
        // and the normalized text is passed on.
        if (path.indexOf(decode("")) == 0) {
            try {
                path = StringUtils.normalize(path);
                URI uri = new URI(path);
                path = new File(uri).getAbsolutePath();
            } catch (Exception ex) {
                LOG.error(decode("") + path, ex);
            }
        }
        // x86 is tested before the Java vendor, so an x86 host takes this command even on a Sun
        // JVM.
        if (PlatformInfo.isX86Arch()) {
            return commandLine(decode(""), path + EMPTY);
        }
        if (PlatformInfo.isJavaVendorSun()) {
            return commandLine(decode(""), path + EMPTY);
        }
        return commandLine(decode(""), path);
    }

    /**
     * Splits the program text on whitespace and appends the argument as one last element, so
     * spaces in the argument survive. For example, program "a b" and argument "x y" give [a, b, x
     * y].
     */
    private static String[] commandLine(String program, String argument) {
        StringTokenizer tokens = new StringTokenizer(program);
        String[] cmdarray = new String[tokens.countTokens() + 1];
        for (int i = 0; tokens.hasMoreTokens(); i++) {
            cmdarray[i] = tokens.nextToken();
        }
        cmdarray[cmdarray.length - 1] = argument;
        return cmdarray;
    }

    /**
     * Joins the parts with single spaces for display only, and the text is not parsed back into a
     * command.
     */
    private static String join(String[] parts) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(parts[i]);
        }
        return sb.toString();
    }

	/**
	 * XORs each character with a key picked by its index modulo 5 from five fixed values.
	 */
	private static String decode(String s) {
		char[] chars = s.toCharArray();
		for (int i = 0, n = chars.length; i < n; i++) {
			int k;
			switch (i % 5) {
                case 0:
                    k = 124;
                    break;
                case 1:
                    k = 83;
                    break;
                case 2:
                    k = 47;
                    break;
                case 3:
                    k = 77;
                    break;
                default:
                    k = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ k);
		}

		return new String(chars);
	}

}
