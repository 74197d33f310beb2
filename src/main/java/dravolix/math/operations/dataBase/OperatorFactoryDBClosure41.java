package dravolix.math.operations.dataBase;

import dravolix.math.operations.Function;
import dravolix.math.operations.MathException;
import dravolix.math.operations.Operation;
import dravolix.math.operations.factory.OperatorFactoryImpl;

class OperatorFactoryDBClosure41
    extends OperatorFactoryImpl<Function>
{
    OperatorFactoryDBClosure41(OperatorFactoryDB db, String name, String description, int code)
        throws MathException
    {
        super(name, description, code);
    }

    public Function getNewOperator()
    {
        return new Function(getName())
        {
            public double result()
                    throws MathException
            {
                checkReady(2);
                Operation cond = getOperation(0);
                Operation op2  = getOperation(1);
                double result = 0;
                while(cond.result() == 1)
                    result = op2.result();

                return result;
            }
        };
    }
}
