/*
 * Logging entry points whose bodies are all empty, so every call, including those from FileUtils,
 * records nothing and returns at once.
 */
package app.util;

@Deprecated
public class LogUtil {

	@Deprecated
	public static void verbose(String tag, String msg) {
	}

	@Deprecated
	public static void debug(String tag, String msg) {
	}

	@Deprecated
	public static void warn(String tag, String msg, Throwable ex) {
	}

	@Deprecated
	public static void info(String tag, String msg) {
	}

	/**
	 * The throwable is ignored like the tag and message.
	 */
	@Deprecated
	public static void error(String tag, String msg, Throwable ex) {
	}

	@Deprecated
	public static void log(String msg) {
	}

	@Deprecated
	public static void logException(Throwable ex) {
	}

}
