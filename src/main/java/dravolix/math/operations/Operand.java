/*
 * Base for binary operators that link a left (previous) and a right (next) operand, using the
 * importance value as their type for ordering. Printing joins left, name and right with no spaces
 * and skips a missing side. checkReady fails unless both sides are set. Optimizing simplifies both
 * sides, unwraps groups that hold a single constant, and folds the operator into a constant number
 * when each side is a constant or absent.
 */
package dravolix.math.operations;

import dravolix.math.operations.dataBase.OperatorSourceImpl;

public abstract class Operand implements Operator {
	String name;

	Operation previous, next;

	int importance;

	public Operand(int importance, String name, Operation previous,
			Operation next) {
		this.name = name;
		this.previous = previous;
		this.next = next;
		this.importance = importance;
	}

	public Operand(int importance, String name) {
		this(importance, name, null, null);
	}

	public int getType() {
		return importance;
	}

	public String getName() {
		return name;
	}

	public void setPrevious(Operation op) {
		this.previous = op;
	}

	public void setNext(Operation op) {
		this.next = op;
	}

	public void set(Operation previous, Operation next) {
		setPrevious(previous);
		setNext(next);
	}

	public Operation getPrevious() {
		return previous;
	}

	public Operation getNext() {
		return next;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		if (previous != null) {
			sb.append(previous.toString());
		}
		sb.append(getName());
		if (next != null) {
			sb.append(next.toString());
		}
		return sb.toString();
	}

	/**
	 * Higher importance compares greater: a MULTIPLY operand against a PLUS one gives 10000.
	 */
	public int compareTo(Operator o) {

		return this.getType() - o.getType();
	}

	protected void checkReady() throws OperatorArgumentMissingException {

		// The non-short-circuit | still tests both sides; when both are missing, the message names
		// the left one.
		if (this.getPrevious() == null | this.getNext() == null) {
			throw new OperatorArgumentMissingException(this.getName()
					+ " is missing a "
					+ (this.getPrevious() == null ? "left" : "right")
					+ " hand argument", this);
		}
	}

	public Operand clone(final OperatorSourceImpl d)
			throws CloneNotSupportedException {
		// Each present side is cloned against the same source, so variables with the same name
		// stay shared in the copy.
		Operand o = (Operand) super.clone();
		if (this.getPrevious() != null) {
			o.setPrevious(this.getPrevious().clone(d));
		}
		if (this.getNext() != null) {
			o.setNext(this.getNext().clone(d));
		}
		return o;
	}

	public Operation optimize() {

		if (getNext() != null) {
			setNext(getNext().optimize());
		}
		if (getPrevious() != null) {
			setPrevious(getPrevious().optimize());
		}

		// After the recursive pass, a group holding one constant is replaced by that constant so
		// that the fold check below can recognise it.
		if (getNext() instanceof OperationGroup) {
			setNext(MyGroup.optimizeOperationGroup((OperationGroup) getNext()));
		}
		if (getPrevious() instanceof OperationGroup) {
			setPrevious(MyGroup.optimizeOperationGroup((OperationGroup) getPrevious()));
		}
		if (getNext() instanceof ConstantNumber
				|| getNext() instanceof Constant || getNext() == null) {
			if (getPrevious() instanceof ConstantNumber
					|| getPrevious() instanceof Constant
					|| getPrevious() == null) {

				// A failing result is printed and the operator is kept unfolded.
				try {
					return new ConstantNumber(this.result());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return this;
	}
}
