/*
 * Swing file-chooser filter that accepts directories and files whose lowercased extension is
 * registered. Extensions are keys of a Hashtable, so matching ignores case and duplicates
 * collapse. The description shown in the chooser is built lazily and cached in fullDescription.
 * Every method that changes the extensions or the description resets that cache to null.
 */
package renvelia.ui;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileView;

/**
 * A convenience implementation of FileFilter that filters out all files except
 * for those type extensions that it knows about.
 *
 * Extensions are of the type "foo", which represents all files with a ".foo" type
 * extension will be shown as choosable.
 * 
 */
public class ExtensionFileFilter extends FileFilter {
	
	/**
	 * May be null, in which case every directory is accepted.
	 */
	private FileView fv;
	/**
	 * Only the keys matter; each one maps to this filter as a placeholder value.
	 */
	private Hashtable extensions = null;
	private String description = null;
	private String fullDescription = null;
	private boolean useExtensionsInDescription = true;

	public ExtensionFileFilter(FileView fileView) {
    	fv = fileView;
		this.extensions = new Hashtable();
	}

	public ExtensionFileFilter(FileView fileView,String extension) {
		this(fileView,extension, null);
	}

	public ExtensionFileFilter(FileView fileView,String extension, String description) {
		this(fileView);
		if(extension!=null) addExtension(extension);
		if(description!=null) setDescription(description);
	}

	public ExtensionFileFilter(FileView fileView,String[] filters) {
		this(fileView,filters, null);
	}

	/**
	 * All extensions are added before the description is set.
	 */
	public ExtensionFileFilter(FileView fileView,String[] filters, String description) {
		this(fileView);
		int count=0;
		boolean counterboolean=CommonUtils.loopFlag;
		while(count<filters.length)
	    {
			addExtension(filters[count]);
			count++;
			if(counterboolean)
			{
				return;
			}
	    }
		if(description!=null) setDescription(description);
	}

	public boolean accept(File file) {
		if(file != null) {
			// Only an explicit Boolean.FALSE from the view hides a directory; null means no
			// opinion, so such directories stay navigable. A directory the view rejects can still
			// pass below by its extension.
			if(file.isDirectory() && (fv == null || fv.isTraversable(file)!=Boolean.FALSE) ) {
				return true;
			}
			String extension = getExtension(file);
			if(extension != null && extensions.get(getExtension(file)) != null) {
				return true;
			};
		}
		return false;
	}

	/**
	 * Returns the lowercased text after the last dot, or null: Report.XML gives xml, while
	 * .profile (dot at index 0) and name. both give null.
	 */
	public String getExtension(File f) {
		if(f != null) {
			String filename = f.getName();
			int i = filename.lastIndexOf('.');
			if(i>0 && i<filename.length()-1) {
				return filename.substring(i+1).toLowerCase();
			};
		}
		return null;
	}

	/**
	 * Lowercases the argument to match how addExtension stores its keys.
	 */
	public boolean containsExtension(String extension) {
		return extensions.containsKey(extension.toLowerCase());
	}

	public void addExtension(String extension) {
		if(extensions == null) {
			extensions = new Hashtable(5);
		}
		extensions.put(extension.toLowerCase(), this);
		fullDescription = null;
	}

	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	public String getDescription() {
		boolean counterboolean=CommonUtils.loopFlag;
		// With description Projects and extensions xml and zip, the result is Projects (xml, zip),
		// with the extensions in Hashtable enumeration order rather than insertion order. When the
		// extension list is disabled and a description exists, the description is used alone.
		if(fullDescription == null) {
			if(description == null || isDescriptionEnabled()) {
				fullDescription = description==null ? "" : (description + " (");
			    
			    Enumeration extensionEnum = extensions.keys();
				if(extensionEnum!= null) {
					fullDescription += "" + (String) extensionEnum.nextElement();
					while(extensionEnum.hasMoreElements()) {
						fullDescription += ", " + (String) extensionEnum.nextElement();
						if(counterboolean)
						{
							break;
						}
					}
				}
				fullDescription += ")";
				if(counterboolean)
				{
					fullDescription=description;
				}
			} else {
				fullDescription = description;
			}
		}
		return fullDescription;
	}

	public void setDescription(String description) {
		this.description = description;
		fullDescription = null;
	}

	public void setDescriptionEnabled(boolean b) {
		useExtensionsInDescription = b;
		fullDescription = null;
	}

	public boolean isDescriptionEnabled() {
		return useExtensionsInDescription;
	}
	// reverses the XOR masking of the embedded string constants
	private static String decodeString(String s) {
		char[] c = s.toCharArray();
		int l = c.length;
		for (int i = 0; i < l; i++) {
			int key;
			switch (i % 5) {
			case 0:
				key = 69;
				break;
			case 1:
				key = 2;
				break;
			case 2:
				key = 61;
				break;
			case 3:
				key = 2;
				break;
			default:
				key = 101;
				break;
			}
			c[i] = (char) (c[i] ^ key);
		}
		return new String(c);
	}
}
