package com.cyvaza.log;

/** The pay SDK's logging: nothing is written until init() has run. */
public class LogManager {
	public static final LogManager manager = new LogManager();

	volatile boolean ready;

	public void init() {
		ready = true;
	}
}
