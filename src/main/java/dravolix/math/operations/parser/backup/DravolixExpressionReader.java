package dravolix.math.operations.parser.backup;

import dravolix.math.operations.ConstantNumber;
import dravolix.math.operations.Function;
import dravolix.math.operations.MathException;
import dravolix.math.operations.MyGroup;
import dravolix.math.operations.Operand;
import dravolix.math.operations.Operation;
import dravolix.math.operations.OperationGroup;
import dravolix.math.operations.OperationProxy;
import dravolix.math.operations.Operator;
import dravolix.math.operations.Variable;
import dravolix.math.operations.dataBase.OperatorFactoryDB;
import dravolix.math.operations.dataBase.OperatorSource;
import dravolix.math.operations.dataBase.OperatorSourceImpl;
import dravolix.math.operations.dataBase.OperatorSourceWrapper;
import dravolix.math.operations.factory.OperatorFactory;
import dravolix.math.operations.parser.ExpressionReader;
import dravolix.math.operations.parser.MyParser;
import dravolix.math.operations.parser.OperationsParser;
import dravolix.math.operations.parser.exceptions.MathParserException;
import dravolix.math.operations.parser.exceptions.SyntaxErrorException;
import dravolix.math.operations.parser.exceptions.UnknownExpressionArgumentException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * this class converts a string expression to executable operation groups by parsing it and interpreting it. the string must follow some specific rules<br>
 * <h3>Rules</h3>
 * <ol>
 * <li>the parenthesis must be matching</li>
 * <li>the comma is used either to compound operations in groups or to diffuse the operands (in 2*2,3*3)
 * <li>a comma followed by an operation means it preceded another operation <br>
 * for each operation there is a {@link OperatorFactory} in charge of retrieving a new instance every time.
 * </ol>
 */
class DravolixExpressionReader extends ExpressionReader {


	/**
	 * the parser used
	 */
	OperationsParser parser;
	/**
	 * the operator source containing operand and factories
	 */
	OperatorSourceWrapper operatorSource;
	/**
	 * the list of operations generated from the string operations
	 */
	List<Operation> operations = new Vector<>();
	/**
	 * all the partitioned parts of the string based on length or symbol
	 */
	List<String> parts = new Vector<>();
	/**
	 * determines whether or not to create variables if not included in the expression<br>
	 * default: true
	 */
	boolean createVariablesAsNeeded = true;
	/**
	 * determines whether to optimize the results<br>
	 * the default is true;
	 */
	boolean autoOptimize = true;

	public DravolixExpressionReader() {
		this(null, null);
	}

	public DravolixExpressionReader(OperationsParser parser) {
		this(parser, null);
	}

	public DravolixExpressionReader(OperatorSource src) {
		this(null, src);
	}

	public DravolixExpressionReader(OperationsParser p, OperatorSource src) {
		this(p, src, true, true);
	}

	/**
	 * creates a reader with the given settings
	 * 
	 * @param parser
	 * @param source
	 * @param createVariablesAsNeeded
	 * @param autoOptimize
	 */
	public DravolixExpressionReader(OperationsParser parser, OperatorSource source, boolean createVariablesAsNeeded,
			boolean autoOptimize) {
		// A null parser or source falls back to MyParser and OperatorFactoryDB.getInstance(). The
		// source is always wrapped, and getOperatorSource returns the wrapper.
		this.parser = parser == null ? new MyParser() : parser;
		if (source == null) {
			source = OperatorFactoryDB.getInstance();
		}
		operatorSource = new OperatorSourceWrapper(source);
		this.createVariablesAsNeeded = createVariablesAsNeeded;
		this.autoOptimize = autoOptimize;
	}

	@Override
	public OperatorSourceImpl getOperatorSource() {
		return operatorSource;
	}

	/**
	 * returns a copy of the operations generated or used by the parser
	 * 
	 * @return
	 */
	public List<Operation> getExpressionOperations() {
		return new Vector<>(operations);
	}

	/**
	 * returns a partitioned expression into substrings<br>
	 * each item is a substring
	 * 
	 * @return
	 */
	public List<String> getExpressionPartitioned() {
		// returns a copy
		return new Vector<String>(parts);
	}

	@Override
	public OperationGroup readOperation(String exp) throws MathException {
		try {
			// got the indexes
			List<Integer> positions = getSubStringPositions(exp);
			// the list of substrings
			List<String> list = readSubStrings(exp, positions);
			// saving it for user, in place of the last expression's
			parts.clear();
			// operations is cleared before conversion because convertStringToOperations appends to
			// it.
			operations.clear();
			parts.addAll(list);
			// convert to sublists and operations
			List<Object> subLists = readSubLists(list);
			// converts and integrates
			OperationGroup op = integrateOperations(editOperations(convertStringToOperations(subLists)));
			// should i auto optimize?
			if (autoOptimize)
				op = op.optimize();
			return op;
		} catch (RuntimeException e) {
			e.printStackTrace();
			// Runtime failures, such as a bad number or a misplaced function, surface as
			// MathException.
			throw new MathException("Some Unknown RuntimeException", e);
		}
	}

	/** parsing functions */

	/**
	 * inserts a null before a leading operand and before every operand of type 5000<br>
	 * this makes the later integration easier
	 * 
	 * @param list
	 * @return
	 */

	private List<Object> editOperations(List<Object> list) {
		// The null becomes the left neighbour of a leading operand, so integrateOperands binds it
		// with no left side, as in -2+3. An empty list throws IndexOutOfBoundsException here,
		// which readOperation wraps.
		if (list.get(0) instanceof Operand) {
			list.add(0, null);
		}
		// Walking backwards keeps each insert from shifting the items still to be visited.
		for (int x = list.size() - 1; x >= 0; x--) {
			Object object = list.get(x);
			// for an operand of type 5000, add a null at the item before it.
			if (object instanceof Operand) {
				Operand op = (Operand) object;
				if (op.getType() == 5000) {
					list.add(x, null);
				}
			}
		}
		return list;
	}

	private OperationGroup integrateOperations(List<Object> list) throws MathException {
		if (list == null)
			return null;
		// groups -> functions -> signs -> operands
		List<Operation> op = integrateOperands(integrateSigns(integrateFunctions(integrateGroups(list))));
		// drop the null placeholders
		for (Iterator i = op.iterator(); i.hasNext();) {
			Operation ob = (Operation) i.next();
			if (ob == null)
				i.remove();
		}
		return new MyGroup(op);
	}

	/**
	 * integrates functions. at this point, args are operations can be omitted
	 * 
	 * @param list
	 * @return
	 * @throws MathException
	 */
	private List<Operation> integrateFunctions(List<Operation> list) throws MathException {
		for (int x = 0; x < list.size(); x++) {
			Object obb = list.get(x);
			if (obb instanceof Function) {
				Function f = (Function) obb;
				// The item after a function must be its argument group, already built by
				// integrateGroups. A function as the last item, or followed by anything else,
				// throws a runtime exception.
				f.setOperationGroup((OperationGroup) list.get(x + 1));
				list.remove(x + 1);
			}
		}
		return list;
	}

	/**
	 * integrates the groups.
	 * 
	 * @param list
	 * @return
	 * @throws MathException
	 */
	private List<Operation> integrateGroups(List<Object> list) throws MathException {
		Vector res = new Vector<>();
		Operation op = null;
		for (Object ob : list) {
			if (ob instanceof List) {
				op = integrateOperations((List) ob);
				res.add(op);
			} else {
				res.add((Operation) ob);
			}
		}
		return res;
	}

	/**
	 * this method is tricky. it handles the signs. that is, operands last rank. the goal is to set the operation of the operand
	 * 
	 * @param list
	 * @return
	 * @throws MathException
	 */
	private List<Operation> integrateSigns(List<Operation> list) throws MathException {
		Operand lastSign = null;
		// An operand that directly follows another operand is a sign and takes only the operation
		// after it. In 2*-3, '-' follows '*' and becomes a proxy of -(3), leaving 2, *, -3.
		for (int x = 0; x < list.size(); x++) {
			Object obj = list.get(x);
			if (obj instanceof Operand) {
				Operand op = (Operand) obj;
				// the first operand in a row
				if (lastSign == null) {
					lastSign = op;
				}
				// the last sign is there
				else {
					// A sign as the last item throws IndexOutOfBoundsException here.
					Object followup = list.get(x + 1);
					// if group, integrate recursively
					Operation secondOperation = null;
					if (followup instanceof List) {
						secondOperation = integrateOperations((List) followup);
					} else {
						secondOperation = (Operation) followup;
					}
					// it maybe repeated like this -2^-2
					if (secondOperation instanceof Operand) {
						throw new SyntaxErrorException(op.getName(), x);
					}
					op.set(null, secondOperation);
					list.set(x, new OperationProxy(op));
					list.remove(x + 1);
					// the next operand is binary again
					lastSign = null;
				}
			} else {
				// Any other item, including a null placeholder, ends the run of operands.
				lastSign = null;
			}
		}
		return list;
	}

	/**
	 * integrates the multiply and divide. in other words: normal operands
	 * 
	 * @param operations
	 * @return
	 * @throws MathException
	 */
	private List<Operation> integrateOperands(List<Operation> operations) throws MathException {
		// One instance per operand factory is made only to read and sort the types.
		List<OperatorFactory<Operand>> factories = new Vector<>(operatorSource.getOperandFactories().values());
		List<Operand> operands = new Vector<>();
		for (OperatorFactory<Operand> op : factories) {
			operands.add(op.getNewOperator());
		}
		Collections.sort(operands);
		// from highest to lowest operations
		Collections.reverse(operands);

		for (Operand op2 : operands) {
			// starting from signs.
			if (op2.getType() <= Operator.COMMA)
				break;

			for (int x = 0; x < operations.size(); x++) {
				Object o = operations.get(x);
				if (o instanceof Operand) {
					Operand op = (Operand) o;
					// integrate this one!
					if (op2.getType() == op.getType()) {
						Operation f = null, s = null;
						// the first part. before you!
						if ((x - 1) >= 0) {
							Object first = operations.get(x - 1);
							// preceded by a group
							if (first instanceof List)
								f = ((List<Operation>) first).get(0);
							else
								f = (Operation) first;
						}
						// the second... after you
						if ((x + 1) < operations.size()) {
							Object second = operations.get(x + 1);
							// followed by a group
							if (second instanceof List)
								s = ((List<Operation>) second).get(0);
							else
								s = (Operation) second;
						}
						op.set(f, s);// set what you can
						// The right neighbour is removed before the left one so that x - 1 still
						// points at the left one when it goes.
						operations.set(x, new OperationProxy(op));
						// remove second
						if (s != null)
							operations.remove(x + 1);
						// remove first
						if (f != null)
							operations.remove(x - 1);
						// After the removals the proxy sits at x - 1, or at x when there was no
						// left side. Stepping back resumes the scan there, so chained operands of
						// one type bind left to right: 8-4-2 becomes (8-4)-2.
						x--;
					}
				}
			}
		}
		return operations;
	}

	/**
	 * converts and separates the list of strings/substrings to operations. any list found is converted into another list containing operations
	 * 
	 * @throws MathException
	 */
	private List<Object> convertStringToOperations(List<? extends Object> list) throws MathException {
		Vector newList = new Vector();
		Operation operation = null;
		// Index 0 and the last index hold the start and end null markers added by readSubLists, so
		// they are skipped. This also keeps list.get(x + 1) in range.
		for (int x = 1; x < list.size() - 1; x++) {
			operation = null;
			// if list recursively convert it
			if (list.get(x) instanceof List) {
				newList.add(convertStringToOperations((List) list.get(x)));
			} else {
				String st = (String) list.get(x);
				// a comma becomes a null placeholder
				if (parser.isComma(st)) {
					operation = null;
				} else if (parser.isOperand(st)) {
					operation = operatorSource.getOperandFactory(st).getNewOperator();
				} else if (parser.isVariable(st)) {
					// followed by a group and not a number, so it is a
					// function
					if (list.get(x + 1) instanceof List && !parser.isNumber(st)) {
						OperatorFactory factoryFunction = operatorSource.getFunctionFactory(st);
						if (factoryFunction == null)
							throw new UnknownExpressionArgumentException(st, x);
						operation = factoryFunction.getNewOperator();
					} else {
						// Lookup goes global first, then local; a variable created on demand is
						// added to the local variables.
						Variable globalVar = operatorSource.getGlobalVariable(st);
						// probably local
						if (globalVar == null) {
							globalVar = operatorSource.getLocalVariable(st);
							if (globalVar == null) {
								if (createVariablesAsNeeded) {
									globalVar = new Variable(st);
									operatorSource.addLocalVariable(globalVar);
								} else
									throw new UnknownExpressionArgumentException(st, x);
							}
						}
						operation = globalVar;
					}
				} else {
					// A part that is not a number throws NumberFormatException, which
					// readOperation wraps.
					operation = new ConstantNumber(Double.parseDouble(st));
				}
				// Every item read at any depth is recorded here, including the null from a comma;
				// sublists themselves are not.
				operations.add(operation);
				newList.add(operation);
			}
		}
		return newList;
	}

	/**
	 * returns the substrings between the given indexes. this method does not handle the parenthesis
	 * 
	 * @param exp
	 * @return
	 */
	private static List<String> readSubStrings(String exp, List<Integer> subIndexes) {
		Vector li = new Vector<>();
		for (int x = 0; x < subIndexes.size() - 1; x++) {
			// Each part runs from one position to the next and is trimmed. An empty expression has
			// the single position 0 and so yields no parts.
			li.add(exp.substring(subIndexes.get(x), subIndexes.get(x + 1)).trim());
		}
		return li;
	}

	/**
	 * reads the string inside the string containing parenthesis.<br>
	 * this method assumes that it follows the same format as the one returned by the {@link #readSubStrings(String, List)}
	 * 
	 * @param parts
	 * @return
	 * @throws MathParserException
	 */

	private List<Object> readSubLists(List<String> parts) throws MathParserException {
		Vector list = new Vector();
		// start marker
		list.add(null);
		int stack = 0;
		String currentMatch = " ";
		boolean openBrak = false;
		int mainOB = -1;
		int mainCB = -1;
		for (int x = 0; x < parts.size(); x++) {
			String st = parts.get(x);
			if (st.trim().equals(""))
				continue;

			// update current first
			if (parser.isOpenParenthesis(st) && stack == 0) {
				currentMatch = st;
			}

			// now the stuff
			if (parser.isOpenParenthesis(st) && currentMatch.equals(st)) {
				if (!openBrak) {// first time
					mainOB = x;
				}
				openBrak = true;
				stack++;
			} else if (parser.isCloseParenthesis(st)) {
				if (!openBrak) // a closer with no opener
					throw new SyntaxErrorException("Baraks not opened at: " + x, x);
				if (parser.isParenthesis(currentMatch, st)) {
					stack--;
					if (stack == 0) {
						mainCB = x;
						openBrak = false;
						try {
							// The parts strictly between the outer pair are read again as one
							// nested list. For example, 2*(3+4) gives [null, 2, *, [null, 3, +, 4,
							// null], null].
							list.add(readSubLists(new Vector(parts.subList(mainOB + 1, mainCB))));
							mainOB = -1;
							mainCB = -1;
						} catch (SyntaxErrorException e) {
							e.printStackTrace();
							// The nested position is shifted by the outer opening index plus one
							// so that it points into this level's parts.
							throw new SyntaxErrorException("Baraks not closed at: " + e.getNumber(), e.getNumber()
									+ mainOB + 1);
						}
					}
				}
			} else if (!openBrak) {
				// Parts inside an open parenthesis are not added at this level; they reach the
				// nested list.
				list.add(st);
			}
		}
		// closed baraks?
		if (stack != 0) {
			throw new SyntaxErrorException("Baraks\tnot\tclosed at: " + mainOB, mainOB);
		}
		// end marker
		list.add(null);
		return list;
	}

	/**
	 * fetches the sub strings according to symbol rules already set in the parser in constructor
	 * 
	 * @param exp
	 * @return
	 */
	private List<Integer> getSubStringPositions(String exp) {
		Vector positions = new Vector<Integer>();
		// 0 marks the start, so the first non-space character always opens a part.
		char previous = 0;
		for (int x = 0; x < exp.length(); x++) {
			char character = exp.charAt(x);
			// Spaces are skipped without updating previous, so they never end a part.
			if (character == ' ')
				continue;
			// A digit opens a new part only after a symbol or at the start. Runs of digits
			// therefore stay together, and a digit after a letter stays in the name: 12+x1 gives
			// 12, +, x1 when + is an operand character.
			if (parser.isNumber(character)) {
				if (parser.isComma(previous)
						|| parser.isOpenParenthesis(previous)
						|| parser.isOperand(previous)
						|| parser.isCloseParenthesis(previous)
						|| previous == 0) {
					positions.add(x);
				}
			} else if (parser.isComma(character) || parser.isOpenParenthesis(character)
					|| parser.isOperand(character) || parser.isCloseParenthesis(character)
					|| previous == 0) {
				// two-character operators are kept together
				if (previous == '<' && character == '=')// <=
					;
				else if (previous == '<' && character == '>')// <>
					;
				else if (previous == '>' && character == '=')// >=
					;
				else if (previous == '=' && character == '=')// ==
					;
				else
					positions.add(x);
			} else if (parser.isComma(previous)
					|| parser.isOpenParenthesis(previous)
					|| parser.isOperand(previous)
					|| parser.isCloseParenthesis(previous) | previous == 0) {
				// Any other character opens a part only after a symbol or at the start, so a name
				// is read as one part.
				positions.add(x);
			}
			previous = character;
		}
		positions.add(exp.length());
		return positions;
	}
}
