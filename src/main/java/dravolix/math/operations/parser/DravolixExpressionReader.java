/*
 * Turns an infix expression string into an OperationGroup through a fixed pipeline. Character
 * scanning finds token boundaries, and the tokens are nested into sublists by matching brackets.
 * Each token then becomes an operator, function, variable, number or a null separator, and the
 * nested lists are folded into groups, function calls, unary signs and binary operators before
 * optional optimization. The OperationsParser decides which characters and tokens count as
 * numbers, operands, commas or brackets, while the wrapped operator source supplies operator and
 * function factories and resolves variables. Each readOperation call resets the token list and
 * flat operation record that the two getters copy out.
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
import dravolix.math.operations.dataBase.OperatorSourceImpl;
import dravolix.math.operations.dataBase.OperatorSourceWrapper;
import dravolix.math.operations.extra.DynamicOperatorSourceWrapper;
import dravolix.math.operations.factory.OperatorFactory;
import dravolix.math.operations.parser.exceptions.MathParserException;
import dravolix.math.operations.parser.exceptions.SyntaxErrorException;
import dravolix.math.operations.parser.exceptions.UnknownExpressionArgumentException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class DravolixExpressionReader extends ExpressionReader {

    /**
     * Classifies characters and tokens for every stage; it defaults to MyParser.
     */
    OperationsParser parser;
    OperatorSourceWrapper operatorSource;
    /**
     * Flat record of every non-list item made by convertStringToOperations during the latest read,
     * including nulls for commas.
     */
    List<Operation> operations;
    /**
     * Trimmed tokens of the latest read, before bracket nesting.
     */
    List<String> parts;
    /**
     * When false, an identifier that is neither a global nor a local variable fails the read
     * instead of becoming a new local variable.
     */
    boolean createVariablesAsNeeded = true;
    boolean autoOptimize = true;

    public DravolixExpressionReader() {
        this(null, null);
    }

    public DravolixExpressionReader(OperationsParser parser) {
        this(parser, null);
    }

    public DravolixExpressionReader(OperatorSource os) {
        this(null, os);
    }

    public DravolixExpressionReader(OperationsParser parser, OperatorSource os) {
        this(parser, os, true, true);
    }

    /**
     * The given source, or the OperatorFactoryDB singleton when it is null, is always wrapped in a
     * new OperatorSourceWrapper, even when it is already a wrapper as in main.
     */
    public DravolixExpressionReader(OperationsParser parser, OperatorSource os, boolean createVariablesAsNeeded, boolean autoOptimize) {
        operations = new Vector<>();
        parts = new Vector<>();
        this.parser = parser == null ? new MyParser() : parser;
        os = os != null ? os : OperatorFactoryDB.getInstance();
        operatorSource = new OperatorSourceWrapper(os);
        this.createVariablesAsNeeded = createVariablesAsNeeded;
        this.autoOptimize = autoOptimize;
    }

    /**
     * Returns the constructor's wrapper rather than the source that was passed in; callers use it
     * to register variables before reading, as main does with x.
     */
    @Override
    public OperatorSourceImpl getOperatorSource() {
        return operatorSource;
    }

    /**
     * Both getters return new Vectors, so callers can change the lists without touching the
     * reader's state; the elements themselves are shared.
     */
    public List<Operation> getExpressionOperations() {
        return new Vector<>(operations);
    }

    public List<String> getExpressionPartitioned() {
        return new Vector<>(parts);
    }

    /**
     * Checked MathExceptions from the stages, such as syntax errors from bracket matching, pass
     * through unchanged. Any RuntimeException, for example a NumberFormatException from an
     * unrecognised token or an index error from a malformed list, is printed and wrapped in a
     * MathException.
     */
    @Override
    public OperationGroup readOperation(String expression) throws MathException {
        try {
            List<Integer> positions = getSubStringPositions(expression);
            List<String> subStrings = readSubStrings(expression, positions);
            // The lists are cleared only after tokenizing, so a failure in a later stage leaves
            // parts filled and operations partly filled.
            parts.clear();
            operations.clear();
            parts.addAll(subStrings);
            // Stage order is bracket nesting, token conversion, placeholder insertion, then
            // folding.
            OperationGroup group = integrateOperations(
                    editOperations(convertStringToOperations(readSubLists(subStrings))));
            if (autoOptimize)
                group = group.optimize();
            return group;
        } catch (RuntimeException e) {
            e.printStackTrace();
            throw new MathException("Some Unknown RuntimeException", e);
        }
    }

    /**
     * Works only on the top-level list and needs at least one element, because get(0) on an empty
     * list throws. The inserted null stands for a missing left operand: for "-5", [-, 5] becomes
     * [null, -, 5], and integrateOperands then sets - to (null, 5).
     */
    private List<Object> editOperations(List<Object> operations) {
        if (operations.get(0) instanceof Operand) {
            operations.add(0, null);
        }
        // Walks backwards so that each insertion only shifts elements that have already been
        // visited; any operand whose getType() is 5000 gets a null in front of it.
        for (int i = operations.size() - 1; i >= 0; i--) {
            Object o = operations.get(i);
            if (o instanceof Operand && ((Operand) o).getType() == 5000) {
                operations.add(i, null);
            }
        }

        return operations;
    }

    /**
     * Groups are folded first so that function bodies and operator arguments are already
     * OperationGroups. Functions come next so a call counts as a single operand, then unary signs,
     * then binary operators. The final loop drops comma and placeholder nulls, so comma-separated
     * items end up as siblings in the MyGroup.
     */
    private OperationGroup integrateOperations(List<Object> operations) throws MathException {
        if(operations==null) return null;
        List<Operation> l;

        l = integrateGroups(operations);
        l = integrateFunctions(l);
        l = integrateSigns(l);
        l = integrateOperands(l);

        Iterator<Operation> i = l.iterator();
        while (i.hasNext()) {
            Operation temp = i.next();
            if (temp == null) {
                i.remove();
            }
        }

        return new MyGroup(l);
    }

    /**
     * A Function is only created when a list follows it, and integrateGroups has turned that list
     * into the OperationGroup cast here. Removing i+1 leaves i on the function.
     */
    private List<Operation> integrateFunctions(List<Operation> operations) throws MathException {
        for (int i = 0; i < operations.size(); i++) {
            Object o = operations.get(i);
            if (o instanceof Function) {
                Function temp = (Function) o;
                temp.setOperationGroup((OperationGroup) operations.get(i + 1));
                operations.remove(i + 1);
            }
        }
        return operations;
    }

    /**
     * Each nested list is folded recursively through the full integrateOperations pipeline.
     */
    private List<Operation> integrateGroups(List<Object> operations) throws MathException {
        List<Operation> l = new Vector<>();
        for (Object o : operations) {
            if (o instanceof List) {
                l.add(integrateOperations((List<Object>) o));
            } else {
                l.add((Operation) o);
            }
        }
        return l;
    }

    /**
     * An operand that directly follows another operand becomes a unary operator on the next item.
     * For "2*-3", the list [2, *, -, 3] makes * the pending sign, then - is set to (null, 3),
     * wrapped in a proxy, and 3 is removed, giving [2, *, proxy]. Any non-operand clears the
     * pending sign.
     */
    private List<Operation> integrateSigns(List<Operation> operations) throws MathException {
        Operand o = null, sign = null;
        for (int i = 0; i < operations.size(); i++) {
            o = operations.get(i) instanceof Operand ? (Operand) operations.get(i) : null;
            if (o != null) {
                if (sign == null) {
                    sign = o;
                } else {
                    Operation temp;
                    temp = operations.get(i + 1) instanceof List
                            ? integrateOperations((List<Object>) operations.get(i + 1))
                            : (Operation) operations.get(i + 1);
                    // Three operands in a row, as in "2*--3", fail here with the name and index of
                    // the second one.
                    if (temp instanceof Operand) {
                        throw new SyntaxErrorException(o.getName(), i);
                    }
                    o.set(null, temp);
                    operations.set(i, new OperationProxy(o));
                    operations.remove(i + 1);
                    sign = null;
                }
            } else {
                sign = null;
            }
        }
        return operations;
    }

    /**
     * One throwaway operator is built per factory and sorted, then reversed, so the types that
     * compare highest are folded first. Each pass folds every occurrence of one type from left to
     * right, so "8-3-2" becomes (8-3) and then ((8-3)-2).
     */
    private List<Operation> integrateOperands(List<Operation> operations) throws MathException {
        List<OperatorFactory<Operand>> operatorFactories = new Vector<>(operatorSource.getOperandFactories().values());

        List<Operand> operators = new Vector<>();
        for (OperatorFactory<Operand> f : operatorFactories) {
            operators.add(f.getNewOperator());
        }
        Collections.sort(operators);
        Collections.reverse(operators);

        Operand op;
        Operation a, b;
        for (Operand operator : operators) {
            // Types at or below Operator.COMMA are never folded; the loop stops at the first one
            // because the order is sorted.
            if (operator.getType() <= Operator.COMMA) {
                break;
            }
            for (int i = 0; i < operations.size(); i++) {
                op = operations.get(i) instanceof Operand ? (Operand) operations.get(i) : null;
                if (op != null) {
                    if (operator.getType() == op.getType()) {
                        a = null;
                        b = null;
                        if (i - 1 >= 0) {
                            a = operations.get(i - 1) instanceof List
                                    ? ((List<Operation>) operations.get(i - 1)).get(0)
                                    : operations.get(i - 1);
                        }
                        if (i + 1 < operations.size()) {
                            b = operations.get(i + 1) instanceof List
                                    ? ((List<Operation>) operations.get(i + 1)).get(0)
                                    : operations.get(i + 1);
                        }
                        op.set(a, b);
                        operations.set(i, new OperationProxy(op));
                        // The right neighbour is removed before the left one so that i-1 still
                        // points at the left neighbour.
                        if (b != null) {
                            operations.remove(i + 1);
                        }
                        if (a != null) {
                            operations.remove(i - 1);
                        }
                        // Steps back so that the element after the new proxy is not skipped once
                        // the left neighbour has shifted the proxy down to i-1.
                        i--;
                    }
                }
            }
        }
        return operations;
    }

    private List<Object> convertStringToOperations2(List<? extends Object> operations) throws MathException {
        Vector<Object> op = new Vector<>();
        Object o;

        for (int i = 0; i < operations.size(); i++) {
            if (operations.get(i) instanceof List) {
                op.add(convertStringToOperations((List<Object>) operations.get(i)));
            } else {
                String s = (String) operations.get(i);
                if (parser.isOperand(s)) {
                    if (s.equals(",") || s.equals("\u060c")) {
                        op.add(null);
                    } else {
                        op.add(operatorSource.getOperandFactory(s).getNewOperator());
                    }
                } else if (i + 1 < operations.size() && operations.get(i + 1) instanceof List && !parser.isNumber(s)) {
                    OperatorFactory of = operatorSource.getFunctionFactory(s);
                    if (of == null) {
                        throw new UnknownExpressionArgumentException(s, i);
                    }
                    op.add(of.getNewOperator());
                } else if (parser.isVariable(s)) {
                    Variable v;
                    o = (v = operatorSource.getGlobalVariable(s)) != null ? v
                            : ((v = operatorSource.getLocalVariable(s)) != null ? v : null);
                    if (o == null) {
                        v = new Variable(s);
                        operatorSource.addLocalVariable(v);
                        o = v;
                    }
                    op.add(o);
                } else {
                    op.add(new ConstantNumber(Double.parseDouble(s)));
                }
            }
        }
        return op;
    }

    /**
     * Maps each token to an Operation, recursing into nested lists so that the result keeps the
     * bracket structure. A comma becomes a null separator. An identifier followed by a list is
     * looked up as a function; otherwise it is resolved as a variable. Anything else is parsed as
     * a double.
     */
    private List<Object> convertStringToOperations(List<? extends Object> operations) throws MathException {
        Vector<Object> op = new Vector<>();
        Object o;

        // the first and last entries are null sentinels added by readSubLists
        for (int i = 1; i < operations.size() - 1; i++) {
            o = null;
            if (operations.get(i) instanceof List) {
                op.add(convertStringToOperations((List<Object>) operations.get(i)));
            } else {
                String s = (String) operations.get(i);
                if (parser.isComma(s)) {
                    o = null;
                } else if (parser.isOperand(s)) {
                    o = operatorSource.getOperandFactory(s).getNewOperator();
                } else if (parser.isVariable(s)) {
                    // An unknown function name fails immediately with the token's index in this
                    // list.
                    if (i + 1 < operations.size() && operations.get(i + 1) instanceof List && !parser.isNumber(s)) {
                        OperatorFactory of = operatorSource.getFunctionFactory(s);
                        if (of == null) {
                            throw new UnknownExpressionArgumentException(s, i);
                        }
                        o = of.getNewOperator();
                    } else {
                        Variable v;
                        // Global variables shadow local ones of the same name; a new variable is
                        // added to the source's local variables.
                        o = (v = operatorSource.getGlobalVariable(s)) != null ? v
                                : ((v = operatorSource.getLocalVariable(s)) != null ? v : null);
                        if (o == null) {
                            if (!createVariablesAsNeeded) {
                                throw new UnknownExpressionArgumentException(s, i);
                            }
                            v = new Variable(s);
                            operatorSource.addLocalVariable(v);
                            o = v;
                        }
                    }
                } else {
                    o = new ConstantNumber(Double.parseDouble(s));
                }
                ((List) this.operations).add(o);
                op.add(o);
            }
        }

        return op;
    }

    /**
     * Each adjacent pair of boundaries gives one trimmed token. For "x+10" with boundaries [0, 1,
     * 2, 4], the tokens are "x", "+" and "10".
     */
    private static List<String> readSubStrings(String expression, List<Integer> positions) {
        List<String> ss = new Vector<>();
        String a;
        for (int i = 0; i < positions.size() - 1; i++) {
            a = expression.substring(positions.get(i), positions.get(i + 1)).trim();
            ss.add(a);
        }
        return ss;
    }

    private List<Object> readSubLists2(List<String> elements) throws MathParserException {
        List<Object> l = new Vector<>();

        int numerOfOpenedBarakats = 0;
        boolean insideBarakets = false;
        int firstBarakatIndex = -1;
        int lastBarakatIndex = -1;

        for (int i = 0; i < elements.size(); i++) {
            if (elements.get(i).equals("(")) {
                if (!insideBarakets) {
                    firstBarakatIndex = i;
                }
                numerOfOpenedBarakats++;
                insideBarakets = true;
            } else if (elements.get(i).equals(")")) {
                numerOfOpenedBarakats--;
                if (numerOfOpenedBarakats == 0) {
                    lastBarakatIndex = i;
                    insideBarakets = false;
                    try {
                        List<Object> ss = new Vector<>(
                                readSubLists(new Vector<>(elements.subList(firstBarakatIndex + 1, lastBarakatIndex)))
                        );
                        l.add(ss);
                        firstBarakatIndex = -1;
                        lastBarakatIndex = -1;
                    } catch (SyntaxErrorException e) {
                        e.printStackTrace();
                        throw new SyntaxErrorException("Baraks not closed at: " + e.getNumber(), e.getNumber() + firstBarakatIndex + 1);
                    }
                }
            } else {
                if (!insideBarakets) {
                    l.add(elements.get(i));
                }
            }
        }
        if (numerOfOpenedBarakats != 0)
        {
            throw new SyntaxErrorException("Baraks\tnot\tclosed at: " + firstBarakatIndex, firstBarakatIndex);
        }

        return l;
    }

    /**
     * Top-level tokens are copied as they are, while every outermost bracketed run is replaced by
     * a recursively built sublist. The result and every sublist start and end with null sentinels.
     */
    private List<Object> readSubLists(List<String> elements) throws MathParserException {
        List<Object> l = new Vector<>();
        l.add(null);

        int numerOfOpenedBarakats = 0;
        String openBarakat = " ";
        boolean insideBarakets = false;
        int firstBarakatIndex = -1;
        int lastBarakatIndex = -1;

        for (int i = 0; i < elements.size(); i++) {
            String element = elements.get(i);
            // Tabs and other non-space whitespace form their own tokens, which trim down to blanks
            // and are dropped here.
            if (element.trim().equals("")) {
                continue;
            }
            // The first opening bracket at depth zero sets which kind of bracket is being matched.
            // Opening brackets of another kind inside it do not change the depth and are passed on
            // within the sublist range.
            if (parser.isOpenParenthesis(element)) {
                if (numerOfOpenedBarakats == 0) {
                    openBarakat = element;
                }
            }
            if (parser.isOpenParenthesis(element) && openBarakat.equals(element)) {
                if (!insideBarakets) {
                    firstBarakatIndex = i;
                }
                numerOfOpenedBarakats++;
                insideBarakets = true;
            } else if (parser.isCloseParenthesis(element)) {
                // A closing bracket outside any group is an error, with i as the index in this
                // list.
                if (!insideBarakets) {
                    throw new SyntaxErrorException("Baraks not opened at: " + i, i);
                }
                // Closing brackets that do not pair with openBarakat are ignored here and stay
                // inside the sublist range. In "{(1)}", only "}" closes the outer group, and "(1)"
                // is nested in the recursive call.
                if (parser.isParenthesis(openBarakat, element)) {
                    numerOfOpenedBarakats--;
                    if (numerOfOpenedBarakats == 0) {
                        lastBarakatIndex = i;
                        insideBarakets = false;
                        try {
                            List<Object> ss = new Vector<>(
                                    readSubLists(new Vector<>(elements.subList(firstBarakatIndex + 1, lastBarakatIndex)))
                            );
                            l.add(ss);
                            firstBarakatIndex = -1;
                            lastBarakatIndex = -1;
                        } catch (SyntaxErrorException e) {
                            e.printStackTrace();
                            // Shifts the inner error index by firstBarakatIndex + 1 so that it
                            // counts from the start of this level's list.
                            throw new SyntaxErrorException("Baraks not closed at: " + e.getNumber(), e.getNumber() + firstBarakatIndex + 1);
                        }
                    }
                }
            } else {
                if (!insideBarakets) {
                    l.add(element);
                }
            }
        }
        if (numerOfOpenedBarakats != 0)
        {
            // Unbalanced brackets are reported at the index of the group's opening bracket.
            throw new SyntaxErrorException("Baraks\tnot\tclosed at: " + firstBarakatIndex, firstBarakatIndex);
        }
        l.add(null);
        return l;
    }

    /**
     * A boundary is placed before every operand, comma or bracket, before the first non-space
     * character, and before a number or name run that follows one of those. Spaces are skipped
     * without updating last, and a run of digits or letters stays in one piece. For "x+10", the
     * boundaries are 0, 1 and 2, followed by the length 4.
     */
    private List<Integer> getSubStringPositions(String expression) {
        Vector<Integer> positions = new Vector<>();
        char s, last;
        last = 0;
        for (int i = 0; i < expression.length(); i++) {
            s = expression.charAt(i);
            if (s == ' ') {
                continue;
            }

            if (parser.isNumber(s)) {
                if (parser.isOperand(last) || parser.isComma(last) || parser.isOpenParenthesis(last)
                        || parser.isCloseParenthesis(last) || last == Character.MIN_VALUE) {
                    positions.add(i);
                }
            } else if (parser.isOperand(s) || parser.isComma(s) || parser.isOpenParenthesis(s)
                    || parser.isCloseParenthesis(s) || last == Character.MIN_VALUE) {
                // two-character comparison operators stay in one piece
                if (last == '<' && s == '=' || last == '<' && s == '>' || last == '>' && s == '='
                        || last == '=' && s == '=') {
                } else {
                    positions.add(i);
                }
            } else {
                // A name character only starts a token after a delimiter, so "x1" stays one token.
                if (parser.isOperand(last) || parser.isComma(last) || parser.isOpenParenthesis(last)
                        || parser.isCloseParenthesis(last) || last == Character.MIN_VALUE) {
                    positions.add(i);
                }
            }

            last = s;
        }
        // The end position closes the final token for readSubStrings.
        positions.add(expression.length());
        return positions;
    }

    /**
     * Demonstration: x is registered up front, while y and z are created as needed during the
     * read.
     */
    public static void main(String[] args) throws Exception {
        DravolixExpressionReader p = new DravolixExpressionReader(null, new DynamicOperatorSourceWrapper(OperatorFactoryDB.getInstance()));
        p.getOperatorSource().addLocalVariable(new Variable("x"));

        OperationGroup o = p.readOperation("x=10,y=20,if(x+y==30,(z=y+5,y=x,x=z), 0), x");
        System.out.println(o.result());
        for (Operation op : o.getOperations()) {
            System.out.println(op + "\t" + op.result());
        }
        System.out.println(o);
        System.out.println("Result: " + o.result());

        o = p.readOperation("If {\t{-5<={3}} , abs(10) \u060c x\t}");
        System.out.println(o);
        o = o.optimize();
        System.out.println(o);
        System.out.println("result: " + o.result());
    }
}
