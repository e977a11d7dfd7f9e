package lorrodor.common.util;

/**
 * Holder of the configuration-level types of the common utilities.
 */
public final class Config {

    private Config() {
    }

    /**
     * Marks a class that offers the shared file operations (copy, move, zip, ...).
     */
    public interface FileOperations {
    }
}
