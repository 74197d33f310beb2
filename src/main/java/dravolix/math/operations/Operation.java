/*
 * The common contract for expression nodes: evaluate to a double, simplify, and clone against a
 * variable source.
 */
package dravolix.math.operations;

import dravolix.math.operations.dataBase.OperatorSourceImpl;

import java.io.Serializable;

public interface Operation extends Cloneable, Serializable {

	public double result() throws MathException;

	public Operation optimize();

	public Operation clone(final OperatorSourceImpl d)throws CloneNotSupportedException;
}
