/*
 * Holds a fixed double as a leaf of an expression; result returns it unchanged, and clone and
 * optimize hand back the same instance.
 */
package dravolix.math.operations;

import dravolix.math.operations.dataBase.OperatorSourceImpl;

public final class ConstantNumber implements Operation {
	protected double number;

	public ConstantNumber(double n) {
		number = n;
	}

	public double result() {
		return number;
	}

	public String toString() {
		return number + "";
	}

	public ConstantNumber clone(OperatorSourceImpl d) {
		return this;
	}

	public ConstantNumber optimize() {
		return this;
	}
}
