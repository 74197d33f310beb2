/*
 * Turns an expression string into an Operation tree in five passes: getSubStringPositions finds
 * token boundaries, readSubStrings cuts and trims the tokens, readSubLists nests the tokens
 * between "(" and ")" into sub-lists, convertStringToOperations maps each token to an operand,
 * function, variable or constant, and integrateOperations links them into a MyGroup. Operator,
 * function and variable lookups go through an OperatorSourceWrapper around the chosen source,
 * while token classification goes through the OperationsParser. Linking runs in a fixed order:
 * functions take their argument lists, then signs that follow another operator, then binary
 * operators in descending sort order.
 */
package dravolix.math.operations.parser;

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
import dravolix.math.operations.dataBase.OperatorSourceWrapper;
import dravolix.math.operations.factory.OperatorFactory;
import dravolix.math.operations.factory.OperatorFactoryImpl;
import dravolix.math.operations.parser.exceptions.MathParserException;
import dravolix.math.operations.parser.exceptions.SyntaxErrorException;
import dravolix.math.operations.parser.exceptions.UnknownExpressionArgumentException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * This class parses the expressions that are received in the form of Strings <br>
 * This class uses a {@link OperatorFactoryDB} to create the operations from
 * their Strings For Example : If the String is <br>
 * "5+6", then this class will construct the plus operation and will set its
 * Operand as constant operands of values 5 and 6 respectively <br>
 * and will <b>return</b> as the {@link Operation} that was constructed
 * 
 */
class MyExpressionReader extends ExpressionReader {

	OperationsParser parser;
	/**
	 * Operator, function and variable lookups go through this wrapper, and new local variables are
	 * added to it as they are met.
	 */
	OperatorSourceWrapper operatorSource;

	public MyExpressionReader() {
		this(null);
	}

	public MyExpressionReader(OperationsParser parser) {
		// The default source is the OperatorFactoryDB singleton, so functions added to it
		// elsewhere, as main does, are seen by this reader.
		this(parser, OperatorFactoryDB.getInstance());
	}

	public MyExpressionReader(OperationsParser parser, OperatorSource source) {
		this.parser = parser == null ? new MyParser() : parser;
		this.operatorSource = new OperatorSourceWrapper(source);
	}

	@Override
	public OperatorSource getOperatorSource() {
		return operatorSource;
	}

	@Override
	public Operation readOperation(String expression) throws MathException {
		try {
			// A RuntimeException from any pass is turned into a MathException with a generic
			// message. One example is a NumberFormatException from a token that is neither a known
			// name nor a number.
			return integrateOperations(convertStringToOperations(readSubLists(readSubStrings(expression, getSubStringPositions(expression)))));
		} catch(RuntimeException e) {
			e.printStackTrace();
			throw new MathException("Some Unknown Exception");
		}
	}

	private OperationGroup integrateOperations(List<Object> subs) throws MathException {
		if(subs == null)
			return null;
		// Functions must absorb their argument list first; otherwise the sign and operator passes
		// would take that list as a neighbouring operand.
		List<Object> operations = integrateFunctions(subs);
		operations = integrateSigns(operations);
		operations = integrateOperands(operations);
		List<Operation> ops = new Vector<Operation>();

		// Commas became null placeholders in convertStringToOperations. They are kept through the
		// passes so that an operator beside a comma sees no operand on that side, and are dropped
		// only here. For example, "1+3,6,44" gives a group of three members.
		Iterator<Object> it = operations.iterator();
		while(it.hasNext()) {
			if(it.next() == null)
				it.remove();
		}

		for(Object operation : operations)
			ops.add((Operation)operation);

		return new MyGroup(ops);
	}

	private List<Object> integrateFunctions(List<Object> subs) throws MathException {

		for(int index = 0; index < subs.size(); index++) {
			Object obj = subs.get(index);
			if(obj instanceof Function) {
				Function operation = (Function)obj;
				// The element after a Function is always a List, because convertStringToOperations
				// only creates a Function when a sub-list follows. That list becomes the argument
				// group and is removed, so the loop moves on past it.
				operation.setOperationGroup(integrateOperations((List<Object>)subs.get(index + 1)));
				subs.remove(index + 1);
			}
		}
		return subs;
	}

	private List<Object> integrateSigns(List<Object> subs) throws MathException {
		Object operation , beforeOperand = null;
		// Example: [2, *, -, 3]. The '*' is remembered, then '-' directly follows it, so '-' is
		// set with no left side and 3 on the right. It is replaced by a proxy and 3 is removed,
		// giving [2, *, proxy].
		for(int index = 0; index < subs.size(); index++) {
			operation = subs.get(index);
			if(operation instanceof Operand) {
				Operand operand = (Operand)operation;
				// An operator in the last position has no right operand, so it is rejected at that
				// list index.
				if(index == subs.size() - 1)
					throw new SyntaxErrorException(operand.getName(), index);
				// The first operator of a run is left for integrateOperands. Only an operator
				// right after another operator becomes a unary sign here.
				if(beforeOperand == null) {
					beforeOperand = operand;
					continue;
				}
				Operation newOperation = (subs.get(index + 1) instanceof List) ? integrateOperations((List<Object>)subs.get(index + 1)) : (Operation)subs.get(index + 1);
				// A third operator in a row is rejected.
				if(newOperation instanceof Operand)
					throw new SyntaxErrorException(operand.getName(), index);
				operand.set(null, newOperation);
				subs.set(index, new OperationProxy(operand));
				subs.remove(index + 1);
				beforeOperand = null;
			} else
				beforeOperand = null;
		}
		return subs;
	}

	private List<Object> integrateOperands(List<Object> subs) throws MathException {
		// One fresh instance per registered operand factory is made so it can be sorted. Sorted
		// and reversed, the instances are visited from highest to lowest order, and the loop stops
		// at the first whose type is at or below Operator.COMMA.
		List<OperatorFactory<Operand>> operatorFactories = new Vector<OperatorFactory<Operand>>(operatorSource.getOperandFactories().values());
		List<Operand> operands = new Vector<Operand>();

		for(OperatorFactory<Operand> operatorFactory : operatorFactories)
			operands.add(operatorFactory.getNewOperator());

		Collections.sort(operands);
		Collections.reverse(operands);
		for(Operand operator : operands) {
			if(operator.getType() <= Operator.COMMA)
				break;
			// Scanning left to right makes operators of one type left-associative: "1000-10-10-10"
			// becomes ((1000-10)-10)-10.
			for(int index = 0; index < subs.size(); index++) {
				Object operation1 = subs.get(index);

				if(operation1 instanceof Operand) {
					Operand operand = (Operand)operation1;
					if(operator.getType() == operand.getType()) {
						Operation previous = null, next = null;
						if(index - 1 >= 0)
							previous = (subs.get(index - 1) instanceof Operation) ? (Operation)subs.get(index - 1) : integrateOperations((List<Object>)subs.get(index - 1));
						if(index + 1 < subs.size())
							next = (subs.get(index + 1) instanceof Operation) ? (Operation)subs.get(index + 1) : integrateOperations((List<Object>)subs.get(index + 1));
						if(previous instanceof OperatorFactoryDB.CommaOperand)
							previous = null;
						if(next instanceof OperatorFactoryDB.CommaOperand)
							next = null;
						operand.set(previous, next);

						subs.set(index, new OperationProxy(operand));

						// next is removed before previous so that index - 1 still points at the
						// previous element.
						if(next != null)
							subs.remove(index + 1);
						if(previous != null)
							subs.remove(index - 1);

						// After previous is removed, the proxy sits at index - 1, so stepping back
						// makes the loop's increment land on the element just after the proxy.
						index--;
					}
				}
			}
		}
		return subs;
	}

	private List<Object> convertStringToOperations(List<?> subs) throws MathException {
		Vector<Object> operations = new Vector<Object>();
		for(int i = 0; i < subs.size(); i++) {
			if(subs.get(i) instanceof List) {
				// Parenthesised sub-lists are converted recursively and stay nested.
				operations.add(convertStringToOperations((List<?>)subs.get(i))); // nested sub List
				continue;
			}
			String part = (String)subs.get(i);

			// If its Operand
			if(parser.isOperand(part)) {
				if(part.equals(","))
					operations.add(null);
				else
					operations.add(operatorSource.getOperandFactory(part).getNewOperator());
				continue;
			}

			// If its Function
			if(i + 1 < subs.size() && subs.get(i + 1) instanceof List && !parser.isNumber(part)) {
				OperatorFactory<Function> operatorFactory = operatorSource.getFunctionFactory(part);
				if(operatorFactory == null) {
					throw new UnknownExpressionArgumentException(part, i);
				}
				operations.add(operatorFactory.getNewOperator());
				continue;
			}

			// Variable or constant number
			if(parser.isVariable(part)) {
				// Global variables take precedence over local ones. An unknown name creates a new
				// local variable and registers it.
				Variable var = operatorSource.getGlobalVariable(part);
				if(var == null) {
					var = operatorSource.getLocalVariable(part);
					if(var == null) {
						var = new Variable(part);
						operatorSource.addLocalVariable(var);
					}
				}
				operations.add(var);
			} else
				operations.add(new ConstantNumber(Double.parseDouble(part)));

		}

		return operations;
	}

	public static List<String> readSubStrings(String line, List<Integer> positions) {
		Vector<String> subStrings = new Vector<String>();

		// Each pair of neighbouring boundaries yields one token, so n positions give n-1 tokens.
		// trim drops spaces, which the tokenizer skips but does not split on.
		for(int i = 0; i < positions.size() - 1; i++) {
			subStrings.add(line.substring(positions.get(i), positions.get(i + 1)).trim());
		}

		return subStrings;
	}

	private static List<Object> readSubLists(List<String> strings) throws MathParserException {
		// Example: tokens [2, *, (, 1, +, (, 3, ), )] become [2, *, [1, +, [3]]]. Only "(" and ")"
		// are grouped here.
		int brakCounter = 0;
		Vector<Object> subLists = new Vector<Object>();
		int brakBegin = -1, brakEnd = -1;

		boolean theBeginOfBrakFound = false;
		for(int index = 0; index < strings.size(); index++) {
			String s = strings.get(index);
			if(s.equals("(")) {
				if(!theBeginOfBrakFound) {
					brakBegin = index;
				}
				// The counter tracks depth. Tokens inside an open group are skipped at this level
				// and collected only when the matching ")" brings the depth back to zero.
				brakCounter++;
				theBeginOfBrakFound = true;
				continue;
			} else if(s.equals(")")) {
				brakCounter--;
				if(brakCounter == 0) {
					brakEnd = index;
					theBeginOfBrakFound = false;
					try {
						subLists.add(readSubLists(new Vector<String>(strings.subList(brakBegin + 1, brakEnd))));
						brakBegin = -1;
						brakEnd = -1;
					} catch(SyntaxErrorException e) {
						e.printStackTrace();
						// An error from the nested call is rethrown with its index shifted by
						// brakBegin + 1, so it refers to this level's list.
						throw new SyntaxErrorException("Baraks not closed at: " + e.getNumber(), e.getNumber() + brakBegin + 1);
					}
				}
			} else if(!theBeginOfBrakFound) {
				subLists.add(strings.get(index));
			}
		}
		// An unmatched "(" or an extra ")" leaves the counter non-zero.
		if(brakCounter != 0)
			throw new SyntaxErrorException("Baraks not closed at: " + brakBegin, brakBegin);

		return subLists;
	}

	/**
	 * A digit or dot starts a token only at the start or after an operator char. A non-operator
	 * after a non-operator continues the token, so "2x" and "Min" stay whole. Each operator char
	 * starts a token, except the second char of "<=", "<>" and ">=". For example, "1+3" gives
	 * positions 0, 1, 2, 3, which yields "1", "+", "3".
	 */
	public List<Integer> getSubStringPositions(String expression) {
		Vector<Integer> indecies = new Vector<Integer>();
		// last is 0 until the first non-space char, and skipped spaces never update it.
		char last = 0, current;
		for(int i = 0; i < expression.length(); i++) {
			current = expression.charAt(i);
			if(current == ' ')
				continue;
			if(parser.isNumber(current)) {
				if(parser.isOperand(last) || last == 0)
					indecies.add(i);
			} else if(!parser.isOperand(current) && last != 0) {
				if(parser.isOperand(last) || last == 0)
					indecies.add(i);
			} else if(!((last == '<' && current == '=') || (last == '<' && current == '>') || (last == '>' && current == '=')))
				indecies.add(i);

			last = current;
		}
		indecies.add(expression.length());
		return indecies;
	}

	/**
	 * Splits wherever the char class changes between number, operator and other. Since last
	 * becomes 0 after an operator, each operator char starts its own token, so ">=" splits in two.
	 */
	public List<Integer> getSubStringPositions2(String expression) {
		Vector<Integer> indecies = new Vector<Integer>();
		final int NUMBER = 10, OTHER = 20 ,OPERAND = 30;
		int last = 0;
		char current;
		for(int i = 0; i < expression.length(); i++) {
			current = expression.charAt(i);
			if(current == ' ')
				continue;
			if(parser.isNumber(current)) {
				if(last != NUMBER)
					indecies.add(i);
				last=NUMBER;
			} else if(parser.isOperand(current)) {
				if(last != OPERAND)
					indecies.add(i);
				last=0;
			} else {
				if(last != OTHER)
					indecies.add(i);
				last=OTHER;
			}
		}
		indecies.add(expression.length());
		return indecies;
	}
	
	/**
	 * For Testing Only
	 */
	public static void main(String[] args) throws Exception {
		
		// Ends the JVM after three seconds, whatever main is doing.
		new Thread(){
			
			@Override
			public void run() {
				try {
					Thread.sleep(3000);
					System.exit(0);
				} catch(Exception e) {
					e.printStackTrace();
				}
			}
			
		}.start();
		
		OperationReader reader = new MyExpressionReader();
		Operation result = reader.readOperation("1+3,6,44");
		System.out.println(result.result());
		// Registers on the shared singleton, so every reader using it will see "Fix".
		OperatorFactoryDB.getInstance().addFunction(new OperatorFactoryImpl<Function>("Fix", "nothing") {

			public Function getNewOperator() {
				return null;
			}
		});
		result = reader.readOperation("If ( 5>=3 , -fix(4) , Min(40,20))");
		System.out.println(result.result());
		result = reader.readOperation("1000-10-10-10");
		System.out.println(result.result());
		System.out.println(result);
	}

}
