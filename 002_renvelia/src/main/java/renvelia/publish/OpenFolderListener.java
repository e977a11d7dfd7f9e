/*
 * Opens the folder that contains the file named by the PublishUrlPage URL field. The text is
 * normalized, parsed as a URI and turned into a File, and the file's parent is handed to
 * DesktopLauncher as a URL. Any exception along the way is caught and logged together with the
 * path.
 */
package renvelia.publish;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;

import lorrodor.common.app.DesktopLauncher;
import lorrodor.common.util.StringUtils;

class OpenFolderListener implements ActionListener
{
    private final PublishUrlPage owner;

    OpenFolderListener(final PublishUrlPage mainDialog)
    {
        owner = mainDialog;
    }

    public void actionPerformed(ActionEvent evt)
    {
        String path = PublishUrlPage.getUrlField(owner).getText();
        try
        {
        	path = StringUtils.normalize(path);
        	// new File(URI) accepts only absolute hierarchical file URIs, so text with another
        	// scheme throws IllegalArgumentException; a root path yields a null parent. Both
        	// failures land in the catch below.
        	URI uri = new URI(path);
            // Open the parent directory of the file
            File f = new File(uri).getParentFile();
            DesktopLauncher.getInstance().launchUrl(f.toURL());
        }
        catch (Exception e)
        {
            PublishUrlPage.getLog().error(decode("")+path, e);
        }
    }

	/**
	 * XORs each character with a key chosen by its index modulo 5 from five fixed values; running
	 * it twice restores the input.
	 */
	private static String decode(String input) {
		char[] chars = input.toCharArray();
		final int length = chars.length;
		for (int i = 0; i < length; i++) {
			int key;
			switch (i % 5) {
				case 0:
					key = 93;
					break;
				case 1:
					key = 117;
					break;
				case 2:
					key = 117;
					break;
				case 3:
					key = 4;
					break;
				default:
					key = 77;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars);
	}
}
