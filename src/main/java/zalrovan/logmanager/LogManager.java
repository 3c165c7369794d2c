/*
 * Static logging helper for Android that turns a function name plus arguments into one message and
 * sends it to logcat, to an appended text file, or to both, as chosen by LOG_FLAG. LOG_FILTER can
 * narrow output to listed class names. LogV and LogE share the same filter-then-route path, and
 * LogVA and LogEA first read the caller's method and class names from the thread's stack trace.
 * Every file write goes through appendToFile, and removeFile deletes that file.
 */
package zalrovan.logmanager;

import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LogManager {

    /**
     * Serves as the logcat tag for the manager's own file errors.
     */
    public final static String className = LogManager.class.getCanonicalName();

    /**
     * The leading slash makes this an absolute path at the filesystem root.
     */
    final static public String LOG_FILE = "/log.txt";

    final static public String LOG_FLAG = "LOGCAT"; // Variants:
    // "LOGFILE" - save log only to file;
    // "LOGCAT" - show log only to logcat;
    // "ALL" - show in both;
    // "NONE" - don't show;

    // "ALL" or semicolon-separated class name(-s) to log
    final static public String LOG_FILTER = "ALL";

    /*****************/
    /*      LOG      */
    /*****************/

    public static void LogV( String className, String funcName, Object... args) {
        // check filter
        if (!"ALL".equals(LOG_FILTER)) {
            boolean find = false;
            // Entries are trimmed, so "A; B" matches B; compareTo returning 0 means an exact,
            // case-sensitive match.
            for (String curClassName: LOG_FILTER.split(";"))
                if (curClassName.trim().compareTo(className) == 0) {
                    find = true;

                    Log.e(className, getLogMessage(funcName, args));
                    break;
                }
            if (!find)
                return;
        }

        if ("LOGCAT".equals(LOG_FLAG) || "ALL".equals(LOG_FLAG))
            Log.v(className, getLogMessage(funcName, args));

        if ("LOGFILE".equals(LOG_FLAG) || "ALL".equals(LOG_FLAG)) {
            // A new formatter is built on each call, so no SimpleDateFormat instance is shared
            // between threads.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy", Locale.getDefault());

            String currentDateandTime = sdf.format(new Date());
            String logText = String.format("%s -- %s -- %s", currentDateandTime, className, getLogMessage(funcName, args));

            appendToFile(logText);
        }
    }

    public static void LogVA(String className, Object... args) {
        // Depth counts frames from the top of the trace, so 4 depends on this exact call chain;
        // adding a wrapper between caller and this method shifts the reported frame.
        LogV(className, getExecuteMethodName(4), args);
    }

    public static void LogEA(Object... args) {
        LogE(getExecuteClassName(4), getExecuteMethodName(4), args);
    }

    public static void LogE(String className, String funcName, Object... args) {
        // check filter
        if (!"ALL".equals(LOG_FILTER)) {
            boolean find = false;
            for (String curClassName: LOG_FILTER.split(";"))
                if (curClassName.trim().compareTo(className) == 0) {
                    find = true;

                    Log.e(className, getLogMessage(funcName, args));
                    break;
                }
            if (!find)
                return;
        }

        if ("LOGCAT".equals(LOG_FLAG) || "ALL".equals(LOG_FLAG))
            Log.e(className, getLogMessage(funcName, args));

        if ("LOGFILE".equals(LOG_FLAG) || "ALL".equals(LOG_FLAG)) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss dd.MM.yyyy", Locale.getDefault());

            String currentDateandTime = sdf.format(new Date());
            String logText = String.format("%s -- %s -- error: %s", currentDateandTime, className, getLogMessage(funcName, args));

            appendToFile(logText);
        }
    }

    // HELPER //

    public static String getLogMessage(String funcName, Object... args) {
        // Example: getLogMessage("load", 3, "ok") gives "load - 3 ; ok ; ".
        return String.format("%s - %s", funcName, getMessage(args));
    }

    private static String getMessage(Object... args) {
        String message = "";
        // A null array, as from getMessage((Object[]) null), yields "null", while a single null
        // argument yields "null ; " and no arguments yield "".
        if (args != null) {
            for (Object arg : args) {
                message += String.format("%s ; ", arg);
            }
        } else
            message = "null";

        return message;
    }

    public static void appendToFile(String logText) {
        File logFile = new File(LOG_FILE);
        // A failed create is only logged; the append below is still tried and logs its own
        // failure.
        if(!logFile.exists())
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                // Straight to logcat: LogE would append to this same file again.
                Log.e(className, getLogMessage("appendToFile", e.getMessage()));
            }
        // The true flag opens the file for appending, and try-with-resources flushes and closes it
        // after each entry.
        try (BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true))) {
            buf.append(logText);
            buf.newLine();
            // The second newline leaves a blank line between entries.
            buf.newLine();
        } catch (IOException e) {
            Log.e(className, getLogMessage("appendToFile", e.getMessage()));
        }
    }

    public static  void removeFile() {
        File file = new File(LOG_FILE);

        // The boolean result is ignored, so deleting a missing file passes silently.
        file.delete();
    }

    /****************************/
    /*      CLASS / METHOD      */
    /****************************/

    public static String getExecuteMethodName() {
        // This method adds its own frame, so depth 4 here reaches a different frame than the
        // depth-4 call inside LogVA.
        return getExecuteMethodName(4);
    }

    public static String getExecuteMethodName(int depth) {

        // Out-of-range depths return an empty string instead of throwing.
        if (depth >= 0 && depth < Thread.currentThread().getStackTrace().length) {
            StackTraceElement elem = Thread.currentThread().getStackTrace()[depth];
            return String.format("%s (%s, %s)", elem.getMethodName(), elem.getFileName(), elem.getLineNumber());
        } else
            return "";
    }

    public static String getExecuteClassName(int depth) {

        if (depth >= 0 && depth < Thread.currentThread().getStackTrace().length) {
            StackTraceElement elem = Thread.currentThread().getStackTrace()[depth];
            return elem.getClassName();
        } else
            return "";
    }

    // ERROR

    public static String getErrorMessage(Exception e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // Printing into a StringWriter captures the whole trace, including causes, as one string.
        e.printStackTrace(pw);

        return sw.toString();
    }
}
