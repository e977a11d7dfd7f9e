package renvelia.i.audio;

/**
 * The backend on other systems: it records through Java Sound like the primary one.
 */
public class FallbackBackend extends PrimaryBackend {
}
