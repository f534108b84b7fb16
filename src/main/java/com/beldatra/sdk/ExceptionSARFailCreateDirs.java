package com.beldatra.sdk;

/**
 * Thrown when a folder for downloaded content cannot be made.
 */
class ExceptionSARFailCreateDirs extends Exception {

	/**
	 * aDirectory is the path that could not be made; it goes into the message.
	 */
	public ExceptionSARFailCreateDirs(String aDirectory) {
		super("Failed to create directory " + aDirectory);
	}
}
