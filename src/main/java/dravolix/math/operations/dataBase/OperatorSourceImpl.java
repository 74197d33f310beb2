/*
 * hold four name-keyed hash maps that the add methods fill and the getters read back, and a later
 * add under a key already present replaces the earlier entry. Function names are trimmed and
 * lower-cased on the way in, while operands and variables keep their names exactly as given. The
 * single operand and function look-ups are left to subclasses.
 */
package dravolix.math.operations.dataBase;

import dravolix.math.operations.Function;
import dravolix.math.operations.Operand;
import dravolix.math.operations.Variable;
import dravolix.math.operations.factory.OperatorFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * an operator registry: operands, functions (kept under their lower-cased
 * name), global and local variables.
 */
public abstract class OperatorSourceImpl implements OperatorSource {

	protected Map<String, OperatorFactory<Operand>> operands = new HashMap<String, OperatorFactory<Operand>>();

	protected Map<String, OperatorFactory<Function>> functions = new HashMap<String, OperatorFactory<Function>>();

	protected Map<String, Variable> globalVariables = new HashMap<String, Variable>();

	protected Map<String, Variable> localVariables = new HashMap<String, Variable>();

	public void addOperand(OperatorFactory<Operand> factory) {
		// the key is the exact name, so operands that differ only in case or spacing are kept
		// apart.
		operands.put(factory.getName(), factory);
	}

	public void addFunction(OperatorFactory<Function> factory) {
		// " Sin" and "sin" both land on the key "sin", so any look-up must normalise the name the
		// same way to find it.
		functions.put(factory.getName().trim().toLowerCase(), factory);
	}

	public void addGlobalVariable(Variable variable) {
		globalVariables.put(variable.getName(), variable);
	}

	public void addLocalVariable(Variable variable) {
		localVariables.put(variable.getName(), variable);
	}

	public Map<String, OperatorFactory<Operand>> getOperandFactories() {
		// the live map is returned, so changes made through it reach this registry.
		return operands;
	}

	public Map<String, OperatorFactory<Function>> getFunctionFactories() {
		return functions;
	}

	public Variable getGlobalVariable(String name) {
		return globalVariables.get(name);
	}

	public Variable getLocalVariable(String name) {
		return localVariables.get(name);
	}

	public Map<String, Variable> getLocalVariables() {
		return localVariables;
	}
}
