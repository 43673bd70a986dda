package bribevan;

/** The one CAPK builder CapkManager fills and sends for each key. */
public class EmvGlobals {
    /**
     * A static field shared by every key; fields from the previous key stay until they are
     * overwritten.
     */
    public static final CapkMessages.Capk.Builder capkBuilder = CapkMessages.Capk.newBuilder();
}
