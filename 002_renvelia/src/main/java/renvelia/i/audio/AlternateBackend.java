package renvelia.i.audio;

/**
 * The backend on Mac OS: Java Sound captures there as it does on Windows and Linux.
 */
public class AlternateBackend extends PrimaryBackend {
}
