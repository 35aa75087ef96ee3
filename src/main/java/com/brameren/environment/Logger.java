package com.brameren.environment;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Logger which is used in PCast SDK internally.
 */
public final class Logger {
	/**
	 * @brief Logs message as info level
	 * @param tag used to identify current source of event, for example a class name.
	 * @param message human readable log message
	 */
	public static void info(String tag, String message) {
		// Tag and message are joined before the native call. For example, tag "RoomChatService"
		// with message "x" logs "[RoomChatService] x".
		info(formatMessage(tag, message));
	}

	/**
	 * @brief Logs message as debug level
	 * @param tag used to identify current source of event, for example a class name.
	 * @param message human readable log message
	 */
	public static void debug(String tag, String message) {
		debug(formatMessage(tag, message));
	}

	/**
	 * @brief Logs message as warnings level
	 * @param tag used to identify current source of event, for example a class name.
	 * @param message human readable log message
	 */
	public static void warn(String tag, String message) {
		warn(formatMessage(tag, message));
	}

	/**
	 * @brief Logs message as warnings level
	 * @param tag used to identify current source of event, for example a class name.
	 * @param message human readable log message
	 * @param throwable associated with a log message.
	 */
	public static void warn(String tag, String message, Throwable throwable) {
		// The stack trace of the throwable follows the formatted message on a new line.
		warn(formatMessage(tag, message, throwable));
	}

	/**
	 * @brief Logs message as error level
	 * @param tag used to identify current source of event, for example a class name.
	 * @param message human readable log message
	 */
	public static void error(String tag, String message) {
		error(formatMessage(tag, message));
	}

	/**
	 * @brief Logs message as error level
	 * @param tag used to identify current source of event, for example a class name.
	 * @param message human readable log message
	 * @param throwable associated with a log message.
	 */
	public static void error(String tag, String message, Throwable throwable) {
		error(formatMessage(tag, message, throwable));
	}

	private static String formatMessage(String tag, String message) {
		return "[" + tag + "] " + message;
	}

	private static String formatMessage(String tag, String message, Throwable t) {
		String stackTrace = getStackTrace(t);
		return "[" + tag + "] " + message + "\n" + stackTrace;
	}

	private static String getStackTrace(Throwable e) {
		// A null throwable yields an empty trace. The logged text then still ends with the newline
		// added by formatMessage.
		if (e == null) {
			return "";
		}

		StringWriter sw = new StringWriter();
		PrintWriter writer = new PrintWriter(sw);
		e.printStackTrace(writer);
		// Flush before reading the buffer so every printed frame is in the returned string.
		writer.flush();
		return sw.toString();
	}

	private static native void trace(String message);


	private static native void debug(String message);

	private static native void info(String message);

	private static native void warn(String message);

	private static native void error(String message);

	private static native void fatal(String message);
}
