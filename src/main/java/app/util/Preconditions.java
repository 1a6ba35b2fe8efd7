package app.util;

import app.functions.BinaryFunction;

@SuppressWarnings("WeakerAccess")
public final class Preconditions {

	/**
	 * Returns -1, 0 or 1 without subtracting, so compareInt(Integer.MIN_VALUE, 1) is -1, where
	 * subtraction would wrap to a positive result.
	 */
	public static int compareInt(int a, int b) {
		return a < b ? -1 : a > b ? 1 : 0;
	}

	public static int compareLong(long a, long b) {
		return a < b ? -1 : a > b ? 1 : 0;
	}

	/**
	 * Throws an NullPointerException if the specified is null. This method
	 * checks that an object is not null and returns that object. The thrown
	 * exception will have the specified message.
	 * 
	 * @param <T>
	 *            The type of the object to test.
	 * @param object
	 *            The object to test.
	 * @param message
	 *            The message of the thrown exception.
	 * @return The object that was tested.
	 */
	public static <T> T requireNonNull(T object, String message) {
		if (object == null)
			throw new NullPointerException(message);
		return object;
	}

	/**
	 * Check whether the given {@code int} value is strictly positive.
	 * 
	 * @param n
	 *            The value to check.
	 * @param message
	 *            The message to add to the thrown IllegalArgumentException.
	 * @return The positive value that was checked.
	 */
	public static int checkPositive(int n, String message) {
		// Zero fails as well; with message "count", zero gives "count > 0 required but it was 0".
		if (n <= 0)
			throw new IllegalArgumentException(
					message + " > 0 required but it was " + n);
		return n;
	}

	static final BinaryFunction<Object, Object> NOOP = new NoOpFunction();

	/**
	 * Compiles only because BinaryFunction leaves no abstract method to implement.
	 */
	static final class NoOpFunction implements BinaryFunction<Object, Object> {
	}

}
