/*
 * Checks the command line for exactly one argument and prints a two-line usage text otherwise; the
 * private decode helper applies a position-keyed XOR.
 */
package renvelia.sync;

/**
 * Command line entry point.
 */
public class CommandLine {
    //
    // static helpers
    //

    /**
     * Prints the usage unless exactly one parameter is given.
     *
     * @param args The command line parameters.
     */
    public static void main(String[] args) {
        // parse parameters
        if (args.length != 1) {
            // Any other count, zero included, prints the usage and returns; with exactly one
            // argument main ends without further work.
            printUsage();
            return;
        }
    }

    protected static void printUsage() {
        System.out.println("Usage: java renvelia.sync.CommandLine PARAMETER");
        System.out.println("Takes exactly one parameter.");
    }
    /**
     * XORs character i with one of five fixed keys picked by i % 5 (index 6 uses key 22); applying
     * it twice returns the input.
     */
    private static String decode(String in) {
        int n = 5;
        char[] ca = in.toCharArray();
        for (int i = 0, l = ca.length; i < l; i++) {
            int k;
            switch (i % n) {
                case 0:
                    k = 92;
                    break;
                case 1:
                    k = 22;
                    break;
                case 2:
                    k = 106;
                    break;
                case 3:
                    k = 23;
                    break;
                default:
                    k = 73;
            }
            ca[i] = (char) (ca[i] ^ k);
        }

        return new String(ca);
    }

   
}
