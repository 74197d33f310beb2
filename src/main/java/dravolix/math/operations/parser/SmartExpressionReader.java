/*
 * Parses an infix expression string into a tree of Operation objects in stages. The string is
 * split into trimmed parts, and bracketed runs of parts are nested into sub-lists. Each part is
 * then converted into an operand, function, variable or constant, and these are folded into groups
 * by successive passes: functions, prefix operands, signs, then binary operands. The parts and
 * converted operations of the most recent read are kept for inspection.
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
import dravolix.math.operations.extra.CustomFunctionFactory;
import dravolix.math.operations.extra.DynamicOperatorSourceWrapper;
import dravolix.math.operations.factory.OperatorFactory;
import dravolix.math.operations.parser.exceptions.MathParserException;
import dravolix.math.operations.parser.exceptions.SyntaxErrorException;
import dravolix.math.operations.parser.exceptions.UnknownExpressionArgumentException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SmartExpressionReader extends ExpressionReader
{
	/**
	 * Decides what counts as a number, variable, operand or bracket; every splitting and
	 * conversion step asks it.
	 */
	OperationsParser parser;
	OperatorSourceWrapper operatorSource;
	/**
	 * Hold only the results of the most recent readOperation call, because each call clears them.
	 */
	List<Operation> operations = new Vector<Operation>();
	List<String> parts = new Vector<String>();
	
	public SmartExpressionReader()
	{
		this(null, null);
	}
	
	
	/**
	 * @param parser using {@link MyParser} if null.
	 */
	public SmartExpressionReader(OperationsParser parser)
	{
		this(parser, null);
	}
	
	
	public SmartExpressionReader(OperatorSource opSource)
	{
		this(null, opSource);
	}
	
	
	/**
	 * A null parser becomes a MyParser and a null source becomes the OperatorFactoryDB singleton;
	 * either way the source is wrapped, and new local variables are added to that wrapper.
	 */
	public SmartExpressionReader(OperationsParser parser, OperatorSource opSource)
	{
		this.parser = parser==null ? new MyParser() : parser;
		if(opSource == null)
			opSource = OperatorFactoryDB.getInstance();
		this.operatorSource = new OperatorSourceWrapper(opSource);
	}
	
	
	/**
	 * Returns the wrapper, not the source passed to the constructor.
	 */
	public OperatorSource getOperatorSource()
	{
		return operatorSource;
	}
	
	
	public List<Operation> getExpressionOperations()
	{
		return new Vector<Operation>(operations);
	}
	
	public List<String> getExpressionPartitioned()
	{
		return new Vector<String>(parts);
	}
	
	public Operation readOperation(String in)
			throws MathException
	{
		try{
			List<String> list = readSubStrings( in, getSubStringPositions(in) );
			parts.clear();
			operations.clear();
			parts.addAll(list);
			// Stages run in order: split into parts, nest brackets, convert parts to objects, then
			// fold into a tree.
			return integrateOperations( convertStringToOperations( readSubLists(list) ) );
		}
		catch ( RuntimeException e )
		{
			// Runtime failures, such as a part that is neither name nor number failing
			// Double.parseDouble, surface only as a generic MathException.
			e.printStackTrace();
			throw new MathException("Some Unknown Exception");
		}
	}
	
	private OperationGroup integrateOperations(List<Object> list) throws MathException
	{
		if(list == null)
			return null;
		
		// The order matters: functions claim their bracket group first, prefix operands bind
		// before signs, and binary operands are applied last.
		list = integrateFunctions(list);
		list = integrateMarkOperator(list);
		list = integrateSigns(list);
		list = integrateOperands(list);
		
		List<Operation> lst = new Vector<Operation>();
		// Commas were converted to null, so removing them leaves each argument as its own entry:
		// the sub-list for "Min(40,20)" becomes a group of 40 and 20.
		for ( Iterator it = list.iterator(); it.hasNext(); )
			if(it.next() == null)
				it.remove();
		for ( Object o : list )
			lst.add( (o instanceof List) ? integrateOperations( (List) o ) : (Operation) o ); //a group of its own
		return new MyGroup(lst);
	}
	
	private List<Object> integrateFunctions(List<Object> list) throws MathException
	{
		for ( int i=0; i<list.size(); i++ )
		{
			Object o = list.get(i);
			// Conversion creates a Function only when a bracket sub-list follows it, so element
			// i+1 is that argument list.
			if(o instanceof Function)
			{
				((Function)o).setOperationGroup( integrateOperations( (List)list.get(i+1) ) );
				list.remove(i+1);
			}
		}
		return list;
	}
	
	private List<Object> integrateMarkOperator(List<Object> list) throws MathException
	{
		// Scans right to left so that stacked type-5000 operands nest: with two before x, the
		// right one binds x first and the left one then binds that result.
		for(int i=list.size()-1 ; i>=0 ; i--)
		{
			Object o = list.get(i);
			if(o instanceof Operand)
			{
				Operand op = (Operand) o ;
				if(op.getType() == 5000)
				{
					// A type-5000 operand takes only the element to its right, so one in the last
					// position has nothing to bind.
					if(i == list.size()-1)
						throw new SyntaxErrorException(op.getName()+" in position "+i, i);
					
					Operation obj2 = null;
					try{
					obj2 = (list.get(i+1) instanceof List) ?
							integrateOperations( (List)list.get(i+1) )
							:
							(Operation) list.get(i+1);
					}catch(SyntaxErrorException e){e.printStackTrace(); throw new SyntaxErrorException(op.getName()+" in position "+(e.getNumber()+i), e.getNumber()+i);}
					op.set(null, obj2);
					list.set(i, new OperationProxy(op));
					list.remove(i+1);
				}
			}
		}
		return list;
	}
	
	private List<Object> integrateSigns(List<Object> list) throws MathException
	{
		// Remembers the operand just before, so a second consecutive operand is read as a sign on
		// what follows it.
		Operand lastOp = null;
		Object o1 = null;
		for(int i=0; i<list.size(); i++)
		{
			o1 = list.get(i);
			if(o1 instanceof Operand)
			{
				Operand op = (Operand)o1;
				if(lastOp == null)
					lastOp = op;
				else
				{
					// For "3*-2" the '-' follows '*', so it is set to negate 2 and 2 is removed;
					// '*' is handled later by integrateOperands.
					Operation obj2 = (list.get(i+1) instanceof List) ?
							integrateOperations( (List) list.get(i+1) ) //for brackets
							:
							(Operation) list.get(i+1);
					if(obj2 instanceof Operand)
						throw new SyntaxErrorException(op.getName(), i); //TODO this will mark the sec sign only
					op.set(null, obj2);
					list.set(i, new OperationProxy(op));
					
					list.remove(i+1);
					lastOp = null;
				}
			}else lastOp = null;
		}
		return list;
	}
	
	private List<Object> integrateOperands(List<Object> list) throws MathException
	{
		// One fresh instance per registered operand factory is sorted then reversed, so the
		// instance that sorts last is applied first.
		List<OperatorFactory<Operand>> opsFactories = new Vector<OperatorFactory<Operand>>(operatorSource.getOperandFactories().values());
		List<Operand> opsInstances = new Vector<Operand>();
		for ( OperatorFactory<Operand> of : opsFactories )
		{
			opsInstances.add(of.getNewOperator());
		}
		Collections.sort(opsInstances);
		Collections.reverse(opsInstances);

		for ( Operand op : opsInstances )
		{
			// Stops at the first instance whose type is not above Operator.COMMA; it and all later
			// ones are not applied here.
			if(op.getType() <= Operator.COMMA)
				break;
			for(int i=0; i<list.size(); i++)
			{
				Object o2 = list.get(i);
				if(o2 instanceof Operand)
				{
					Operand op2 = (Operand) o2;
					if(op.getType() == op2.getType())
					{
						Operation obj1 = null;
						Operation obj2 = null;
						
						// A neighbour that is null, as a comma placeholder, goes through
						// integrateOperations(null) and yields null, so that side stays empty.
						if(i-1 >= 0)
						obj1 = (list.get(i-1) instanceof Operation) ?
								
								(Operation) list.get(i-1)
								:
								integrateOperations( (List) list.get(i-1) ) ;
									//for brackets
						if(i+1 < list.size())
						obj2 = (list.get(i+1) instanceof Operation) ?
								(Operation) list.get(i+1)
								:
								integrateOperations( (List) list.get(i+1) ) ;
									//for brackets
						if(obj1 instanceof OperatorFactoryDB.CommaOperand)
							obj1 = null;
						if(obj2 instanceof OperatorFactoryDB.CommaOperand)
							obj2 = null;
						
						op2.set(obj1, obj2);
						list.set(i, new OperationProxy(op2));

						// The right neighbour is removed first so that index i-1 still points at
						// the left one.
						if(obj2 != null)
							list.remove(i+1);
						if(obj1 != null)
							list.remove(i-1);
						// Steps back so the new proxy can be the left operand of the next match,
						// giving left-to-right grouping: "1000-10-10-10" becomes ((1000-10)-10)-10
						// = 970.
						i--;
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Checks for a function call before treating a name as a variable.
	 */
	private List<Object> convertStringToOperations2(List<? extends Object> list) throws MathException
	{
		// Unlike convertStringToOperations, records nothing in the operations list, and its nested
		// sub-lists go through that other method.
		List<Object> lst = new Vector<Object>();
		for(int i=0; i<list.size(); i++)
		{
			if(list.get(i) instanceof List)
			{
				lst.add( convertStringToOperations( (List)list.get(i) ) );
				continue;
			}
			
			String str = (String)list.get(i);
			if ( parser.isOperand(str) )
			{
				// ASCII and Arabic commas become null placeholders that separate arguments.
				if(str.equals(",") || str.equals("،"))
					lst.add(null);
				else
					lst.add( operatorSource.getOperandFactory( str ).getNewOperator() );
			}else
			if(i+1 < list.size() && list.get(i+1) instanceof List && !parser.isNumber(str) )
			{
				OperatorFactory of = operatorSource.getFunctionFactory(str);
				if ( of == null)
					throw new UnknownExpressionArgumentException(str, i);
				lst.add( of.getNewOperator() );
			}else
			if(parser.isVariable(str))
			{
				Variable v = operatorSource.getGlobalVariable(str);
				if(v == null)
				{
					v = operatorSource.getLocalVariable(str);
					if(v == null)
					{
						v = new Variable(str);
						operatorSource.addLocalVariable(v);
					}
				}
				lst.add(v);
			}else
				lst.add(new ConstantNumber(Double.parseDouble(str)));
		}
		return lst;
	}
	
	private List<Object> convertStringToOperations(List<? extends Object> list) throws MathException
	{
		List<Object> lst = new Vector<Object>();
		for(int i=0; i<list.size(); i++)
		{
			Object ops = null;
			if(list.get(i) instanceof List)
			{
				lst.add( convertStringToOperations( (List)list.get(i) ) );
				continue;
			}
			
			// Anything that is neither operand nor variable is parsed as a double; a failure
			// throws NumberFormatException.
			String str = (String)list.get(i);
			if ( parser.isOperand(str) )
			{
				if(str.equals(",") || str.equals("،"))
					ops = null;
				else
					ops = operatorSource.getOperandFactory( str ).getNewOperator();
			}else
			if(parser.isVariable(str))
			{
				// A name is a function only when a bracket group directly follows it; "fff()" has
				// an empty sub-list and still qualifies.
				if(i+1 < list.size() && list.get(i+1) instanceof List && !parser.isNumber(str) )
				{
					OperatorFactory of = operatorSource.getFunctionFactory(str);
					if ( of == null)
						throw new UnknownExpressionArgumentException(str, i);
					ops =  of.getNewOperator();
				}else
				{
					// Global variables shadow local ones; an unknown name becomes a new local
					// variable, so later uses of it in the same read share one Variable.
					Variable v = operatorSource.getGlobalVariable(str);
					if(v == null)
					{
						v = operatorSource.getLocalVariable(str);
						if(v == null)
						{
							v = new Variable(str);
							operatorSource.addLocalVariable(v);
						}
					}
					ops = v;
				}
			}else
				ops = new ConstantNumber(Double.parseDouble(str));
			((List) this.operations).add(ops);
			lst.add(ops);
		}
		return lst;
	}
	
	
	private static List<String> readSubStrings(String in, List<Integer> range)
	{
		List<String> lst = new Vector<String>();
		// Positions are boundaries, so n positions give n-1 parts, each trimmed of the spaces that
		// splitting skips over.
		for ( int i = 0; i < range.size() - 1; i++ )
			lst.add(in.substring(range.get(i), range.get(i + 1)).trim());
		
		return lst;
	}
	
	private List<Object> readSubLists(List<String> lst) throws MathParserException
	{
		List<Object> arg = new Vector<Object>();
		
		// readNext is true while inside a bracket; subcounter is the depth and subindex marks the
		// outermost opening bracket.
		boolean readNext = false;
		int subcounter = 0;
		int subindex = -1;
		int subindex2 = -1;
		for(int i=0; i<lst.size(); i++)
		{
			if(parser.isOpenParenthesis(lst.get(i)))
			{
				if(readNext == false)
				subindex = i;
				
				readNext = true;
				subcounter+=1;
			}else
			if(parser.isCloseParenthesis(lst.get(i)))
			{
				subcounter-=1;
				if(subcounter == 0)
				{
					subindex2 = i;
					readNext = false;
					try {
						// Only the parts strictly between the outermost pair are nested, and
						// deeper brackets are handled by the recursive call.
						arg.add(readSubLists( new Vector<String>(lst.subList(subindex+1, subindex2)) ));
					} catch (SyntaxErrorException e) {
						e.printStackTrace();
						throw new SyntaxErrorException("Baraks not closed at: "+e.getNumber(), e.getNumber()+subindex+1);
					}
					subindex = -1;
					subindex2 = -1;
				}
			}else
			if(readNext == false)
			{
				// Parts inside a bracket are skipped here because the recursive call above
				// collects them.
				arg.add(lst.get(i));
			}
		}
		// A non-zero depth at the end means a bracket was opened and not closed.
		if(subcounter != 0)
			throw new SyntaxErrorException("Baraks not closed at: "+subindex, subindex);
		
		return arg;
	}
	
	private List<Integer> getSubStringPositions(String in)
	{
		// When '+' is an operand, "12+x" yields boundaries 0, 2, 3 and 4: digits and letters start
		// a part only after a sign, and every sign starts its own part.
		List<Integer> range = new Vector<Integer>();

		// Spaces are skipped without updating lastSign, so a space never ends a part by itself.
		char lastSign = (char) 0;
		for ( int i = 0; i < in.length(); i++ )
		{
			char letter = in.charAt(i);
			if ( letter == ' ' )
				continue;
			if ( parser.isNumber(letter) )
			{
				if ( isSign(lastSign) || lastSign == (char) 0 )
					range.add(i);
			}
			else if ( !isSign(letter) && lastSign != (char) 0 )
			{
				if ( isSign(lastSign) || lastSign == (char) 0 )
					range.add(i);
			}
			else if ( !((lastSign == '<' && letter == '=') || (lastSign == '<' && letter == '>') || (lastSign == '>' && letter == '=') || (lastSign == '=' && letter == '=')) )
			{
				// two-character comparison operators stay in one part
				range.add(i);
			}
			lastSign = letter;
		}
		// The closing boundary lets the last part run to the end of the string.
		range.add(in.length());
		
		return range;
	}
	
	/** operands and brackets stand in parts of their own */
	private boolean isSign(char c)
	{
		return parser.isOperand(c) || parser.isOpenParenthesis(c) || parser.isCloseParenthesis(c);
	}
	
	
	public static void main(String[] args) throws Exception
	{
		// A single reader is reused below, so the local variables it creates are added to the same
		// wrapper across reads.
		OperatorSource source = new DynamicOperatorSourceWrapper(OperatorFactoryDB.getInstance());
		SmartExpressionReader reader = new SmartExpressionReader(null, source);
		Operation op = reader.readOperation("1+3,6,fff()");
		System.out.println(op.result());
		
		CustomFunctionFactory fix = new CustomFunctionFactory(OperatorFactoryDB.getInstance(), "Fix",
				"nothing", "if(x<=1,1,x*fix(x-1))");

		
		op = reader.readOperation("If ( 5>=3 , -fix(4) , Min(40,20))");
		System.out.println(op.result());
		
		op = reader.readOperation("1000-10-10-10+ mix()");
		System.out.println(op.result());
		System.out.println(op);
		
		op = reader.readOperation("if(3<2 | !(7<9) & 3<7 , 10, 100)");
		System.out.println(op);
		System.out.println(op.result());
		
		// These reflect only the most recent readOperation call.
		System.out.println( reader.getExpressionOperations() );
		System.out.println( reader.getExpressionPartitioned() );
		
		op = reader.readOperation("max+!+10");
		System.out.println(op);
		System.out.println(op.result());
	}
	
}
