package dravolix.math.operations.dataBase;

import dravolix.math.operations.ConstantNumber;
import dravolix.math.operations.Function;
import dravolix.math.operations.MathException;
import dravolix.math.operations.Operation;
import dravolix.math.operations.OperatorArgumentMissingException;
import dravolix.math.operations.Variable;
import dravolix.math.operations.factory.OperatorFactoryImpl;

class OperatorFactoryDBClosure40
    extends OperatorFactoryImpl<Function>
{
    OperatorFactoryDBClosure40(OperatorFactoryDB db, String name, String description, int code)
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
                checkReady(5);
                Operation vari =  getOperation(0);
                if(!(vari instanceof Variable))
                    throw new OperatorArgumentMissingException("The First argument in the for loop statement must be a Variable"
                                                                , this);

                Variable var   = (Variable) vari;
                Operation op2  = getOperation(1);
                Operation op3  = getOperation(2);
                Operation op4  = getOperation(3);
                Operation op5  = getOperation(4);
                double result = 0;

                // bound and increment are re-evaluated on every iteration
                for(double index = op2.result(); index < op3.result(); index += op4.result())
                {
                    var.setOperation(new ConstantNumber(index));
                    result = op5.result();
                }

                return result;
            }
        };
    }
}
