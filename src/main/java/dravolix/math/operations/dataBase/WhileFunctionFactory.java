/*
 * Builds while-loop function nodes with two operands, a condition and a body. The body is
 * re-evaluated as long as the condition evaluates exactly to OperatorFactoryDB.TRUE, and the last
 * body value is returned.
 */
package dravolix.math.operations.dataBase;

import dravolix.math.operations.Function;
import dravolix.math.operations.MathException;
import dravolix.math.operations.Operation;
import dravolix.math.operations.factory.OperatorFactoryImpl;

class WhileFunctionFactory
    extends OperatorFactoryImpl<Function>
{
    WhileFunctionFactory(OperatorFactoryDB db, String name, String description, int argumentsCount)
        throws MathException
    {
        super(name, description, argumentsCount);
    }

    public Function getNewOperator()
    {
        return new Function(getName())
        {
            public double result()
                    throws MathException
            {
                checkReady(2);
                Operation condition = getOperation(0);
                Operation operation = getOperation(1);
                double result = 0;
                // Any condition value other than TRUE stops the loop, so the body must change
                // something the condition reads. If the condition is false at the start, the
                // result is 0.
                while(condition.result() == OperatorFactoryDB.TRUE)
                    result = operation.result();

                return result;
            }
        };
    }
}
