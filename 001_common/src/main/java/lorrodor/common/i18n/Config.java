package lorrodor.common.i18n;

/**
 * Shared switch of the locale classes; while it is false the bundle,
 * icon and locale lookups run through all of their entries.
 */
class Config {

    static boolean breakFlag;

    private Config() {
    }
}
