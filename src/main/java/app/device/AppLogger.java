/*
 * Logger wrapper that sends messages to an slf4j logger when one could be created for the tag, and
 * otherwise to android.util.Log under the same tag. The varargs methods hand arguments straight to
 * slf4j, while the Log fallback fills the {} placeholders itself through format.
 */
package app.device;

import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Minimal logger facade that uses slf4j if available, otherwise falls back to android.util.Log.
 * Use AppLogger.create(TAG) to obtain an instance.
 */
public class AppLogger {
    public static final boolean ENABLED = true;
    public String tag;
    public Logger logger; // slf4j logger if available
    /**
     * Shared by every instance: once one constructor finds the slf4j classes missing, later
     * instances go straight to Log without trying again.
     */
    public static boolean slf4jAvailable = true;

    public static AppLogger create(String tag) {
        return new AppLogger(tag);
    }

    public AppLogger(String tag) {
        this.tag = tag;
        this.logger = null;
        if (!slf4jAvailable) return;
        try {
            logger = LoggerFactory.getLogger(tag);
        } catch (NoClassDefFoundError e) {
            slf4jAvailable = false; // slf4j not present
        }
    }

    public void debug(String msg) {
        if (!ENABLED) return;
        if (logger != null && ENABLED) logger.debug(msg);
        else if (ENABLED) Log.d(tag, msg);
    }

    public void debug(String msg, Object... args) {
        if (!ENABLED) return;
        if (logger != null && ENABLED) logger.debug(msg, args);
        else if (ENABLED) Log.d(tag, format(msg, args));
    }

    public void info(String msg) {
        if (logger != null && ENABLED) logger.info(msg);
        else if (ENABLED) Log.i(tag, msg);
    }

    public void info(String msg, Object... args) {
        if (logger != null && ENABLED) logger.info(msg, args);
        else if (ENABLED) Log.i(tag, format(msg, args));
    }

    public void warn(String msg) {
        if (logger != null && ENABLED) logger.warn(msg);
        else if (ENABLED) Log.w(tag, msg);
    }

    public void warn(String msg, Object... args) {
        if (logger != null && ENABLED) logger.warn(msg, args);
        else if (ENABLED) Log.w(tag, format(msg, args));
    }

    /**
     * Unlike the other levels, this one does not check ENABLED.
     */
    public void error(String msg) {
        if (logger != null) logger.error(msg);
        else Log.e(tag, msg);
    }

    // Replaces each "{}" placeholder in turn with the next argument.
    public final String format(String msg, Object... args) {
        // Placeholders are filled left to right; extra arguments are dropped and unmatched {}
        // stay, so format("a={} b={}", 1) gives "a=1 b={}".
        StringBuffer sb = new StringBuffer(msg);
        for (Object arg : args) {
            int idx = sb.indexOf("{}");
            if (idx >= 0) {
                sb.replace(idx, idx + 2, String.valueOf(arg));
            }
        }
        return sb.toString();
    }
}
