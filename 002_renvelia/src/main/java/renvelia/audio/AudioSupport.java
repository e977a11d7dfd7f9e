/*
 * Caches, in the shared status field, whether a class can be loaded through the system class
 * loader. isAvailable runs check only while status is still STATUS_UNCHECKED, so the load is
 * attempted once and later calls just compare against STATUS_AVAILABLE; calling check directly
 * repeats the attempt and overwrites the result.
 */
package renvelia.audio;

public class AudioSupport {
    public static final String TEXT_A = "";
    public static final String TEXT_B = "";
    
    public static final int STATUS_UNCHECKED = 0;
    public static final int STATUS_AVAILABLE = 1;
    public static final int STATUS_MISSING = 2;
    /**
     * Public and mutable: setting it back to STATUS_UNCHECKED makes the next isAvailable call try
     * the load again.
     */
    public static int status = STATUS_UNCHECKED;
    private static int lastStatus = STATUS_UNCHECKED;

    public static boolean isAvailable() {
        if (status == STATUS_UNCHECKED) {
            check();
        }
        return status == STATUS_AVAILABLE;
    }
    
    public static void check() {
        try {
            ClassLoader loader = ClassLoader.getSystemClassLoader();
            loader.loadClass(de(""));
            
            status = STATUS_AVAILABLE;
        } catch (Exception e) {
            status = STATUS_MISSING;
            System.out.println(de(""));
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
                    key = 84;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 106;
                    break;
                case 3:
                    key = 9;
                    break;
                default:
                    key = 104;
                    break;
            }
            ca[i] = (char) (ca[i] ^ key);
        }
        return new String(ca);
    }
}
