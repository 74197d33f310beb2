/*
 * Builds one shared registry of the parser's global constants, operands and named functions, and
 * provides factories that create fresh operator nodes on demand. The static initializer creates
 * the single instance, and getInstance hands it out. Its constructor assigns the two maps and then
 * registers everything in setUpOperators. Operand nodes compute from their previous and next
 * neighbours, while function nodes read their arguments by index. Truth values are the doubles 1
 * and 0, and the logical operators and If/While treat every nonzero value as true.
 */
package dravolix.math.operations.dataBase;

import dravolix.math.operations.Constant;
import dravolix.math.operations.ConstantNumber;
import dravolix.math.operations.Function;
import dravolix.math.operations.MathException;
import dravolix.math.operations.Operand;
import dravolix.math.operations.Operation;
import dravolix.math.operations.Operator;
import dravolix.math.operations.OperatorArgumentMissingException;
import dravolix.math.operations.Variable;
import dravolix.math.operations.extra.DynamicFunctionFactory;
import dravolix.math.operations.factory.OperatorFactory;
import dravolix.math.operations.factory.OperatorFactoryImpl;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Stores a list of all available operations.
 */
public class OperatorFactoryDB extends OperatorSourceImpl {

	/**
	 * Comparison operands return exactly these two values, and the logical code tests against
	 * FALSE, so any nonzero number counts as true; for example 0.5 passes an If condition.
	 */
	public static final int TRUE = 1, FALSE = 0;

	/**
	 * The single shared instance, set in the static block and returned by getInstance.
	 */
	static OperatorFactoryDB db;

	public static final String PACKAGE_AUTHOR = "Jane Example";
	public static final String PACKAGE_NAME = "Math Parser";

	public static final String PACKAGE_VERSION = "3.5";

	static {
		// Runs once when the class is initialized, printing the package name fields before the
		// instance is built.
		System.out.println(PACKAGE_AUTHOR + "\t" + PACKAGE_NAME + "\t"
				+ PACKAGE_VERSION);
		// Building the instance here means every registration in setUpOperators happens at class
		// load, before any caller can reach getInstance.
		db = new OperatorFactoryDB();
	}

	/**
	 * Private so that db stays the only instance.
	 */
	private OperatorFactoryDB() {
		// The inherited maps are assigned first; setUpOperators is called last because it
		// registers into this instance.
		operands = new HashMap<String, OperatorFactory<Operand>>();
		functions = new HashMap<String, OperatorFactory<Function>>();
		setUpOperators();
	}

	public List<OperatorFactory<Operand>> getOperands() {
		// Returns a new Vector copy, so edits to the list don't alter the registry; its order
		// follows HashMap iteration and is not fixed.
		return new Vector<OperatorFactory<Operand>>(operands.values());
	}

	public List<OperatorFactory<Function>> getFunctions() {
		return new Vector<OperatorFactory<Function>>(functions.values());
	}

	private void setUpOperators() {
		// These are registered as Constant nodes, which If.optimize accepts as known values when
		// one appears as the condition.
		addGlobalVariable(new Constant("PI", new ConstantNumber(Math.PI)));
		addGlobalVariable(new Constant("e", new ConstantNumber(Math.E)));

		// TRUE and FALSE are exposed to expressions with the same 1 and 0 that the operators
		// return.
		addGlobalVariable(new Constant("TRUE", new ConstantNumber(TRUE)));
		addGlobalVariable(new Constant("FALSE", new ConstantNumber(FALSE)));

		// Each anonymous factory returns a new node per call, so every occurrence of a symbol in
		// an expression gets its own instance with its own neighbours.
		addOperand(new OperatorFactoryImpl<Operand>("+",
				"Adds two operations") {

			@Override
			public Operand getNewOperator() {
				return new PlusOperand();
			}
		});

		addOperand(new OperatorFactoryImpl<Operand>("-",
				"Subtracts two operations from each other.") {

			@Override
			public Operand getNewOperator() {
				return new MinusOperand();
			}
		});

		addOperand(new OperatorFactoryImpl<Operand>("*",
				"Multiplies two operations.") {

			@Override
			public Operand getNewOperator() {
				return new MultiplyOperand();
			}
		});

		addOperand(new OperatorFactoryImpl<Operand>("/", "Divides two operations.") {

			@Override
			public Operand getNewOperator() {
				return new DivideOperand();
			}
		});

		addOperand(new OperatorFactoryImpl<Operand>("%", "Mod") {

			@Override
			public Operand getNewOperator() {
				return new ModOperand();
			}
		});

		addOperand(new OperatorFactoryImpl<Operand>("^",
				"Power: Use it in the form of x^y.") {

			@Override
			public Operand getNewOperator() {
				return new PowerOperand();
			}
		});

		// The comma yields 0 by itself; it only chains function arguments, which
		// CommaOperand.getLinkedOperations flattens into a list.
		addOperand(new OperatorFactoryImpl<Operand>(",",
				"Seperates between Function arguments.") {

			@Override
			public Operand getNewOperator() {
				return new CommaOperand();
			}
		});

		addOperand(new OperatorFactoryImpl<Operand>("<", "Less Than.") {

			@Override
			public Operand getNewOperator() {
				return new LessThanOperand();
			}
		});

		addOperand(new OperatorFactoryImpl<Operand>(">", "Greater Than") {

			@Override
			public Operand getNewOperator() {
				return new GreaterThanOperand();
			}
		});

		// == compares and yields 1 or 0, whereas = below writes into a variable or a dynamic
		// function.
		addOperand(new OperatorFactoryImpl<Operand>("==",
				"Equal sign, logical operation.") {

			@Override
			public Operand getNewOperator() {
				return new EqualOperand();
			}
		});

		addOperand(new OperatorFactoryImpl<Operand>("=",
				"Assingment sign, logical operation.") {

			@Override
			public Operand getNewOperator() {
				return new AssignmentOperand();
			}
		});

		addOperand(new OperatorFactoryImpl<Operand>(">=", "Greater Than or Equal.") {

			@Override
			public Operand getNewOperator() {
				return new GreaterThanOrEqualOperand();
			}
		});

		addOperand(new OperatorFactoryImpl<Operand>("<=", "Less Than or Equal.") {

			@Override
			public Operand getNewOperator() {
				return new LessThanOrEqualOperand();
			}
		});

		addOperand(new OperatorFactoryImpl<Operand>("<>", "Does not equal.") {

			@Override
			public Operand getNewOperator() {
				return new DoesNotEqualOperand();
			}
		});

		addOperand(new OperatorFactoryImpl<Operand>("&", "And Operand") {

			@Override
			public Operand getNewOperator() {
				return new AndOperand();
			}
		});

		addOperand(new OperatorFactoryImpl<Operand>("|", "Or Operand") {

			@Override
			public Operand getNewOperator() {
				return new OrOperand();
			}
		});

		addOperand(new OperatorFactoryImpl<Operand>("!", "Negative Logical (!) Operand") {

			@Override
			public Operand getNewOperator() {
				return new NegativeLogicalMarkOperand();
			}
		});

		// Function factories also carry an argument count: 1 here, -1 for Add and 0 for Random.
		// The created Function takes its name from the factory.
		addFunction(new OperatorFactoryImpl<Function>("Exp", "Exponential Function.", 1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						// checkReady(n) is called before any argument is read by index; the same
						// pattern repeats in the fixed-arity functions below.
						checkReady(1);
						return Math.exp(getOperation(0).result());
					}

				};
			}

		});

		// -1 is passed as the argument count, and result() sums however many arguments are
		// present: Add(1, 2, 3) gives 6, and no arguments gives 0.
		addFunction(new OperatorFactoryImpl<Function>("Add", "Adds all arguments.", -1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						double d = 0;
						for (int i = 0; i < getCurrentArgumentCount(); i++)
							d += getOperation(i).result();

						return d;
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("If", "If Statement, evaluates the first argument,"
				+ "if true, returns the value of the second argument, el" + "se returns the value to the third Argument",
				3) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(3);
						// Only the chosen branch's result() is called; the other branch is never
						// evaluated.
						if (getOperation(0).result() != FALSE)
							return getOperation(1).result();
						else
							return getOperation(2).result();
					}

					@Override
					public Operation optimize() {
						// super.optimize() runs first, so the condition checked below is the
						// already optimized first argument.
						Operation op = super.optimize();
						if (op instanceof Function) {
							Function f = (Function) op;
							// When the condition is a literal or a named constant, the whole If is
							// replaced by the chosen branch: If(TRUE, x, y) optimizes to the node
							// x itself.
							if (f.getOperation(0) instanceof ConstantNumber || f.getOperation(0) instanceof Constant)
								try {
									if (f.getOperation(0).result() != FALSE)
										return f.getOperation(1);
									else
										return f.getOperation(2);
								} catch (Exception ex) {
									// If evaluating the constant condition throws, the trace is
									// printed and the unreduced node is returned.
									ex.printStackTrace();
								}

						}

						return op;
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Log", "Log Function", 1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(1);
						// Math.log is the natural logarithm; 0 gives negative infinity and
						// negative input gives NaN.
						return Math.log(getOperation(0).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Max", "Maximum Function.", 2) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(2);
						return Math.max(getOperation(0).result(), getOperation(1).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Min", "Minimum Function", 2) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(2);
						return Math.min(getOperation(0).result(), getOperation(1).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Abs", "returns the Absolute value.", 1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(1);
						return Math.abs(getOperation(0).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Cos", "Cosine Function.", 1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(1);
						return Math.cos(getOperation(0).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Sin", "returns sin value", 1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(1);
						return Math.sin(getOperation(0).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Sqrt", "Squre root Value.", 1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(1);
						// Negative arguments produce NaN rather than an exception.
						return Math.sqrt(getOperation(0).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Tan", "returns the tan value.", 1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(1);
						return Math.tan(getOperation(0).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Degree", "Convertes Radian to Degree", 1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(1);
						return Math.toDegrees(getOperation(0).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Radian", "Convertes Degree to Radian.", 1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(1);
						return Math.toRadians(getOperation(0).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Factorial",
				"Returns the factorial for a given number.", 1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					// Recursive product: fac(5) = 5*4*3*2*1 = 120. Any value of 1 or below,
					// negatives included, returns 1, and the guard above keeps recursion depth at
					// most 170.
					private double fac(long i) {
						if (i > 170) // 171! and above are past the largest double
							return Double.POSITIVE_INFINITY;
						if (i <= 1)
							return 1;
						return i * fac(i - 1);
					}

					@Override
					public double result() throws MathException {
						checkReady(1);
						// The cast drops the fraction toward zero, so Factorial(4.9) computes 4! =
						// 24 and Factorial(-3) gives 1.
						return fac((long) getOperation(0).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Random", "Returns a random value between 0 and 1.", 0) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						// No checkReady call, matching the zero argument count the factory
						// declares.
						return Math.random();
					}

					@Override
					public Operation optimize() {
						// Returning this keeps the node in the tree instead of whatever
						// super.optimize() would produce, so each result() call draws a new value.
						return this;
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Ceil",
				"Returns the smallest (closest to negative infinity) double value that is"
						+ " greater than or equal to the argument and is equal to a mathematical integer.",
				1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(1);
						return Math.ceil(getOperation(0).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Floor",
				"Returns the largets (closest to positive infinity) double value "
						+ "that is less than or equal to the argument and " + "is equal to a mathematical integer.",
				1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(1);
						return Math.floor(getOperation(0).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Cbrt", "Quobe root Value.", 1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(1);
						return Math.cbrt(getOperation(0).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Rint",
				"Returns the closest integer value, weather it larger or smaller.", 1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(1);
						// Math.rint rounds halves to the even neighbour: 2.5 gives 2 and 3.5 gives
						// 4.
						return Math.rint(getOperation(0).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("Signum",
				"Returns 1 if the value is greater than 0, -1 if the value is less than 0.", 1) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(1);
						return Math.signum(getOperation(0).result());
					}

				};
			}

		});

		addFunction(new OperatorFactoryImpl<Function>("While",
				"Beta: While(boolean, operation) repeats the operation until boolean is" + " false", 2) {

			@Override
			public Function getNewOperator() {
				return new Function(this.getName()) {

					@Override
					public double result() throws MathException {
						checkReady(2);
						// Both arguments stay as unevaluated nodes and are re-run on each pass;
						// the loop ends only when the condition evaluates to 0, so the body
						// normally has to assign a variable that the condition reads.
						Operation condition = getOperation(0), operation = getOperation(1);
						// The body's last value is returned, or 0 when the condition is false on
						// the first test.
						double ret = 0;
						while (condition.result() != FALSE)
							ret = operation.result();
						return ret;
					}

				};
			}

		});

		// Both factories share one try block: if the For constructor throws, Frames is not
		// registered either, and the error is only printed.
		try {
			// this is passed so the factory receives the registry that is being built.
			addFunction(new ForFunctionFactory(this, "For",
					"For(variable, start, end, step, operation) repeats the operation for each value of the variable", 5));
			addFunction(new FramesFunctionFactory(this, "Frames", "Opens the given number of windows.", 1));
		} catch (MathException e) {
			e.printStackTrace();
		}
	}

	@Override
	public OperatorFactory<Operand> getOperandFactory(String name) {
		// The symbol is looked up exactly as given, with no trimming or case change.
		return operands.get(name);
	}

	@Override
	public OperatorFactory<Function> getFunctionFactory(String name) {
		// The name is trimmed and lower-cased first, so " SIN " and "sin" look up the same key; a
		// match needs the key to be stored in that form.
		return functions.get(name.trim().toLowerCase());
	}

	public Operand getOperand(String name) {
		// Unlike getOperandFactory, this trims and lower-cases the symbol, then builds a new node;
		// an unknown symbol yields null rather than an exception.
		OperatorFactory<Operand> of = operands.get(name.trim().toLowerCase());
		return (of != null) ? of.getNewOperator() : null;
	}

	public static OperatorSourceImpl getInstance() {
		// The declared return type is the parent class, so callers see only OperatorSourceImpl
		// methods unless they cast.
		return db;
	}

	public Map<String, OperatorFactory<? extends Operator>> getAllFactories() {
		Map<String, OperatorFactory<? extends Operator>> map = new HashMap<String, OperatorFactory<? extends Operator>>();
		// Functions are copied after operands, so when a key exists in both maps the function
		// factory wins.
		map.putAll(operands);
		map.putAll(functions);
		return map;
	}

	static class PlusOperand extends Operand {
		PlusOperand() {
			// PLUS is handed to the Operand constructor with the symbol; MinusOperand passes the
			// same constant, and divide and mod share MULTIPLY with multiply.
			super(PLUS, "+");
		}

		@Override
		public double result() throws MathException {
			// A missing side counts as 0, which gives unary signs: "-5" with no previous node
			// computes 0 - 5 = -5, and "+5" gives 5.
			return ((getPrevious() != null) ? getPrevious().result() : 0)
					+ ((getNext() != null) ? getNext().result() : 0);
		}


	}

	static class MinusOperand extends Operand {
		MinusOperand() {
			super(PLUS, "-");

		}

		@Override
		public double result() throws MathException {
			return ((getPrevious() != null) ? getPrevious().result() : 0)
					- ((getNext() != null) ? getNext().result() : 0);
		}

	}

	static class MultiplyOperand extends Operand {
		MultiplyOperand() {
			super(MULTIPLY, "*");

		}

		@Override
		public double result() throws MathException {
			// Unlike plus and minus, no zero default applies; checkReady() is called before either
			// side is read.
			checkReady();
			return getPrevious().result()
					* getNext().result();
		}
	}

	static class DivideOperand extends Operand {
		DivideOperand() {
			super(MULTIPLY, "/");

		}

		@Override
		public double result() throws MathException {
			checkReady();
			// Double division: dividing by 0 yields infinity or NaN instead of throwing.
			return getPrevious().result()
					/ getNext().result();
		}

	}

	static class ModOperand extends Operand {
		ModOperand() {
			super(MULTIPLY, "%");

		}

		@Override
		public double result() throws MathException {
			checkReady();
			// Java's % on doubles keeps the sign of the left side: -7 % 3 gives -1.
			return getPrevious().result()
					% getNext().result();
		}

	}

	static class PowerOperand extends Operand {
		PowerOperand() {
			super(POWER, "^");

		}

		@Override
		public double result() throws MathException {
			checkReady();
			return Math.pow(getPrevious().result(), getNext().result());
		}

	}

	static class GreaterThanOperand extends Operand {
		GreaterThanOperand() {
			// All six comparisons pass 4000 to the Operand constructor and so share one value; |
			// passes 2000, & passes 2300 and ! passes 5000.
			super(4000, ">");
		}

		@Override
		public double result() throws MathException {
			checkReady();
			return getPrevious().result() > getNext().result() ? TRUE : FALSE;
		}

	}

	static class LessThanOperand extends Operand {
		LessThanOperand() {
			super(4000, "<");
		}

		@Override
		public double result() throws MathException {
			checkReady();
			return getPrevious().result() < getNext().result() ? TRUE : FALSE;
		}
	}

	static class EqualOperand extends Operand {
		EqualOperand() {
			super(4000, "==");

		}

		@Override
		public double result() throws MathException {
			checkReady();
			// This is exact double equality, so 0.1 + 0.2 == 0.3 evaluates to FALSE.
			return getPrevious().result() == getNext().result() ? TRUE : FALSE;
		}

	}

	static class GreaterThanOrEqualOperand extends Operand {
		GreaterThanOrEqualOperand() {
			super(4000, ">=");
		}

		@Override
		public double result() throws MathException {
			checkReady();
			return getPrevious().result() >= getNext().result() ? TRUE : FALSE;
		}
	}

	static class LessThanOrEqualOperand extends Operand {
		LessThanOrEqualOperand() {
			super(4000, "<=");
		}

		@Override
		public double result() throws MathException {
			checkReady();
			return getPrevious().result() <= getNext().result() ? TRUE : FALSE;
		}

	}

	static class DoesNotEqualOperand extends Operand {
		DoesNotEqualOperand() {
			super(4000, "<>");
		}

		@Override
		public double result() throws MathException {
			checkReady();
			return getPrevious().result() != getNext().result() ? TRUE : FALSE;
		}
	}

	static class OrOperand extends Operand {
		OrOperand() {
			super(2000, "|");
		}

		@Override
		public double result() throws MathException {
			checkReady();
			// Short-circuits: when the left side is nonzero the right side is never evaluated. 0 |
			// 3 gives TRUE because 3 is not 0.
			return getPrevious().result() == FALSE && getNext().result() == FALSE ? FALSE
					: TRUE;
		}

	}

	static class AndOperand extends Operand {
		AndOperand() {
			super(2300, "&");
		}

		@Override
		public double result() throws MathException {
			checkReady();
			// When the left side is FALSE the right side is skipped; 2 & 5 gives TRUE because both
			// are nonzero.
			return getPrevious().result() != FALSE
					&& getNext().result() != FALSE ? TRUE
					: FALSE;
		}

	}

	static class NegativeLogicalMarkOperand extends Operand {
		NegativeLogicalMarkOperand() {
			super(5000, "!");
		}

		@Override
		public double result() throws MathException {
			// Only the next side is checked because ! is prefix and needs no previous node: !0
			// gives TRUE and !7 gives FALSE.
			if (getNext() == null)
				throw new OperatorArgumentMissingException(getName()
						+ " is missing an argument", this);
			return getNext().result() != FALSE ? FALSE : TRUE;
		}

	}

	static class AssignmentOperand extends Operand {

		AssignmentOperand() {
			super(ASSIGNMENT, "=");
		}

		@Override
		public double result() throws MathException {
			checkReady();
			// A variable on the left receives the right side's value frozen as a ConstantNumber:
			// after x = 2 + 3, x holds 5 even if the expression that produced it later changes.
			if (getPrevious() instanceof Variable) {
				Variable var = (Variable) getPrevious();
				var.setOperation(new ConstantNumber(getNext().result()));
				// Returns the variable's new value, so an assignment can sit inside a larger
				// expression.
				return var.result();
			} else if (getPrevious() instanceof DynamicFunctionFactory.DynamicFunction) {
				((DynamicFunctionFactory.DynamicFunction) getPrevious())
						.getFactory().setExpression(getNext().toString());
				// For a dynamic function on the left, the right side's text becomes the function's
				// expression and the assignment yields 0. Any other left side just returns its own
				// value without evaluating the right side.
				return 0;
			} else
				return getPrevious().result();
		}

	}

	public static class CommaOperand extends Operand {
		CommaOperand() {
			super(COMMA, ",");
		}

		@Override
		public double result() {
			// A comma on its own evaluates to 0; its value matters only as a carrier of arguments.
			return 0;
		}

		public List<Operation> getLinkedOperations() {
			// Recursively flattens a chain of commas into one argument list, previous side before
			// next: for a, b, c, however the nodes are nested, the list is [a, b, c].
			Vector<Operation> list = new Vector<Operation>();

			if (getPrevious() instanceof CommaOperand)
				list.addAll(((CommaOperand) getPrevious())
						.getLinkedOperations());
			else
				list.add(getPrevious());

			if (getNext() instanceof CommaOperand)
				list.addAll(((CommaOperand) getNext()).getLinkedOperations());
			else
				list.add(getNext());

			return list;
		}

		@Override
		public String toString() {
			// The inherited text is wrapped in parentheses, so a comma chain prints as a grouped
			// argument list.
			StringBuffer buff = new StringBuffer();
			buff.append("(");
			buff.append(super.toString());
			buff.append(")");
			return buff.toString();
		}

	}

	public static void main(String[] args) {

		// Function names are sorted before printing; the operand symbols below are printed in map
		// order, unsorted.
		Vector<String> t = new Vector<String>(getInstance()
				.getFunctionFactories().keySet());
		Collections.sort(t);
		for (String s : t)
			System.out.println(s);

		t = new Vector<String>(getInstance().getOperandFactories().keySet());
		for (String s : t)
			System.out.println(s);

		// Shows the same package name fields in a dialog, which needs a display to run.
		JOptionPane.showMessageDialog(null, PACKAGE_AUTHOR + "\t"
				+ PACKAGE_NAME + "\t" + PACKAGE_VERSION);
	}

}
