/*
 * Loads a document from a binary file laid out as a format byte, a big-endian int header length, a
 * compressed tag-encoded header that becomes a Scene, and then a data section read into a byte
 * buffer. load() fills the shared fields input, buffer, dataLength, progress and root, and
 * readFully, readBlocks and notifyLoaded then work on them, so load must run first; release()
 * drops them again. The buffer array is handed to the codec, so bytes read into it are visible
 * there once setLength reports how many are valid. currentPath is static, so every loader instance
 * shares it.
 */
package renvelia.export2;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.InflaterInputStream;

import javax.swing.JOptionPane;

import renvelia.QMainApp;
import renvelia.activation.Config;
import renvelia.activation.LicenseManager;
import renvelia.codec.BaseCodec;
import renvelia.codec.DefaultCodec;
import renvelia.ui.HyperlinkDialog;

import lorrodor.common.i18n.Localizer;
import lorrodor.common.exception.QExceptionManager;
import lorrodor.common.prefs.PreferenceStore;

/**
 * Loads data files
 */
public class DocumentFileLoader implements DocumentLoader {

	/**
	 * Each label is fetched from the Localizer with a key produced by unscramble at class
	 * initialisation.
	 */
	public static final String STRING_A = Localizer.getInstance().getString(unscramble(""));
	public static final String STRING_B = Localizer.getInstance().getString(unscramble(""));
	static final String STRING_C = Localizer.getInstance().getString(unscramble(""));
	
	static final String STRING_D = Localizer.getInstance().getString(unscramble(""));
	static final String errorMessage = Localizer.getInstance().getString(unscramble(""));
	static final String errorTitle = Localizer.getInstance().getString(unscramble(""));
	static final String STRING_G = Localizer.getInstance().getString(unscramble(""));
	static final String STRING_H = Localizer.getInstance().getString(unscramble(""));
	static final String hyperlinkTitle = Localizer.getInstance().getString(unscramble(""));
	static final String hyperlinkHtml = Localizer.getInstance().getString(unscramble(""));

	static final int LIMIT = 300;
	static final boolean DEBUG = false;
	
	/**
	 * dataLength is the number of bytes after the header; offset is how far readBlocks has filled
	 * buffer.
	 */
	int dataLength;
	int offset;
	byte[] buffer;
	BaseCodec progress;
	DataInputStream input;
	boolean busy;
	
	UndoController root;

	/**
	 * Static, so it holds the last path loaded by any instance until release clears it.
	 */
	static String currentPath;
	boolean readOnly = false;

	/**
	 * Resolved lazily on the first deserialize and reused afterwards.
	 */
	static Class baseClass;
	
	/**
	 * Needs a prior load, because progress is only created there.
	 */
	public void release() {
		progress.clearCache();
		this.buffer = null;
		this.input = null;
		currentPath = null;
	}
	
	public boolean isBusy() {
		return busy;
	}
	
	/**
	 * Reads only the first byte and accepts format 2 or 3; an open or read error is passed to the
	 * exception manager and the result stays false.
	 */
	public boolean isValidFile(String name) {
		boolean ok = false;
		try {
			File text = new File(name);
			input = new DataInputStream(new FileInputStream(text));
			byte scenaria = input.readByte();
			if (scenaria == 2 || scenaria == 3)
				ok = true;
			input.close();
		} catch (FileNotFoundException e) {
			QExceptionManager.getInstance().handle(e);
		} catch (IOException e) {
			QExceptionManager.getInstance().handle(e);
		}
		return ok;
	}

	public Document2 load(String name) throws ProjectException {
		readOnly = false;
		File saveFile = new File(name);
		currentPath = name;
		try {
			FileInputStream fis = new FileInputStream(saveFile);
			input = new DataInputStream(fis);
			byte scenaria = input.readByte();
			// Formats above 3 show an error dialog and return null without further reading.
			if (scenaria > 3) {
				JOptionPane.showMessageDialog(QMainApp.getMainWindow(), errorMessage,
						errorTitle, JOptionPane.PLAIN_MESSAGE);
				return null;
			}
			// Formats 0 to 2 are loaded read-only, so format 2 parses but is read-only and only
			// format 3 is writable.
			if (scenaria < 3 && scenaria >= 0) {
				readOnly = true;
			}
			if (scenaria == 2 || scenaria == 3) {
				// The header length counts the five bytes already consumed (format byte plus this
				// int), so only length minus 5 bytes are read; e.g. a length of 105 reads 100
				// header bytes, and a 1000-byte file leaves dataLength 895.
				int huireinmar = input.readInt();
				byte[] boble = new byte[huireinmar];
				input.read(boble, 0, huireinmar - 5);
				dataLength = (int) saveFile.length() - huireinmar;
				offset = 0;
				buffer = new byte[dataLength];
				
				// The codec must exist before deserialize, because TagParser is given it.
				progress = new DefaultCodec(null, 0, 0);
				progress.setData(buffer);
				Scene scene = (Scene) deserialize(boble);
				
				// license check
				if (Config.getEdition() == 2 || Config.getEdition() == 3
						|| Config.getEdition() == 4) {
					if (LicenseManager.getInstance().getLicense() != null) {
						if (!LicenseManager.getInstance().getLicense().getEnabled()) {
							if (!scene.getSource().isEmpty()) {
								if (scene.getPath() != null && scene.getPath().compareTo(unscramble("")) >= 0) {
									// 86,400,000 ms; for editions 2 to 4 with a disabled license,
									// a scene with a source and a qualifying path is refused
									// unless it is a non-expired trial whose modified date is less
									// than a day ahead of now.
									int oneDay = 1000 * 60 * 60 * 24; // 1 day - milis
									Date date = new Date();
									
									if (!Config.isTrial() || LicenseManager.getInstance().isExpired()
											|| scene.getModifiedDate().getTime() - date.getTime() >= oneDay) {
										(new HyperlinkDialog(QMainApp.getMainWindow(),
												hyperlinkHtml, hyperlinkTitle, true)).setVisible(true);
										return null;
									}
								}
							}
						}
					}
				}
				
				root = ProjectFactory.wrapModel(scene);

				// Order matters: the codec is sized to the scene, the model is updated and its
				// state saved before the data section is read into the buffer.
				progress.reset(scene.getWidth(), scene.getHeight());
				root.updateModel();
				saveTemp();
				readFully(input);
				
				input.close();
				busy = false;
				notifyLoaded();
				if (!root.isLocked()) {
				}
				
				if (TreeNode.abortFlag) {
					input.close();
				}
			} else {
				input.close();
			}
		} catch (ProjectException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new ProjectException(unscramble(""), ex);
		}
		return root;
	}

	/**
	 * Writes the model state to a file.
	 */
	protected void saveTemp() {
		// Failures are only printed, so a failed state write does not stop load.
		try {
			FileOutputStream out = new FileOutputStream(unscramble(""));
			OutputStreamWriter streamWriter = new OutputStreamWriter(out);
			StateWriter writer = new StateWriter(streamWriter);
			writer.writeState(root.getModel());
			writer.close();
		} catch (Exception ioe) {
			ioe.printStackTrace();
		}
	}
	
	/**
	 * Reads the remaining data into the buffer.
	 * @param in the stream to read from
	 * @throws IOException 
	 */
	private void readFully(InputStream in) throws IOException {
		// The abort flag is sampled once on entry, so a change during the loop is not seen; when
		// it is set, the method returns after one read and never calls setLength.
		boolean abort = TreeNode.abortFlag;
		int total = 0;
		while (dataLength - total > 0) {
			total += in.read(buffer, total, dataLength - total);
			if (abort) {
				return;
			}
			if (abort) {
				break;
			}
		}
		progress.setLength(dataLength);
	}

	/**
	 * Reads the remaining length-prefixed blocks into the buffer.
	 */
	public void readBlocks() {
		// Blocks are read until offset reaches dataLength, then the stream is closed; abort is
		// sampled once here as in readFully.
		boolean abort = TreeNode.abortFlag;
		try {
			for (;;) {
				if (offset < dataLength) {
					// 5-byte block header: the last four bytes hold the block length
					input.read(buffer, offset, 5);
					// Bytes 1 to 4 of the header are a big-endian total block length that includes
					// the header; e.g. bytes 0,0,1,4 give 260, so 255 payload bytes follow.
					int length = (((buffer[offset + 1] & 0xFF) << 24)
							| ((buffer[offset + 2] & 0xFF) << 16)
							| ((buffer[offset + 3] & 0xFF) << 8) | 
								((buffer[offset + 4] & 0xFF))) - 5;
					
					offset += 5;
					input.read(buffer, offset, length);
					offset += length;
					// Publishing offset after each block lets the codec use the data read so far.
					progress.setLength(offset);
					if (abort) {
						break;
					}
					if (!abort) {
						continue;
					}
				}
				input.close();
				break;
			}
		} catch (IOException ioe) {
			QExceptionManager.getInstance().handle(ioe);
		}
		// Reached after an IOException too, so busy is cleared and listeners are notified even
		// when reading failed.
		busy = false;
		notifyLoaded();
	}

	/**
	 * Notifies the model that loading has finished.
	 */
	private void notifyLoaded() {
		// Does nothing until load has set root; the model is cast to Scene.
		if (root != null) {
			((Scene) root.getModel()).onUpdate();
		}
	}

	/**
	 * Parses the compressed header into a model node.
	 */
	protected TreeNode deserialize(byte[] data) throws IOException, ProjectException {
		System.currentTimeMillis();
		Reader r = null;
		TreeNode ret = null;
		try {
			// The header is inflated and parsed into a Hashtable whose first key names the node
			// class and whose value is that node's state table.
			InputStream in = new InflaterInputStream(new ByteArrayInputStream(
					data, 0, data.length));
			r = new BufferedReader(new InputStreamReader(in));
			TagParser tagParser = new TagParser(r, progress, null);
			// A boolean preference decides whether the parser also copies its input to a file.
			if (PreferenceStore.getInstance().getBoolean(unscramble(""), false)) {
				tagParser.copyToFile(unscramble(""));
			}
			Hashtable ht = tagParser.parse();
			
			Enumeration keys = ht.keys();
			// Only the first key is used, and Hashtable enumeration order is unspecified when
			// there are several.
			if (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				ht = (Hashtable) ht.get(key);
				Class clazz = ValueCodec.classByName(key.toString());
				
				// The class must be a TreeNode subtype; it is built with its no-arg constructor
				// and then given its state table.
				if (clazz != null && 
						((null == baseClass ? 
								(baseClass = classForName("renvelia.export2.TreeNode")) : baseClass)).
						isAssignableFrom(clazz)) {
					try {
						ret = (TreeNode) clazz.newInstance();
					} catch (Exception e) {
						e.printStackTrace();
						throw new IOException(e.toString());
					}
					ret.restoreState(ht);
				}
			}
		} finally {
			if (r != null) {
				r.close();
			}
		}
		// An empty table or a class that is not a TreeNode subtype ends here as a
		// ProjectException.
		if (ret == null) {
			throw new ProjectException(unscramble(""));
		}
		return ret;
	}
	
	/** Replacement for Class.forName(). */
	static Class classForName(String className) {
		// Turns the checked ClassNotFoundException into a NoClassDefFoundError carrying it as
		// cause.
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	}
	
	/**
	 * XORs each character with one of five constants picked by index mod 5; applying it twice
	 * returns the input.
	 */
	private static String unscramble(String test) {
	  	  char[] chars = test.toCharArray();
	  	  int len = chars.length;
	  	  for (int i = 0; i < len; i++) {
	  		  int j = i;
	  		  char c = chars[j];
	  		  switch(i % 5) {
					case 0:
			  	  		c = (char) (c ^ 68);
			  	  		break;
					case 1:
			  	  		c = (char) (c ^ 124);
			  	  		break;
					case 2:
			  	  		c = (char) (c ^ 12);
			  	  		break;
					case 3:
			  	  		c = (char) (c ^ 22);
			  	  		break;
					default:
			  	  		c = (char) (c ^ 126);
			  	  		break;
	  		  	}
	  		  chars[j] = c;
	  	  	}
		  	return new String(chars);
	  	}
}
