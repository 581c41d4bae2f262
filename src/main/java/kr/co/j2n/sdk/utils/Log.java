/*
 * Writes error-level Android log entries tagged with the caller's simple class name, adding the
 * caller's file and line, plus its method when full_log is set.
 */
package kr.co.j2n.sdk.utils;

public class Log {

	private static boolean debug =  true;
	private static boolean full_log = false;

	public static void e(String msg) {
		// When debug is false, nothing is logged.
		if (debug) {
			// the caller's frame is at index 1 of the stack trace
			Exception e = new Exception();   
			StackTraceElement[] ste = e.getStackTrace();
			if (full_log) {
				// An empty msg logs an empty message, without the location.
				android.util.Log.e(ste[1].getClassName().substring(ste[1].getClassName().lastIndexOf(".")+1), ("".equals(msg))?"":"at " + ste[1].getClassName().substring(ste[1].getClassName().lastIndexOf(".")+1) +"." +  ste[1].getMethodName() + "(" + ste[1].getFileName() + ":" + ste[1].getLineNumber() + ")" + " "+ msg);
			} else {
				android.util.Log.e(ste[1].getClassName().substring(ste[1].getClassName().lastIndexOf(".")+1), ("".equals(msg))?"":"at ("+ste[1].getFileName() + ":" + ste[1].getLineNumber() + ")"+" "+msg);
			}
		}
	}

}
