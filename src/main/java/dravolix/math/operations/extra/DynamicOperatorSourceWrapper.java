package dravolix.math.operations.extra;

import dravolix.math.operations.Function;
import dravolix.math.operations.dataBase.OperatorSource;
import dravolix.math.operations.dataBase.OperatorSourceWrapper;
import dravolix.math.operations.factory.OperatorFactory;

/**
 * an operator source that creates a dynamic function, with no expression yet,
 * for each function name that it does not know.
 */
public class DynamicOperatorSourceWrapper
    extends OperatorSourceWrapper
{
    public DynamicOperatorSourceWrapper(OperatorSource source)
    {
        super(source);
    }

    public OperatorFactory<Function> getFunctionFactory(String name)
    {
        OperatorFactory<Function> factory = super.getFunctionFactory(name);
        if(factory == null)
            factory = new DynamicFunctionFactory(this, name, "Dynamic Function", null);
        return factory;
    }
}
