package app.config;

/**
 * Simple compile-time switch.
 */
public final class BuildFlags {

    /**
     * Constant true, so any code it guards is always compiled in.
     */
    public static final boolean ENABLED = true;
}
