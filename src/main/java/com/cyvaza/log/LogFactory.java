/*
 * Hands out a new Logger per call, tagged with the class's simple name.
 */
package com.cyvaza.log;

public class LogFactory {
	public static Logger getLog(Class<?> cls) {
		return new Logger(cls.getSimpleName());
	}
}
