package dravolix.math.operations.dataBase;

import dravolix.math.operations.Function;
import dravolix.math.operations.Operand;
import dravolix.math.operations.Variable;
import dravolix.math.operations.factory.OperatorFactory;

import java.io.Serializable;
import java.util.Map;

/**
 * the look-up side of an operator registry.
 */
public interface OperatorSource extends Serializable {

	OperatorFactory<Operand> getOperandFactory(String name);

	OperatorFactory<Function> getFunctionFactory(String name);

	/**
	 * all operand factories, keyed by name.
	 */
	Map<String, OperatorFactory<Operand>> getOperandFactories();

	/**
	 * all function factories, keyed by name.
	 */
	Map<String, OperatorFactory<Function>> getFunctionFactories();

	Variable getGlobalVariable(String name);

	Variable getLocalVariable(String name);

	Map<String, Variable> getLocalVariables();
}
