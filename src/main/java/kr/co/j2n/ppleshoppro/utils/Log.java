/*
 * Writes error-level log lines tagged with the simple class name of the caller and prefixed with
 * its file and line, all read from a fresh stack trace.
 */
package kr.co.j2n.ppleshoppro.utils;

public class Log {
    private static boolean debug = true;
    private static boolean full_log = false;

    public static void e(String msg){
        if (debug) {
            Exception e = new Exception();
            // Index 0 is this method; index 1 is the method that called it.
            StackTraceElement ste[] = e.getStackTrace();
            if (full_log == true) {
                android.util.Log.e(ste[1].getClassName().substring(ste[1].getClassName().lastIndexOf(".") + 1), "".equals(msg) ? "" : "at "+ ste[1].getClassName().substring(ste[1].getClassName().lastIndexOf(".") + 1) + "." + ste[1].getMethodName()+ "(" + ste[1].getFileName() + ":" + ste[1].getLineNumber() + ") " + msg);
            }
            else {
                // Example: class "kr.co.a.Foo" calling from Foo.java:12 with "hi" logs tag "Foo"
                // and text "at (Foo.java:12) hi"; an empty msg logs an empty text.
                android.util.Log.e(ste[1].getClassName().substring(ste[1].getClassName().lastIndexOf(".") + 1), "".equals(msg) ? "" : "at (" + ste[1].getFileName() + ":" + ste[1].getLineNumber() + ") " + msg);
            }
        }
    }

    public static void e(String tag, String msg){
        // The tag argument is not passed on; e(msg) builds the tag from its own stack trace.
        e(msg);
    }
}
