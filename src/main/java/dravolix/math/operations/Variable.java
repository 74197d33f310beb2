/*
 * A named operation whose value is another operation, zero by default, so reassigning it changes
 * every expression that holds this variable.
 */
package dravolix.math.operations;

import dravolix.math.operations.dataBase.OperatorSourceImpl;

public class Variable implements Operation {
	String name;

	Operation operation;

	public Variable(String name) {
		this.name = name;
		operation = new ConstantNumber(0);
	}

	public String getName() {
		return name;
	}

	public void setOperation(Operation op) {
		this.operation = op;
	}

	// guards against a variable whose value refers back to itself
	boolean flag = false;

	/**
	 * The flag is set while an evaluation is in progress, so re-entering means the value leads
	 * back here and a logic error is raised. The finally block clears it so the next evaluation
	 * starts fresh.
	 */
	public double result() throws MathException {
		double r = 0;
		if (flag) {
			flag = false;
			throw new MathLogicException("Variable (" + name
					+ ") should not refference it self.", this);
		}
		flag = true;
		try {
			if (operation != null) {
				r = operation.result();
			}
		} catch (MathLogicException e) {
			throw e;
		} catch (MathException e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
			throw e;
		} finally {
			flag = false;
		}
		return r;
	}

	public String toString() {
		return this.name;
	}

	/**
	 * Clones are kept by name in the source, so each variable is copied once and every later use
	 * shares that copy.
	 */
	public Variable clone(OperatorSourceImpl d) throws CloneNotSupportedException {
		Variable v = d.getLocalVariable(getName());
		if (v == null) {
			v = (Variable) super.clone();
			d.addLocalVariable(v); // before its operation, which may refer back to it
			v.setOperation(operation.clone(d));
		}
		return v;
	}
	public Operation optimize() {
		this.setOperation(this.operation.optimize());
		return this;
	}
}
