package dravolix.math.operations;

/**
 * the checked exception that the whole library throws.
 */
public class MathException extends Exception {

	public MathException(String message) {
		super(message);
	}

	public MathException(String message, Throwable cause) {
		super(message, cause);
	}
}
