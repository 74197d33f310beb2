/*
 * Defines functions from expression text. The factory parses the text once into a model, reading
 * it against the operator source it was given, and registers itself in that source. Each
 * CustomFunction it creates evaluates in its own steps. It clones the model against a fresh source
 * wrapper, binds its arguments to the model's local variables in alphabetical order of their
 * names, and then evaluates the clone. After deserialization the transient source and reader are
 * restored from the shared OperatorFactoryDB instance and the text is parsed again.
 */
package dravolix.math.operations.extra;

import dravolix.math.operations.ConstantNumber;
import dravolix.math.operations.Function;
import dravolix.math.operations.MathException;
import dravolix.math.operations.MathLogicException;
import dravolix.math.operations.MyGroup;
import dravolix.math.operations.Operation;
import dravolix.math.operations.Variable;
import dravolix.math.operations.dataBase.OperatorFactoryDB;
import dravolix.math.operations.dataBase.OperatorSource;
import dravolix.math.operations.dataBase.OperatorSourceImpl;
import dravolix.math.operations.dataBase.OperatorSourceWrapper;
import dravolix.math.operations.factory.OperatorFactoryImpl;
import dravolix.math.operations.parser.ExpressionReader;
import dravolix.math.operations.parser.OperationReader;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.Collections;
import java.util.Vector;

public class CustomFunctionFactory
    extends OperatorFactoryImpl<Function>
{
    /**
     * Source text of the function; it is kept when serialized and parsed again on reading.
     */
    String expression;
    int    argumentCount;
    transient OperatorSourceImpl basicSource;
    transient OperationReader reader;
    /**
     * Parsed and optimized template. It is null when parsing failed, and it is cloned on every
     * evaluation.
     */
    Operation basicModel;
    /**
     * When false, the functions this factory creates return themselves from optimize.
     */
    boolean optimize;

    public CustomFunctionFactory(OperatorSourceImpl db, String name, String description, String text)
    {
        this(db, name, description, text, true);
    }

    /**
     * The factory is added to the source before prepareModel reads the text, so its name is
     * already registered in the source while the text is parsed.
     */
    public CustomFunctionFactory(OperatorSourceImpl db, String name, String description, String text, boolean optimize)
    {
        super(name, description);
        this.optimize = optimize;
        this.expression = text;
        basicSource = db;
        basicSource.addFunction(this);
        prepareModel();
    }

    public CustomFunctionFactory(String name, String description, String text)
    {
        this(OperatorFactoryDB.getInstance(), name, description, text);
    }

    protected OperationReader createReader()
    {
        return ExpressionReader.getInstance(null, basicSource);
    }

    /**
     * The reader is created before the null check, so getDefaultArgumentCount and getVariable
     * still work with no text set. With null text, basicModel is left as it was. A parse failure
     * prints its trace and sets basicModel to null, which later makes prepare throw a
     * MathException.
     */
    protected void prepareModel()
    {
        reader = createReader();
        try
        {
            if(expression == null)
                return;
            basicModel = reader.readOperation(expression);
            basicModel = basicModel.optimize();
        }
        catch(Exception e){e.printStackTrace(); basicModel = null;}
    }

    /**
     * Counts the local variables that parsing registered in the reader's source; each one is one
     * argument slot.
     */
    public int getDefaultArgumentCount()
    {
        return reader.getOperatorSource().getLocalVariables().size();
    }

    public Operation getBasicModel()
    {
        return basicModel;
    }

    /**
     * Names are sorted, so indexes follow alphabetical order. For example, with locals {y, x},
     * index 0 is "x". An index out of range throws ArrayIndexOutOfBoundsException from Vector.get.
     */
    public String getVariable(int index)
    {
        Vector<String> set = new Vector(reader.getOperatorSource().getLocalVariables().keySet());
        Collections.sort(set);
        return set.get(index);
    }

    public Function getNewOperator()
    {
        return new CustomFunction();
    }

    public String getExpression()
    {
        return expression;
    }

    protected void setExpression(String expression)
    {
        this.expression = expression;
        prepareModel();
    }

    public OperatorSource getOperatorSource()
    {
        return basicSource;
    }

    public String toString(){return super.toString();}
    /**
     * One call site of a custom function. Its arguments are the operands of its operation group.
     */
    protected class CustomFunction
        extends Function
    {
        /**
         * Rebuilt on every prepare, so the local variables of one evaluation are not carried into
         * the next.
         */
        protected transient OperatorSourceWrapper source;
        protected Operation operation;

        protected CustomFunction()
        {
            super(CustomFunctionFactory.this.getName());
        }

        /**
         * Builds a new wrapper and a new clone of basicModel against it. A missing model and a
         * failed clone both become MathExceptions.
         */
        protected void prepare()
            throws MathException
        {
            source = new OperatorSourceWrapper(basicSource);
            if(basicModel == null)
                throw new MathException("Function Expression is not set!");
            try{
                operation = basicModel.clone(source);
            }
            catch(CloneNotSupportedException e)
            {
                e.printStackTrace();
                throw new MathException("Function cannot be parsed or remodeled!");
            }
        }

        public double result() throws MathException
        {
           try
            {
                prepare();
                if(operation == null)
                    return 0;

                try
                {
                    // Argument i is bound to the i-th local variable in sorted-name order. For
                    // example, f(5, 7) over locals x and y sets x to 5 and y to 7. Binding errors
                    // are printed and evaluation continues with the remaining bindings.
                    for(int i =0; i < getCurrentArgumentCount(); i++)
                        getVariable(i).setOperation(getOperation(i));
                }
                catch(ArrayIndexOutOfBoundsException e){
                    System.err.println("Cought: " + e.getMessage());
                    e.printStackTrace();
                }
                catch(RuntimeException e)
                {
                    System.err.println("Cought: " + e.getMessage());
                    e.printStackTrace();
                }
                return operation.result();
            }
            catch(StackOverflowError e) {
                System.out.println("Overflow.");
                throw new MathLogicException("Recursive Method Used did not terminate! Make sure that the function used terminates!", this);
            }
            catch(RuntimeException e)
            {
                throw new MathException("Something strange happened. ", e);
            }
        }

        public Variable getVariable(int index)
        {
            Vector<String> set = new Vector(source.getLocalVariables().keySet());
            Collections.sort(set);
            return source.getLocalVariable(set.get(index));
        }

        /** sets the argument that result() binds to the variable of that index */
        public void setOperation(int index, Operation op)
        {
            Vector<Operation> arguments = new Vector<Operation>(getOperationGroup().getOperations());
            // Pads the missing slots with constant zeros. For example, with one argument and index
            // 3, slots 1 and 2 become 0 and slot 3 becomes op.
            while(arguments.size() <= index)
                arguments.add(new ConstantNumber(0));
            arguments.set(index, op);
            setOperationGroup(new MyGroup(arguments));
        }

        public String toString(){return super.toString(); }

        public Operation optimize()
        {
            if(optimize)
                return super.optimize();
            return this;
        }

        public CustomFunctionFactory getFactory(){return CustomFunctionFactory.this;}
    }

    /**
     * basicSource and reader are transient, so they are rebuilt here. prepareModel then parses the
     * text again and overwrites the deserialized basicModel unless the text is null.
     */
    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException
    {
        s.defaultReadObject();
        basicSource = OperatorFactoryDB.getInstance();
        prepareModel();
    }
}
