package dravolix.math.operations.parser.exceptions;

/**
 * thrown when an expression names a function or variable that the reader does not know.
 */
public class UnknownExpressionArgumentException extends MathParserException {

    public UnknownExpressionArgumentException(String argument, int number) {
        super("Unknown expression argument: " + argument, number);
    }
}
