package dravolix.math.operations;

/**
 * thrown when an operation cannot give a result by its logic, such as a
 * variable that refers to itself or a recursion that never ends.
 */
public class MathLogicException extends MathException {

	final Operation operation;

	public MathLogicException(String message, Operation operation) {
		super(message);
		this.operation = operation;
	}
}
