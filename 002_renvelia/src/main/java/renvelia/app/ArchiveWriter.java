/*
 * Serializes two nested string tables and a raw byte payload into one stream. writeTo first has
 * writeTable turn both tables into text, recursing into nested tables, and deflates that text into
 * memory. It then writes a version byte, the compressed length, the compressed block and the
 * payload. The markers around tables and keys come from decode, which XORs each character with a
 * key chosen by its index modulo 5.
 */
package renvelia.app;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.zip.DeflaterOutputStream;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class ArchiveWriter {
	private static Logger logger = LogManager.getLogger(decode(""));

	public static final int VERSION = 1;
	
	private Hashtable secondTable;
	
	private Hashtable firstTable;
	
	private byte payload[];
	
	private int payloadLength;
	
	public ArchiveWriter(Hashtable firstTable, Hashtable secondTable, byte payload[], int payloadLength) {
		this.firstTable = firstTable;
		this.secondTable = secondTable;
		this.payload = payload;
		this.payloadLength = payloadLength;
	}
	
	/**
	 * Example: a 300-byte compressed block gives the header bytes 01 00 00 01 2C (the version,
	 * then a big-endian int), followed by the 300 bytes and then payloadLength bytes of payload;
	 * the stream is closed at the end.
	 */
	public void writeTo(OutputStream outStream) throws IOException {
		DataOutputStream outputStream = new DataOutputStream(outStream);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		OutputStream out = new DeflaterOutputStream(baos);
		// This must finish before baos.size() is read, because writeCompressed closes the deflater
		// and that writes out its last block.
		writeCompressed(out);
		outStream.write(VERSION);
		outputStream.writeInt(baos.size());
		baos.writeTo(outStream);
		outStream.write(payload, 0, payloadLength);
		outStream.close();
	}
	
	private void writeCompressed(OutputStream outStream) throws IOException {
		OutputStreamWriter out = new OutputStreamWriter(outStream);
		out.write(decode(""));
		writeFirstTable(out);
		writeSecondTable(out);
		out.write(decode(""));
		out.flush();
		out.close();
	}
	
	private void writeSecondTable(Writer out) throws IOException {
		out.write(decode(""));
		writeTable(secondTable, out);
		out.write(decode(""));
	}
	
	private void writeFirstTable(Writer out) throws IOException {
		out.write(decode(""));
		writeTable(firstTable, out);
		out.write(decode(""));
	}
	
	/**
	 * Hashtable order is unspecified, so entries come out in no fixed order. A value that is
	 * neither a String nor a Hashtable is logged and gets only its key markers. When
	 * SwfCache.skipFlag is nonzero, the loop stops after the first entry.
	 */
	private void writeTable(Hashtable table, Writer out) throws IOException {
		int quitFlag = SwfCache.skipFlag;
		Iterator iter = table.keySet().iterator();
		while (iter.hasNext()) {
			Object next = iter.next();
			String key = (String)next;
			Object obj = table.get(key);
			out.write("" + key + "");
			if (obj instanceof String) {
				String s = (String)obj;
				out.write(s);
			} else {
				if (obj instanceof Hashtable) {
					Hashtable ht2 = (Hashtable)obj;
					writeTable(ht2, out);
				} else {
					logger.error(decode(""));
				}
			}
			out.write(decode("") + key + "");
			if (quitFlag != 0) {
				break;
			}
		}
	}
	
	private static String decode(String value) {
		char[] chars = value.toCharArray();
		final int length = chars.length;
		for (int i = 0; i < length; i++) {
			char ch = chars[i];
			switch (i % 5) {
				case 3:
					ch ^= 24;
					break;
				case 2:
					ch ^= 50;
					break;
				case 1:
					ch ^= 117;
					break;
				case 0:
					ch ^= 69;
					break;
				default:
					ch ^= 66;
			}
			chars[i] = ch;
		}
		return new String(chars);
	}
}
