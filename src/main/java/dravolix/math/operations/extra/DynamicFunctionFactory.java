/*
 * Provides custom functions that are never optimized, can be created without text and filled in
 * later through a public setExpression, and whose evaluation failures are turned into a result of
 * 0. A static helper picks these factories out of a map of all factories.
 */
package dravolix.math.operations.extra;

import dravolix.math.operations.Function;
import dravolix.math.operations.MathException;
import dravolix.math.operations.dataBase.OperatorFactoryDB;
import dravolix.math.operations.dataBase.OperatorSourceImpl;
import dravolix.math.operations.factory.OperatorFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * A custom function factory whose functions are never optimized and
 * evaluate to 0 when their evaluation fails.
 */
public class DynamicFunctionFactory
        extends CustomFunctionFactory
{
    public DynamicFunctionFactory(OperatorSourceImpl db, String name, String description, String text)
    {
        super(db, name, description, text, false);
    }

    public DynamicFunctionFactory(String name, String description, String text)
    {
        this(OperatorFactoryDB.getInstance(), name, description, text);
    }

    /**
     * With null text prepareModel parses nothing, so the functions made before setExpression is
     * called evaluate to 0 by way of the MathException thrown in prepare.
     */
    public DynamicFunctionFactory(String name, String description)
    {
        this(name, description, null);
    }

    /**
     * Makes the inherited setter public; each call parses the new text and replaces the model.
     */
    public void setExpression(String text)
    {
        super.setExpression(text);
    }

    /**
     * Returns a new HashMap holding only the entries whose factory is a DynamicFunctionFactory,
     * under their original keys. An input without any such factory gives an empty map.
     */
    public static Map<String, DynamicFunctionFactory> getDynamicFunctionFactories(Map<String, ? extends OperatorFactory<? extends Function>> allFactories)
    {
        Map<String, DynamicFunctionFactory> dynamic = new HashMap<String, DynamicFunctionFactory>();
        Map.Entry<String, ? extends OperatorFactory<? extends Function>> entry;
        for(Iterator<? extends Map.Entry<String, ? extends OperatorFactory<? extends Function>>>it = allFactories.entrySet().iterator();it.hasNext();)
        {
            entry = it.next();
            if(entry.getValue() instanceof DynamicFunctionFactory)
                dynamic.put(entry.getKey(), (DynamicFunctionFactory) entry.getValue());
        }

        return dynamic;
    }

    public Function getNewOperator()
    {
        return new DynamicFunction();
    }

    public class DynamicFunction
        extends CustomFunctionFactory.CustomFunction
    {
        protected DynamicFunction()
        {
            super();
        }

        /**
         * Only MathException is absorbed. This includes the runtime exceptions that the inherited
         * result wraps, while other errors still propagate.
         */
        public double result()
            throws MathException
        {
            double output = 0;
            try
            {
                output = super.result();
            }
            catch(MathException e)
            {
                // evaluation errors yield 0
            }

            return output;
        }

        public String toString(){return super.toString(); }
        /**
         * The cast always succeeds, because a DynamicFunction is created inside a
         * DynamicFunctionFactory, which is then its enclosing factory.
         */
        public DynamicFunctionFactory getFactory(){return (DynamicFunctionFactory) super.getFactory();}
    }
}
