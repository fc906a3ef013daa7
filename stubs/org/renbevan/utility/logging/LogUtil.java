// Stand-in for the outside library org.renbevan (not served by any registry): compact log text of a throwable.
package org.renbevan.utility.logging;

public final class LogUtil {

	private LogUtil() {
	}

	/** One line: class and message of the root cause, and where it was thrown. */
	public static String shorten(Throwable t) {
		if (t == null) {
			return "null";
		}
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root) {
			root = root.getCause();
		}
		StringBuilder sb = new StringBuilder(root.getClass().getSimpleName());
		if (root.getMessage() != null) {
			sb.append(": ").append(root.getMessage());
		}
		StackTraceElement[] trace = root.getStackTrace();
		if (trace.length > 0) {
			sb.append(" (at ").append(trace[0]).append(')');
		}
		return sb.toString();
	}
}
