/*
 * turn an expression string into an operation, and expose the operator source tied to the reader.
 */
package dravolix.math.operations.parser;

import dravolix.math.operations.MathException;
import dravolix.math.operations.Operation;
import dravolix.math.operations.dataBase.OperatorSource;

/**
 * reads infix string expressions into operations.
 */
public interface OperationReader {

    /**
     * failures surface as MathException or a subclass.
     */
    Operation readOperation(String expression) throws MathException;

    OperatorSource getOperatorSource();
}
