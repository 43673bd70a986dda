/*
 * Routes log messages to SLF4J when its classes can be loaded, and to Android's Log otherwise. The
 * static slf4jAvailable flag is shared by all instances and by the static log methods. The first
 * NoClassDefFoundError clears it, and after that no SLF4J lookup is tried. Each instance picks its
 * backend once, at construction, while the static log looks up a logger on every call.
 */
package br.com.alvonia.libhcl;

import android.util.Log;

import java.nio.charset.Charset;

import org.slf4j.LoggerFactory;

/**
 * Logger que usa o SLF4J quando disponível e, caso contrário, o Log do Android.
 */

public class Logger {
    public String mTag;
    /**
     * Starts true and is only ever set to false, so one failed lookup switches every later logger
     * to Android Log.
     */
    public static boolean slf4jAvailable = true;
    /**
     * Null means this instance writes through android.util.Log with mTag.
     */
    public org.slf4j.Logger slf4jLogger;

    public Logger(String tag) {
        mTag = tag;

        // Cleared first so that the early return below leaves the instance on the Android
        // fallback.
        slf4jLogger = null;

        if (!slf4jAvailable) return; //Não faz mais tentativas de acesso ao SLF4J

        try {
            slf4jLogger = LoggerFactory.getLogger(tag);
        } catch (NoClassDefFoundError e) {
            slf4jAvailable = false;
        }
    }

    public static Logger getLogger(String tag)
    {
        return  new Logger(tag);
    }

    @SuppressWarnings("boxing")
    public static void log(int nivel, String tag, String msg)
    {
        org.slf4j.Logger slf4jLogger = null;

        if (slf4jAvailable) {
            try {
                slf4jLogger = LoggerFactory.getLogger(tag);
            } catch (NoClassDefFoundError e) {
                slf4jAvailable = false;
            }
        }

        if (slf4jLogger == null) {
            switch (nivel) {
                case Log.DEBUG:
                    Log.d(tag, msg);
                    break;
                case Log.INFO:
                    Log.i(tag, msg);
                    break;
                case Log.WARN:
                    Log.w(tag, msg);
                    break;
                case Log.ERROR:
                    Log.e(tag, msg);
                    break;
                default:
                    Log.d(tag, msg);
                    break;
            }
        } else {
            switch (nivel) {
                case Log.DEBUG:
                    slf4jLogger.debug(msg);
                    break;
                case Log.INFO:
                    slf4jLogger.info(msg);
                    break;
                case Log.WARN:
                    slf4jLogger.warn(msg);
                    break;
                case Log.ERROR:
                    slf4jLogger.error(msg);
                    break;
                default:
                    slf4jLogger.debug(msg);
                    break;
            }
        }
    }

    /**
     * Replaces each "{}" in turn with the next argument, left to right. Arguments beyond the
     * placeholders are skipped and spare placeholders stay, so format("a {} b {}", 1) gives "a 1 b
     * {}".
     */
    public final String format(String str, Object... arguments)
    {
        StringBuffer mensagem = new StringBuffer(str);

        for (Object arg:arguments)
        {
            int index = mensagem.indexOf("{}");

            if (index < 0) continue;

            mensagem.replace(index, index+2, String.valueOf(arg));
        }

        return mensagem.toString();
    }

    public void debug(String msg) {
        if (slf4jLogger != null) {
            slf4jLogger.debug(msg);
        } else {
            Log.d(mTag, msg);
        }
    }

    public void error(String msg) {
        if (slf4jLogger != null) {
            slf4jLogger.error(msg);
        } else {
            Log.e(mTag, msg);
        }
    }

    public void info(String msg) {
        if (slf4jLogger != null) {
            slf4jLogger.info(msg);
        } else {
            Log.i(mTag, msg);
        }
    }

    public void warn(String msg) {
        if (slf4jLogger != null) {
            slf4jLogger.warn(msg);
        } else {
            Log.w(mTag, msg);
        }
    }

    /**
     * With SLF4J, the raw pattern and arguments go to it for substitution; on the fallback, format
     * does the same before Log.d.
     */
    public void debug(String msg, Object... arguments) {
        if (slf4jLogger != null) {
            slf4jLogger.debug(msg, arguments);
        } else {
            Log.d(mTag, format(msg, arguments));
        }
    }

    public void error(String msg, Object... arguments) {
        if (slf4jLogger != null) {
            slf4jLogger.error(msg, arguments);
        } else {
            Log.e(mTag, format(msg, arguments));
        }
    }

    public void info(String msg, Object... arguments) {
        if (slf4jLogger != null) {
            slf4jLogger.info(msg, arguments);
        } else {
            Log.i(mTag, format(msg, arguments));
        }
    }

    public void warn(String msg, Object... arguments) {
        if (slf4jLogger != null) {
            slf4jLogger.warn(msg, arguments);
        } else {
            Log.w(mTag, format(msg, arguments));
        }
    }

    /**
     * On the fallback, the stack trace goes to standard error through printStackTrace rather than
     * into the Log entry.
     */
    public void error(String msg, Throwable throwable) {
        if (slf4jLogger != null) {
            slf4jLogger.error(msg, throwable);
        } else {
            Log.e(mTag, msg);
            throwable.printStackTrace();
        }
    }

    /**
     * Decodes both byte arrays as UTF-8 and delegates to the string form, so the same level
     * mapping applies.
     */
    public static void log(int i, byte[] tag, byte[] messageEPWPTXT) {
        log(i, new String(tag, Charset.forName("UTF-8")), new String(messageEPWPTXT, Charset.forName("UTF-8")));
    }
}
