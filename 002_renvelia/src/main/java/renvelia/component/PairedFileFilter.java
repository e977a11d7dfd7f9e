/*
 * File filter that adds a pairing rule to an extension filter. Files passing the base filter are
 * accepted, except files with one particular extension whose path contains a marker built from
 * SwfExportTask.osNameLower. Such a file is accepted only if a companion file, named from the path
 * before that marker, exists.
 */
package renvelia.component;

import java.io.File;

import javax.swing.filechooser.FileView;

import renvelia.export2.SwfExportTask;
import renvelia.ui.ExtensionFileFilter;

public class PairedFileFilter extends ExtensionFileFilter
{


	private final OptionsDialogBase base_;

	public PairedFileFilter(OptionsDialogBase base, FileView view)
	{
		super(view);
		base_ = base;
	}

	public boolean accept(File f)
	{
		// Null is rejected before the base filter sees it.
		if(f == null) return false;
		if(!super.accept(f)) return false;
		if(getExtension(f) != null && getExtension(f).equalsIgnoreCase(decode("")))
		{
			String path = f.getAbsolutePath();
			// lastIndexOf picks the marker's last occurrence; the path up to there becomes the
			// base of the companion name.
			int index = path.lastIndexOf(SwfExportTask.osNameLower + decode(""));
			if(index >= 0)
			{
				String fxgFilePath = path.substring(0,index) + 
					"" + decode("");
				File fxgFile = new File(fxgFilePath);
				// The disk is checked on every call, so the answer follows the companion file
				// appearing or disappearing.
				if(fxgFile.exists()) return true;
				else return false;
			}
			else return true;
		}
		else return true;
	} /* accept() */

	// XOR-decodes an embedded string
	private static String decode(String s)
	{
		// XORs each character with a five-key cycle chosen by position.
		char[] chars = s.toCharArray();
		int length = chars.length;
		for(int i = 0; i < length; i++)
		{
			int key;
			switch(i % 5)
			{
			case 0:
				key = 107;
				break;
			case 1:
				key = 116;
				break;
			case 2:
				key = 82;
				break;
			case 3:
				key = 14;
				break;
			default:
				key = 71;
				break;
			}
			chars[i] = (char)(chars[i] ^ key);
		}
		return new String(chars);
	}
} /* PairedFileFilter */
