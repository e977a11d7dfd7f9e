/*
 * Reads a packed resource file: a version byte, a length-prefixed compressed dictionary, then a
 * raw payload of images. load calls readHeader, which checks the version and calls readTables then
 * readPayload, and then readTrailer, before AppConfig.parseProperties reads the header table.
 * readTables keeps the "settings" and "payload" tables of the "skin" entry as headers and params;
 * readPayload sizes the byte array from the "size" entry of params, and readTrailer cuts images
 * out of it by offset and length. Any failure in load ends the process.
 */
package renvelia.resource;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.zip.InflaterInputStream;

import javax.imageio.ImageIO;

import renvelia.draw.DictionaryParser;

public class ResourceReader {
    private static final int VERSION = 1;
    public static final String KEY_A = "";
    public static final String KEY_B = "";
    public static final String KEY_C = "";
    public static final String KEY_D = "";
    public static final String KEY_E = "";
    
    protected Hashtable headers;
    protected Hashtable params;
    private byte[] payload;
    private AppConfig data;

    public Hashtable getHeaders() {
        return headers;
    }
    
    public Hashtable getParams() {
        return params;
    }
    
    public byte[] getPayload() {
        return payload;
    }
    
    /**
     * The stream must be positioned at the version byte, and the reads follow the file layout, so
     * their order cannot change. On any exception the message and trace go to standard output and
     * System.exit(0) runs, so null is not returned to the caller.
     */
    public AppConfig load(InputStream in) {
        data = new AppConfig();
        try {
            readHeader(in);
            readTrailer(in);
            data.parseProperties(headers);
        } catch (Exception e) {
            data = null;
            System.out.println(de("") + e);
            e.printStackTrace(System.out);
            System.exit(0);
        }
        return data;
    }
    
    public void readHeader(InputStream in) throws IOException {
        int version = in.read();
        // A mismatched version is only reported; reading continues with the same layout.
        if (version != VERSION) {
            System.out.println(de("") 
                    + version + de("") 
                    + VERSION);
        }
        
        readTables(in);
        readPayload(in);
    }
    
    public void readTables(InputStream in) {
        Hashtable contents = null;
        
        try {
            DataInputStream dataStream = new DataInputStream(in);
            // The dictionary is a big-endian 4-byte length followed by that many compressed bytes;
            // a length of 300 reads 300 bytes before the payload starts.
            int size = dataStream.readInt();
            
            byte[] dictionary = new byte[size];
            dataStream.read(dictionary, 0, size);

            ByteArrayInputStream unpackStream = 
                new ByteArrayInputStream(dictionary, 0, dictionary.length);
            // The dictionary bytes are zlib-inflated as the parser reads them.
            InflaterInputStream iis = new InflaterInputStream(unpackStream);
            
            Hashtable dictionaryData = DictionaryParser.parse(iis);
            contents = (Hashtable) dictionaryData.get("skin");
            headers = (Hashtable) contents.get("settings");
            params = (Hashtable) contents.get("payload");
        }
        catch (Exception e) {
        }
    }
    
    public void readPayload(InputStream in) {
        int flag = AppConfig.flag;
        int offset = 0;
        // The "size" entry of the payload table is a decimal string giving the payload length in
        // bytes.
        int capacity = Integer.parseInt((String) params.get("size"));
        payload = new byte[capacity];
        
        try {
            while (capacity - offset > 0) {
                // read may return fewer bytes than asked, so offset advances by each count until
                // the array is full.
                offset += in.read(payload, offset, capacity - offset);
                // A nonzero AppConfig.flag stops after the first read, leaving the rest of the
                // array zero.
                if (flag != 0) {
                    return;
                }
                if (flag != 0) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.out);
        }
    }
    
    // each table of the payload table but its size names an image of the skin, the bytes
    // (PNG or GIF) at its offset and of its length in the payload
    private void readTrailer(InputStream in) throws IOException {
        // For an entry with offset "1024" and length "512" the image is decoded from payload bytes
        // 1024 to 1535; ImageIO.read returns null for data it cannot decode, and that null is
        // passed on to putImage.
        for (Enumeration names = params.keys(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            if (params.get(name) instanceof Hashtable) {
                Hashtable entry = (Hashtable) params.get(name);
                data.putImage(name, ImageIO.read(new ByteArrayInputStream(payload,
                        Integer.parseInt((String) entry.get("offset")),
                        Integer.parseInt((String) entry.get("length")))));
            }
        }
    }
    
    /**
     * Decodes an XOR-obfuscated string.
     */
    private static String de(String arg) {
        char[] ca = arg.toCharArray();
        for (int i = 0, n = ca.length; i < n; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 67;
                    break;
                case 1:
                    key = 3;
                    break;
                case 2:
                    key = 51;
                    break;
                case 3:
                    key = 39;
                    break;
                default:
                    key = 118;
                    break;
            }
            ca[i] = (char) (ca[i] ^ key);
        }
        return new String(ca);
    }
}
