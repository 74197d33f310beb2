package dravolix.math.operations.parser.exceptions;

import dravolix.math.operations.MathException;

/**
 * thrown when an expression cannot be read; number is the position of the
 * part at fault.
 */
public class MathParserException extends MathException {

    int number;

    public MathParserException(String message, int number) {
        super(message);
        this.number = number;
    }

    public int getNumber() {
        return number;
    }
}
