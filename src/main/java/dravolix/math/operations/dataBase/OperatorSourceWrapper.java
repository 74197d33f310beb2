/*
 * layer this registry's own maps over a wrapped source. Each single look-up tries the own map
 * first and asks the wrapped source only when that gives null. The map getters build a fresh
 * merged copy in which own entries win on a shared key. Global variables have a single look-up but
 * no map getter.
 */
package dravolix.math.operations.dataBase;

import dravolix.math.operations.Function;
import dravolix.math.operations.Operand;
import dravolix.math.operations.Variable;
import dravolix.math.operations.factory.OperatorFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * an operator source of its own over another one: what is added to it stays
 * in it, and what it does not hold is looked up in the wrapped source.
 */
public class OperatorSourceWrapper extends OperatorSourceImpl {

	/**
	 * every look-up that misses locally calls this, so it must not be null.
	 */
	final OperatorSource source;

	public OperatorSourceWrapper(OperatorSource source) {
		this.source = source;
	}

	@Override
	public OperatorFactory<Operand> getOperandFactory(String name) {
		OperatorFactory<Operand> factory = operands.get(name);
		return factory != null ? factory : source.getOperandFactory(name);
	}

	@Override
	public OperatorFactory<Function> getFunctionFactory(String name) {
		// normalised to match the keys written by addFunction, while the wrapped source gets the
		// raw name and applies its own rule.
		OperatorFactory<Function> factory = functions.get(name.trim().toLowerCase());
		return factory != null ? factory : source.getFunctionFactory(name);
	}

	@Override
	public Map<String, OperatorFactory<Operand>> getOperandFactories() {
		return merge(source.getOperandFactories(), operands);
	}

	@Override
	public Map<String, OperatorFactory<Function>> getFunctionFactories() {
		return merge(source.getFunctionFactories(), functions);
	}

	@Override
	public Variable getGlobalVariable(String name) {
		Variable variable = super.getGlobalVariable(name);
		return variable != null ? variable : source.getGlobalVariable(name);
	}

	@Override
	public Variable getLocalVariable(String name) {
		Variable variable = super.getLocalVariable(name);
		return variable != null ? variable : source.getLocalVariable(name);
	}

	@Override
	public Map<String, Variable> getLocalVariables() {
		return merge(source.getLocalVariables(), localVariables);
	}

	/**
	 * wrapped entries are copied first and own entries put over them, so wrapped {x: A} and own
	 * {x: B} give {x: B}. The result is a new map, so edits to it reach neither source.
	 */
	private static <T> Map<String, T> merge(Map<String, T> wrapped, Map<String, T> own) {
		Map<String, T> map = new HashMap<String, T>(wrapped);
		map.putAll(own);
		return map;
	}
}
