/*
 * A variable whose operation is fixed when it is built; any later change throws, and cloning or
 * optimizing returns the same instance.
 */
package dravolix.math.operations;

import dravolix.math.operations.dataBase.OperatorSourceImpl;

public final class Constant extends Variable {

	public Constant(String name,Operation o) {
		super(name);
		// Calls the superclass setter directly, because this class's own override always throws.
		super.setOperation(o);
	}

	public void setOperation(Operation o) {
		throw new RuntimeException("Unexpected Math Exception!",new MathException("Final Variable ("+getName()+") cannot be changed"));		
	}

	public Constant clone(OperatorSourceImpl d) {
		return this;
	}

	public Constant optimize() {
		//cannot optimize a constant
		return this;
	}
}
