package dravolix.math.operations;

/**
 * thrown when an operator is evaluated without all of its arguments.
 */
public class OperatorArgumentMissingException extends MathException {

	final Operator operator;

	public OperatorArgumentMissingException(String message, Operator operator) {
		super(message);
		this.operator = operator;
	}
}
