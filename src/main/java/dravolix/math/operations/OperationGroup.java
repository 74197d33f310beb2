/*
 * An operation made of an indexed list of member operations.
 */
package dravolix.math.operations;

import java.util.List;

public interface OperationGroup extends Operation {

	List<? extends Operation> getOperations();

	Operation getOperation(int index);

	public OperationGroup optimize();

}
