package com.calrilia.musiclib.exception;

/**
 * Exception thrown when an invalid octave shift is detected.
 */
public class InvalidOctaveShiftException extends IllegalArgumentException {
	/**
	 * Creates an InvalidOctaveShiftException with the specified detail message.
	 * @param detailMessage the detail message describing the exception
	 */
	public InvalidOctaveShiftException(String detailMessage) {
		// Unchecked, because it extends IllegalArgumentException, so callers need not declare it.
		super(detailMessage);
	}
}
