/*
 * Exercises LogManager under Robolectric by checking three things: the entries ShadowLog captures
 * for a tag, the text appended to the log file, and the stack-frame lookups that name the calling
 * method, file, line and class. The log file is deleted before and after every test, so each file
 * test sees only its own writes. Tests that expect a caller's line call callerLine on the same
 * source line as the logging call, so both read the same line number.
 */
package zalrovan.logmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class LogManagerTest {

    /**
     * Shared by every test, so the cleanup hook below is what keeps one test's file from leaking
     * into the next.
     */
    private static final File LOG_FILE = new File(LogManager.LOG_FILE);

    @Before
    @After
    public void deleteLogFile() {
        // The result is ignored, so a missing file is fine; the directory made by the failure test
        // is empty, so this also removes it.
        LOG_FILE.delete();
    }

    /**
     * Requiring exactly one entry for the tag catches a call that logs twice as well as a wrong
     * level or text.
     */
    private static void assertOnlyLog(int type, String tag, String msg) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        assertEquals(1, logs.size());
        assertEquals(type, logs.get(0).type);
        assertEquals(msg, logs.get(0).msg);
    }

    private static int callerLine() {
        // Frame 0 is this method and frame 1 its caller, so the result is the line of the
        // statement that called callerLine.
        return new Throwable().getStackTrace()[1].getLineNumber();
    }

    // The JVM has no VMStack frame, so depth 4 names the caller of these helpers: the test method.
    // They stand in a class of their own, so that frame 3 would show another class name.
    private static class Helper {
        static void logVA(Object... args) {
            LogManager.LogVA("Tag", args);
        }

        static void logEA(Object... args) {
            LogManager.LogEA(args);
        }

        static String executeMethodName() {
            return LogManager.getExecuteMethodName();
        }
    }

    @Test
    public void logVWritesVerboseEntry() {
        LogManager.LogV("Tag", "func", 1, "a", null);
        // Every argument, null included, is followed by " ; ", so three arguments end in a
        // trailing separator.
        assertOnlyLog(Log.VERBOSE, "Tag", "func - 1 ; a ; null ; ");
    }

    @Test
    public void logEWritesErrorEntry() {
        LogManager.LogE("Tag", "func", 1, "a");
        assertOnlyLog(Log.ERROR, "Tag", "func - 1 ; a ; ");
    }

    @Test
    public void logVANamesCallingMethod() {
        Helper.logVA(1, "a"); int line = callerLine();
        assertOnlyLog(Log.VERBOSE, "Tag",
                "logVANamesCallingMethod (LogManagerTest.java, " + line + ") - 1 ; a ; ");
    }

    @Test
    public void logEANamesCallingClassAndMethod() {
        Helper.logEA(1, "a"); int line = callerLine();
        // LogEA takes no tag, so the expected tag is the calling test class's full name.
        assertOnlyLog(Log.ERROR, LogManagerTest.class.getName(),
                "logEANamesCallingClassAndMethod (LogManagerTest.java, " + line + ") - 1 ; a ; ");
    }

    @Test
    public void getLogMessageFormatsArguments() {
        assertEquals("func - 1 ; a ; ", LogManager.getLogMessage("func", 1, "a"));
        assertEquals("func - ", LogManager.getLogMessage("func"));
        // A null array, unlike the empty array above, prints "null" with no trailing separator.
        assertEquals("func - null", LogManager.getLogMessage("func", (Object[]) null));
    }

    @Test
    public void appendToFileKeepsEarlierEntries() throws Exception {
        LogManager.appendToFile("one");
        LogManager.appendToFile("two");
        String sep = System.lineSeparator();
        // Each append is followed by two line separators, so a second append keeps the first entry
        // and leaves a blank line between them.
        assertEquals("one" + sep + sep + "two" + sep + sep,
                new String(Files.readAllBytes(LOG_FILE.toPath())));
    }

    @Test
    public void appendToFileFailureLogsError() {
        // A directory at the file's path makes the write fail, which sends an error entry under
        // LogManager's class name instead of throwing.
        assertTrue(LOG_FILE.mkdir());
        LogManager.appendToFile("one");
        assertOnlyLog(Log.ERROR, "zalrovan.logmanager.LogManager",
                "appendToFile - " + LogManager.LOG_FILE + " (Is a directory) ; ");
    }

    @Test
    public void removeFileDeletesLogFile() {
        LogManager.appendToFile("one");
        LogManager.removeFile();
        assertFalse(LOG_FILE.exists());
        // Removing again when no file exists must neither throw nor recreate it.
        LogManager.removeFile();
        assertFalse(LOG_FILE.exists());
    }

    @Test
    public void getExecuteNamesReadStackFrames() {
        String method = Helper.executeMethodName(); int line = callerLine();
        assertEquals("getExecuteNamesReadStackFrames (LogManagerTest.java, " + line + ")", method);
        // On the JVM frame 2 is the caller of getExecuteMethodName(depth) and getExecuteClassName.
        method = LogManager.getExecuteMethodName(2); line = callerLine();
        assertEquals("getExecuteNamesReadStackFrames (LogManagerTest.java, " + line + ")", method);
        assertEquals(LogManagerTest.class.getName(), LogManager.getExecuteClassName(2));
        // Depths outside the stack on either side give an empty string rather than an exception.
        assertEquals("", LogManager.getExecuteMethodName(-1));
        assertEquals("", LogManager.getExecuteMethodName(10000));
        assertEquals("", LogManager.getExecuteClassName(-1));
        assertEquals("", LogManager.getExecuteClassName(10000));
    }

    @Test
    public void getErrorMessageIncludesCauses() {
        String text = LogManager.getErrorMessage(new Exception("outer", new IllegalStateException("inner")));
        assertTrue(text.startsWith("java.lang.Exception: outer" + System.lineSeparator()));
        // The text holds the tab-indented frames of the outer exception, not just its message.
        assertTrue(text.contains("\tat " + LogManagerTest.class.getName() + ".getErrorMessageIncludesCauses("));
        assertTrue(text.contains("Caused by: java.lang.IllegalStateException: inner"));
    }
}
