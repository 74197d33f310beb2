/*
 * Partial operator factory that keeps a name, a description and an argument count, and takes its
 * type from one operator it builds when constructed. Factories order by type first, then by name
 * within one type.
 */
package dravolix.math.operations.factory;

import dravolix.math.operations.Operator;

/**
 * a partially implemented Operation factory.
 */
public abstract class OperatorFactoryImpl<T extends Operator> implements OperatorFactory<T> {

    String name;
    String description;
    int argumentsCount;
    int type;

    public OperatorFactoryImpl(String name, String description,
                               int argumentsCount) {
        this.name = name;
        this.description = description;
        this.argumentsCount = argumentsCount;
        // Calls the abstract getNewOperator during construction, before any subclass fields are
        // initialised, so a subclass must be able to build an operator without them.
        type = getNewOperator().getType();
    }

    public OperatorFactoryImpl(String name, String description) {
        this(name,description,2);
    }

    @Override
    public int getDefaultArgumentCount() {
        return argumentsCount;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public int compareTo(OperatorFactory operationFactory) {
        if((getType()==operationFactory.getType())){
            return getName().compareTo(operationFactory.getName());
        }
        // The difference of the types gives the order: types 3 and 1 give 2, so the type-3 factory
        // sorts after the type-1 one.
        return getType()-operationFactory.getType();
    }

    @Override
    public String toString() {
        return name + '(' + getDefaultArgumentCount() + ')';
    }

    @Override
    public int getType() {
        return type;
    }
}
