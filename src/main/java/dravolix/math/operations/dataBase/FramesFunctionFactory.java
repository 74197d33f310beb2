/*
 * Builds a one-operand function node that opens a number of Swing windows equal to its operand and
 * returns that operand. The node is kept out of optimization, so the windows open every time it is
 * evaluated.
 */
package dravolix.math.operations.dataBase;

import dravolix.math.operations.Function;
import dravolix.math.operations.MathException;
import dravolix.math.operations.Operation;
import dravolix.math.operations.factory.OperatorFactoryImpl;

import javax.swing.JFrame;

class FramesFunctionFactory
    extends OperatorFactoryImpl<Function>
{
    FramesFunctionFactory(OperatorFactoryDB db, String name, String description, int argumentsCount)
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
                checkReady(1);
                double result = getOperation(0).result();
                double i = 0;
                // The count is compared as a double and each title is the index as a double. For
                // example, 2.5 opens three frames, titled "0.0", "1.0" and "2.0", and 2.5 is
                // returned.
                for(; i < result; i++)
                    new JFrame("" + i).setVisible(true);
                return result;
            }

            // Returns the node itself instead of using the inherited optimization, so the call
            // stays in the expression tree.
            public Operation optimize()
            {
                return this;
            }
        };
    }
}
