/*
 * Wraps another operation and forwards evaluation and printing to it.
 */
package dravolix.math.operations;

import dravolix.math.operations.dataBase.OperatorSourceImpl;

public class OperationProxy implements Operation {
	Operation operation;

	public OperationProxy(Operation operation) {
		this.operation = operation;
	}

	public double result() throws MathException {

		return operation.result();
	}

	public String toString() {
		return operation.toString();
	}

	public Operation getOperation() {
		return operation;
	}

	public OperationProxy clone(final OperatorSourceImpl d)
			throws CloneNotSupportedException {
		OperationProxy p = (OperationProxy) super.clone();
		// The wrapped operation is cloned too, so the copy does not share it.
		p.operation=operation.clone(d);
		return p;
	}
	public Operation optimize() {
		this.operation = operation.optimize();

		// Once the wrapped operation has become a constant, the proxy is replaced by its value; if
		// that fails, the proxy is kept.
		if (operation instanceof ConstantNumber
				|| operation instanceof Constant) {
			try {
				return new ConstantNumber(operation.result());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return this;
	}
}
