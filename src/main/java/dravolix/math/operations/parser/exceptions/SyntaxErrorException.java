package dravolix.math.operations.parser.exceptions;

/**
 * thrown when an expression breaks the syntax, such as brackets that are not closed.
 */
public class SyntaxErrorException extends MathParserException {

    public SyntaxErrorException(String message, int number) {
        super(message, number);
    }
}
