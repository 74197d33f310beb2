/*
 * Base for named function operators whose arguments live in an operation group, and an empty group
 * is created when none is given. Printing renders name(arg1,arg2). Subclasses compute the result
 * and can call checkReady to require a minimum argument count. Optimizing first optimizes the
 * argument group, then replaces the call with its computed value when every argument is a
 * constant.
 */
package dravolix.math.operations;

import dravolix.math.operations.dataBase.OperatorSourceImpl;

import java.util.Iterator;

public abstract class Function implements Operator {
	String name, discription;

	public Function(String name, OperationGroup group, String disc) {
		this.name = name;
		this.group = group;
		if (this.group == null) {
			this.group = new MyGroup();
		}
		this.discription = disc;
	}

	public Function(String name, OperationGroup group) {
		// The default description is the name followed by (1), so Max gives Max(1).
		this(name, group, name + "(1)");
	}

	public Function(String name) {
		this(name, null);
	}

	public String getDiscription() {
		return discription;
	}

	public int getType() {
		return FUNCTION;
	}

	OperationGroup group;

	public void setOperationGroup(OperationGroup g) {
		this.group = g;
	}

	public OperationGroup getOperationGroup() {
		return group;
	}

	public Operation getOperation(int index) {
		return group.getOperation(index);
	}

	public int getCurrentArgumentCount() {
		return group.getOperations().size();
	}

	public String getName() {
		return name;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(getName() + "(");
		Iterator i = group.getOperations().iterator();
		while (i.hasNext()) {
			Operation next = (Operation) i.next();
			sb.append(next.toString());
			if (i.hasNext()) {
				sb.append(",");
			}
		}
		sb.append(")");
		return sb.toString();
	}

	/**
	 * Orders this function against any operator by type value, and FUNCTION is the highest of
	 * Operator's levels.
	 */
	public int compareTo(Operator op) {
		return this.getType() - op.getType();
	}

	/**
	 * Example: with 1 argument and no equal to 2, d is -1 and the message says the function is
	 * missing 1 arguments.
	 */
	protected void checkReady(int no) throws OperatorArgumentMissingException {
		int d = this.getOperationGroup().getOperations().size() - no;
		if (d < 0) {
			throw new OperatorArgumentMissingException(this.getName()
					+ " is missing " + (-d) + " arguments", this);
		}
	}

	public Function clone(final OperatorSourceImpl d)
			throws CloneNotSupportedException {
		// Makes a shallow copy first, then gives it a cloned group so the copy does not share an
		// argument list with this function.
		Function f = (Function) super.clone();
		f.setOperationGroup((OperationGroup) this.group.clone(d));
		return f;
	}

	public Operation optimize() {
		this.group = group.optimize();
		int size = group.getOperations().size();
		for (int i = 0; i < size; i++) {
			if (!(group.getOperation(i) instanceof Constant)
					&& !(group.getOperation(i) instanceof ConstantNumber)) {
				return this;
			}
		}

		// If result fails, the error is printed and the function is kept unoptimized.
		try {
			return new ConstantNumber(result());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return this;
	}
}
