package dravolix.math.operations.factory;

import dravolix.math.operations.Operator;

import java.io.Serializable;

/**
 * OperationFactory produces Operation instances.
 *  This is used when creating an Expression from an infix string expression.
 */
public interface OperatorFactory<T extends Operator> extends Serializable, Comparable<OperatorFactory>{

    /**
     * Called once by the OperatorFactoryImpl constructor to read the type, so it must work before
     * subclass fields are set.
     */
    T getNewOperator();

    String getDescription();

    String getName();

    /**
     * number of values the operations does on.
     */
    int getDefaultArgumentCount();

    /**
     * the type of the factory.
     */
    int getType();
}
