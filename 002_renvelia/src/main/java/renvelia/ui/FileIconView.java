/*
 * File-chooser view that marks zip, jar and war files as non-traversable so a chooser treats them
 * as files, and picks icons by extension through the Localizer. Its name and description methods
 * return null, which leaves those to the chooser's default view.
 */
package renvelia.ui;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.util.FileUtils;

public class FileIconView extends FileView {

	/**
	 * Null means no opinion, so every other file keeps the chooser's default traversal;
	 * ExtensionFileFilter hides only directories for which this returns FALSE.
	 */
	public Boolean isTraversable(File f) {
		if(isArchive(f)) {
			return Boolean.FALSE;
		}
        return null;
	}
	
    /**
     * Matches the extension text exactly, so the comparison is case-sensitive.
     */
    public static boolean isArchive(File f) {
    	String extension = FileUtils.getExtension(f);
        if(extension.equals("zip") ||
           extension.equals("jar") ||
           extension.equals("war")) {
            return true;
        } else {
            return false;
        }
    }
    
	/**
	 * Checks four extensions in order and takes the first match; when none matches it returns
	 * null, and the default icon is used.
	 */
	public Icon getIcon(File f) {
		String extension = FileUtils.getExtension(f);
		Icon icon = null;
		if(extension.equals(decodeString(""))) {
			icon = Localizer.getInstance().getIcon(decodeString(""));
		} else if (extension.equals(decodeString(""))) {
			icon = Localizer.getInstance().getIcon(decodeString(""));
		} else if (extension.equals(decodeString(""))) {
			icon = Localizer.getInstance().getIcon(decodeString(""));
		} else if (extension.equals(decodeString(""))) {
			icon = Localizer.getInstance().getIcon(decodeString(""));
		} else {
			icon = null;
		}
		return icon;
	}
	
	public String getDescription(File f) {
		return null;
	}
	
	public String getTypeDescription(File f) {
		return null;
	}	
	
	public String getName(File f) {
		return null;
	}

    public static final String ARCHIVE_TYPE = "";
    public static final String ZIP_TYPE = "";
    public static final String JAR_TYPE = "";
    public static final String CLASS_TYPE = "";
    // reverses the XOR masking of the embedded string constants
    private static String decodeString(String s)
    {
        char ac[] = s.toCharArray();
        int i = ac.length;
        for(int j = 0; j < i; j++) {
            int key;
            switch (j % 5) {
            case 0:
                key = 120;
                break;
            case 1:
                key = 61;
                break;
            case 2:
                key = 127;
                break;
            case 3:
                key = 79;
                break;
            default:
                key = 77;
                break;
            }
            ac[j] = (char)(ac[j] ^ key);
        }
        return new String(ac);
    }
}
