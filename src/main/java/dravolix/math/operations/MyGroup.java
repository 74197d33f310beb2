/*
 * An ordered list of operations that forms a parenthesised group or an argument list. Its result
 * evaluates each member in order and returns the last value, so (a,b) yields b and an empty group
 * yields 0. getOperations hands out copies, while getOperation indexes the live list. Cloning
 * deep-clones each member through the shared variable source. Optimizing rewrites members in place
 * and unwraps a group whose only member is another group.
 */
package dravolix.math.operations;

import dravolix.math.operations.dataBase.OperatorSourceImpl;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class MyGroup implements OperationGroup {

	public MyGroup(List<? extends Operation> ops) {
		if (ops != null) {
			operations.addAll(ops);
		}
	}

	public MyGroup() {
		this(null);
	}

	List<Operation> operations = new Vector<Operation>();

	public void setOperations(List<? extends Operation> operations) {
		this.operations.clear();
		this.operations.addAll(operations);
	}

	public void addOperations(List<? extends Operation> operations) {
		this.operations.addAll(operations);
	}

	public void addOperation(Operation op) {
		operations.add(op);
	}

	/**
	 * Every member is evaluated, even those whose value is dropped, so errors from earlier members
	 * still surface.
	 */
	public double result() throws MathException {
		double z = 0;
		for (int i = 0; i < operations.size(); i++) {
			z = operations.get(i).result();
		}
		return z;
	}

	/**
	 * Returns a copy, so callers cannot change this group through the returned list.
	 */
	public List<? extends Operation> getOperations() {
		return new Vector<Operation>(operations);
	}

	public Operation getOperation(int index) {
		return operations.get(index);
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append(innerString());
		sb.append(")");
		return sb.toString();
	}

	public String innerString() {
		StringBuffer sb = new StringBuffer();
		Iterator i = getOperations().iterator();
		while (i.hasNext()) {
			Operation next = (Operation) i.next();
			sb.append(next.toString());
			if (i.hasNext()) {
				sb.append(",");
			}
		}

		return sb.toString();
	}

	public MyGroup clone(final OperatorSourceImpl d)
			throws CloneNotSupportedException {
		MyGroup g = (MyGroup) super.clone();
		// The shallow clone still points at this group's list, and setOperations clears its
		// target, so a fresh list is needed first.
		g.operations = new Vector<Operation>();
		List<Operation> v = new Vector<Operation>();
		Iterator i = this.getOperations().iterator();
		while (i.hasNext()) {
			Operation a = (Operation) i.next();
			v.add(a.clone(d));
		}
		g.setOperations(v);
		return g;
	}

	public OperationGroup optimize() {
		List<Operation> v = new Vector<Operation>();
		Iterator i = this.operations.iterator();
		while (i.hasNext()) {
			Operation a = (Operation) i.next();
			v.add(a.optimize());
		}
		this.setOperations(v);
		if (getOperations().size() == 1
				&& getOperation(0) instanceof OperationGroup) {
			return (OperationGroup) getOperation(0);
		} else {
			return this;
		}
	}
	
    /**
     * Collapses a one-member group holding a constant into that constant; empty groups and all
     * other groups are returned as they are.
     */
    static Operation optimizeOperationGroup(OperationGroup a)
    {
        if (a.getOperations().size() == 0)
        {
            return a;
        }else if (a.getOperations().size() == 1 && (a.getOperation(0) instanceof ConstantNumber || a.getOperation(0) instanceof Constant))
        {
        	return a.getOperation(0);
        }
        else
        {
        	return a;
        }
    }
}
