/*
 * Gives an ExpressionReader whose operator source is a DynamicOperatorSourceWrapper around the
 * shared OperatorFactoryDB instance. The class is abstract and is used through its static
 * getInstance.
 */
package dravolix.math.operations.extra;

import dravolix.math.operations.dataBase.OperatorFactoryDB;
import dravolix.math.operations.parser.ExpressionReader;

public abstract class DynamicExpressionReader
    extends ExpressionReader
{
    protected DynamicExpressionReader()
    {}

    public static ExpressionReader getInstance()
    {
        return ExpressionReader.getInstance(null, new DynamicOperatorSourceWrapper(OperatorFactoryDB.getInstance()));
    }
}
