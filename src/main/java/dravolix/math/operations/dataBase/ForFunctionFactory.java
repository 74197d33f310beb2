/*
 * Builds for-loop function nodes that take five operands: a Variable, a start value, an end bound,
 * a step and a body. On each evaluation the variable is rebound to a constant holding the current
 * index before the body runs, so the body reads the index through that variable. The loop's last
 * body value is returned.
 */
package dravolix.math.operations.dataBase;

import dravolix.math.operations.ConstantNumber;
import dravolix.math.operations.Function;
import dravolix.math.operations.MathException;
import dravolix.math.operations.Operation;
import dravolix.math.operations.OperatorArgumentMissingException;
import dravolix.math.operations.Variable;
import dravolix.math.operations.factory.OperatorFactoryImpl;

class ForFunctionFactory
    extends OperatorFactoryImpl<Function>
{
    ForFunctionFactory(OperatorFactoryDB db, String name, String description, int argumentsCount)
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
                // The first operand must be a Variable and not just any expression, because the
                // loop writes into it with setOperation.
                checkReady(5);
                Operation first = getOperation(0);
                if(!(first instanceof Variable))
                    throw new OperatorArgumentMissingException("The First argument in the for loop statement must be a Variable"
                                                                , this);

                Variable var   = (Variable) first;
                Operation start     = getOperation(1);
                Operation end       = getOperation(2);
                Operation step      = getOperation(3);
                Operation operation = getOperation(4);
                // If start is already at or past the end bound, the body never runs and this 0 is
                // returned.
                double result = 0;

                // bound and increment are re-evaluated on every iteration
                for(double index = start.result(); index < end.result(); index += step.result())
                {
                    // The binding is not reset afterwards. For example, with start 0, end 3 and
                    // step 1, the variable ends up holding 2, and the result is the body evaluated
                    // with that value.
                    var.setOperation(new ConstantNumber(index));
                    result = operation.result();
                }

                return result;
            }
        };
    }
}
