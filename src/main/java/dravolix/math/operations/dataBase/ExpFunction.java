/*
 * Evaluates e raised to the value of its single operand, calling checkReady(1) before that operand
 * is read and evaluated.
 */
package dravolix.math.operations.dataBase;

import dravolix.math.operations.Function;
import dravolix.math.operations.MathException;
import dravolix.math.operations.factory.OperatorFactoryImpl;

class ExpFunction
    extends Function
{
    ExpFunction(OperatorFactoryImpl<Function> factory, String name)
            throws MathException
    {
        super(name);
    }

    public double result()
        throws MathException
    {
        checkReady(1);
        return Math.exp(getOperation(0).result());
    }

}
