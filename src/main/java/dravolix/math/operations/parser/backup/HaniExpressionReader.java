package dravolix.math.operations.parser.backup;

import dravolix.math.operations.ConstantNumber;
import dravolix.math.operations.Function;
import dravolix.math.operations.MathException;
import dravolix.math.operations.MyGroup;
import dravolix.math.operations.Operand;
import dravolix.math.operations.Operation;
import dravolix.math.operations.OperationGroup;
import dravolix.math.operations.Variable;
import dravolix.math.operations.dataBase.OperatorFactoryDB;
import dravolix.math.operations.dataBase.OperatorSource;
import dravolix.math.operations.dataBase.OperatorSourceWrapper;
import dravolix.math.operations.extra.DynamicOperatorSourceWrapper;
import dravolix.math.operations.factory.OperatorFactory;
import dravolix.math.operations.parser.ExpressionReader;
import dravolix.math.operations.parser.MyParser;
import dravolix.math.operations.parser.OperationsParser;
import dravolix.math.operations.parser.exceptions.SyntaxErrorException;
import dravolix.math.operations.parser.exceptions.UnknownExpressionArgumentException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * this class converts a string expression to executable operation groups by
 * parsing it and interpreting it.<br>
 * the string must follow some specific rules
 * <ol>
 * <li>the parentheses must be matching</li>
 * <li>the comma is used either to compound operations in groups or to diffuse
 * the operands (in 2*2,3*3)
 * <li>a comma followed by an operation means it preceded another operation <br>
 * for each operation there is a {@link OperatorFactory} in charge of retrieving
 * a new instance every time.<br>
 * it reads the string from the beginning to the end and parses it.</li>
 * <li>this class parses both types of operations, that are in parenthesis or
 * are expected to be executed in specific order (5+5*-6)</li>
 * </ol>
 */
class HaniExpressionReader extends ExpressionReader {

	Iterator<String> scanner;

	/**
	 * the current substring. be it operand, parenthesis or something else.
	 */
	String current;
	/**
	 * the sorted operand factories for use when parsing string
	 */
	List<OperatorFactory<Operand>> sortedFactories;

	/**
	 * the parser used
	 */
	OperationsParser parser;
	/**
	 * the operator source containing operand and factories
	 */
	OperatorSourceWrapper operatorSource;

	/**
	 * determines whether or not to create variables if not included in the
	 * expression<br>
	 * default: true
	 */
	boolean createVariablesAsNeeded = true;
	/**
	 * determines whether to optimize the results<br>
	 * the default is true;
	 */
	boolean autoOptimize = true;

	/**
	 * the list of operations generated from the string operations
	 */
	List<Operation> operations = new Vector<>();

	/**
	 * all the partitioned parts of the string based on length or symbol
	 */
	List<String> parts = new Vector<>();

	/**
	 * creates a reader with the given settings
	 * 
	 * @param parser
	 * @param source
	 * @param createVariablesAsNeeded
	 * @param autoOptimize
	 */
	public HaniExpressionReader(OperationsParser parser, OperatorSource source, boolean createVariablesAsNeeded,
			boolean autoOptimize) {
		this.parser = parser == null ? new MyParser() : parser;
		if (source == null) {
			source = OperatorFactoryDB.getInstance();
		}
		operatorSource = new OperatorSourceWrapper(source);
		this.createVariablesAsNeeded = createVariablesAsNeeded;
		this.autoOptimize = autoOptimize;
		// The Vector copies the factories once, so operand factories added to the source later are
		// not used by this reader. getNextPowerLevel expects factories of one type to be adjacent.
		sortedFactories = new Vector<>(operatorSource.getOperandFactories().values());
		// it is always sorted
		Collections.sort(sortedFactories);
	}

	/**
	 * creates instance using default operator source<br>
	 * the {@link OperatorFactoryDB#getInstance()}
	 */
	public HaniExpressionReader() {
		this(null, null, true, true);
	}

	/**
	 * moves to the next non-empty substring. if none, the current substring is
	 * kept.
	 */
	private void moveCurrentNode() {
		if (scanner.hasNext())
			current = scanner.next();
		// Empty parts are skipped. If only empty parts remain, current ends up empty, and
		// parseOperand treats that as the end.
		if (current.length() == 0 & scanner.hasNext()) {
			moveCurrentNode();
		}
	}

	@Override
	public OperationGroup readOperation(String exp) throws MathException {
		List<Integer> positions = getSubStringPositions(exp);
		List<String> list = readSubStrings(exp, positions);
		// An empty or all-space expression has no parts, and scanner.next() below would otherwise
		// throw.
		if (list.isEmpty())
			throw new SyntaxErrorException("Empty expression", 0);
		scanner = list.iterator();
		current = scanner.next();
		OperationGroup op = parseGroup();
		if (autoOptimize)
			op = op.optimize();
		return op;
	}

	@Override
	public OperatorSource getOperatorSource() {
		return operatorSource;
	}

	/** parsing functions */

	/**
	 * parses all the operations existing in the same parenthesis. the first and
	 * last parenthesis is ignored. it is the calling method responsibility to
	 * make sure that the full expression is parenthesized and that parenthesis
	 * are matching. the parentheses detection made here is just by checking for
	 * the closing parenthesis matching the beginning parenthesis.
	 * <p>
	 * <b> DO NOT {@code moveCurrentNode()} until it reaches the end parenthesis
	 * </b>
	 * <p/>
	 * 
	 * @return the operation group
	 * @throws MathException
	 */
	OperationGroup parseGroup() throws MathException {
		MyGroup group = new MyGroup();

		// The opening parenthesis is remembered so that only its own kind of closer ends the
		// group.
		boolean open = parser.isOpenParenthesis(current);
		String parenthesis = current;
		if (open)
			moveCurrentNode();
		// The matching closer is not consumed here; readTerm steps past it after parseGroup
		// returns.
		while (!parser.isParenthesis(parenthesis, current)) {
			Operation op = parseOperands();
			// A part that readTerm does not recognise gives null and is dropped.
			if (op != null)
				group.addOperation(op);
			if (parser.isComma(current))
				moveCurrentNode();
			// moveCurrentNode keeps the last part as current once the parts run out, so without
			// this break the last term would be read again endlessly.
			if (!scanner.hasNext())
				break;
		}

		return group;
	}

	/**
	 * parses the next operation starting from the second power level.
	 * 
	 * @return the operation
	 * @throws MathException
	 */
	Operation parseOperands() throws MathException {
		// Parsing starts at factory index 1, so the factory sorted first never opens a level here.
		return parseOperand(sortedFactories, 1);
	}

	/**
	 * returns the index of the first factory after the given index that has a
	 * different type (power level).
	 * <p/>
	 * 
	 * @return the index of the next power level
	 */
	private int getNextPowerLevel(List<OperatorFactory<Operand>> ops, int index) {
		// index must be in range. With types 1, 2, 2, 3 and index 1, this returns 3.
		int type = ops.get(index).getType();
		while (index < ops.size() && type == ops.get(index).getType()) {
			index++;
		}
		return index;
	}

	/**
	 * parses the operands. The functionality is based on the precedence of the
	 * operands and the recursive technique.
	 * 
	 * @param operations
	 * @param powerA
	 * @return the current operand with all algorithm executed on it.
	 * @throws MathException
	 */
	Operation parseOperand(List<OperatorFactory<Operand>> operations, int powerA) throws MathException {

		Operand newOp = null;

		// Past the last factory there are no operands left to bind, so a plain term is read.
		if (powerA < operations.size()) {
			int power2 = operations.get(powerA).getType();
			// recursively goes to the lowest value
			Operation first = parseOperand(operations, getNextPowerLevel(operations, powerA));

			if (current.length() != 0) {
				// A comma or any non-operand part ends the operation here and is left as current
				// for the caller.
				if (parser.isComma(current)) {
					return first;// the comma ends the operation at every
									// level: the group reads past it
				} else if (!parser.isOperand(current)) {
					return first;
				} else {
					String operandName = current;
					
					//get the power of the operand based on getType() method
					int numberPowerCurrent = operatorSource.getOperandFactory(current).getType();
					//just some debugging
					System.out.println(current + "power: " + numberPowerCurrent
							+ "\tthread power: " + power2 + "\tnext power: "
							+ (operations.size() > powerA + 1 ? operations.get(powerA + 1).getType() : "")
							+ current);
					// an operand with power more than this operation's power.
					// like bigger expression

					if (numberPowerCurrent > power2 && power2 != operations.get(powerA + 1).getType()) {
						newOp = operatorSource.getOperandFactory(operandName)
								.getNewOperator();
						moveCurrentNode();
						Operation second = parseOperand(operations, powerA + 1);
						newOp.set(first, second);
						System.out.println(second + "\t" + newOp);
						first = newOp;
					} else {
						return first;// so that the upper part could read that
										// operand and
										// configure
					}
				}
			}
			return first;
		}
		return readTerm();
	}

	/** readTerm functions */

	Operation getVarOrFunction() throws MathException {

		String varOrFA = current;
		moveCurrentNode();
		// A name directly followed by an open parenthesis is a function, and readTerm reads that
		// parenthesized group as its single argument.
		if (parser.isOpenParenthesis(current)) {
			// a function: the following parenthesized group is its argument
			@SuppressWarnings("unchecked")
			OperatorFactory<Function> factory = operatorSource.getFunctionFactory(varOrFA);
			if (factory == null)
				throw new UnknownExpressionArgumentException(varOrFA, 0);
			Function funcLocal = factory.getNewOperator();

			funcLocal.setOperationGroup((OperationGroup) readTerm());
			return funcLocal;

		} else {
			// otherwise it is a variable

			Variable globalVar = operatorSource.getGlobalVariable(varOrFA);
			if (globalVar == null)
				globalVar = operatorSource.getLocalVariable(varOrFA);
			if (globalVar == null && createVariablesAsNeeded) {
				// A new variable is stored among the local variables and then looked up by name
				// like any other local variable.
				operatorSource.addLocalVariable(new Variable(varOrFA));
				globalVar = operatorSource.getLocalVariable(varOrFA);
			}
			if (globalVar == null)
				throw new UnknownExpressionArgumentException(varOrFA, 0);
			return globalVar;
		}
	}

	/**
	 * parses the terms. arguments, operators and capsulate any value found by the
	 * string into operation form.
	 * 
	 * @return the operation that follows
	 * @throws MathException
	 */
	Operation readTerm() throws MathException {
		// A part matching none of the kinds gives a null term and is skipped.
		Operation term = null;
		if (parser.isOpenParenthesis(current)) {
			// parseGroup leaves the closing parenthesis as current; the moveCurrentNode below
			// steps past it.
			term = parseGroup();
		} else if (parser.isOperand(current)) {
			// a sign operand applied to the following term
			@SuppressWarnings("unchecked")
			Operand operandLocal = operatorSource.getOperandFactory(
					current).getNewOperator();
			moveCurrentNode();
			// A leading operand acts as a sign on the term after it, and the recursion handles
			// repeats such as --2. It returns early because the inner readTerm has already moved
			// past its term.
			operandLocal.setNext(readTerm());
			return operandLocal;
		} else if (parser.isVariable(current)) {
			// getVarOrFunction advances past the name itself.
			return getVarOrFunction();
		} else if (parser.isNumber(current)) {// is number
			term = new ConstantNumber(Double.parseDouble(current));
		}
		moveCurrentNode();
		return term;
	}

	/** utility functions */

	private List<Integer> getSubStringPositions(String exp) {
		// The splitting rules match DravolixExpressionReader: a digit or letter opens a part only
		// after a symbol or at the start, and each symbol opens its own part except the second
		// character of <=, <>, >= and ==.
		Vector list = new Vector<Integer>();
		char previousChar = 0;
		for (int x = 0; x < exp.length(); x++) {
			char character = exp.charAt(x);
			//skip spaces
			if (character == ' ')
				continue;
			//if the char is number
			if (parser.isNumber(character)) {
				//the previous char is an operand or , or ( or ) 
				if (parser.isOperand(previousChar)
						|| parser.isComma(previousChar)
						|| parser.isOpenParenthesis(previousChar)
						|| parser.isCloseParenthesis(previousChar)
						|| (previousChar == 0)) {
					list.add(x);
				}
			} else if (parser.isOperand(character) || parser.isComma(character)
					|| parser.isOpenParenthesis(character)
					|| parser.isCloseParenthesis(character) || (previousChar == 0)) {
				if (previousChar == '<' && character == '=')
					;
				else if (previousChar == '<' && character == '>')
					;
				else if (previousChar == '>' && character == '=')
					;
				else if (previousChar == '=' && character == '=')
					;
				else
					list.add(x);
			} else if (parser.isOperand(previousChar)
					|| parser.isComma(previousChar)
					|| parser.isOpenParenthesis(previousChar)
					|| parser.isCloseParenthesis(previousChar) | previousChar == 0) {
				list.add(x);
			}
			previousChar = character;
		}
		list.add(exp.length());
		return list;
	}

	private static List<String> readSubStrings(String exp, List<Integer> subIndexes) {
		Vector li = new Vector<>();
		for (int x = 0; x < subIndexes.size() - 1; x++) {
			li.add(exp.substring(subIndexes.get(x), subIndexes.get(x + 1)).trim());
		}
		return li;
	}

	public static void main(String[] args) throws Exception {
		String str = "8-4-2-1,8/4/2, 2^3^2,1+3+4-6,5*4/2%3*2";
		System.out.println(str);
		// Reads several comma-separated expressions as one group without optimizing, then prints
		// the tree and its result.
		HaniExpressionReader r = new HaniExpressionReader(null, new DynamicOperatorSourceWrapper(
				OperatorFactoryDB.getInstance()), true, false);
		Operation last = r.readOperation(str);
		System.out.println(last);
		System.out.println(last.result());

	}
}
