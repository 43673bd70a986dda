package sunmi.paylib;

import android.util.Log;

/**
 * Logging for the pay library's adapters.
 */
public class LogUtil {

    private LogUtil() {
    }

    /**
     * Only errors are logged; the tag and message are passed through unchanged.
     */
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
