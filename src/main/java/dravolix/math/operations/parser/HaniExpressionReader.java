/*
 * Turns an infix expression string into an OperationGroup tree. readOperation wraps the text in
 * parentheses, splits it into tokens by character class, then walks them with a shared iterator
 * and current token that parseGroup, parseOperand, readTerm and getVarOrFunction each advance.
 * Binary operators combine by comparing factory types, higher types binding tighter; groups split
 * on commas; names become function calls or variables.
 */
package dravolix.math.operations.parser;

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
import dravolix.math.operations.parser.exceptions.UnknownExpressionArgumentException;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class HaniExpressionReader extends ExpressionReader {

    /**
     * Token cursor shared by all parse methods: scanner holds the tokens still ahead and current
     * the token being examined.
     */
    Iterator<String> scanner;
    String current;
    /**
     * Operand factories in their natural order; for OperatorFactoryImpl that is by type, then
     * name, so equal types sit together, which getNextPowerLevel relies on.
     */
    List<OperatorFactory<Operand>> sortedFactories;
    OperationsParser parser;
    OperatorSourceWrapper operatorSource;
    boolean createVariablesAsNeeded = true;
    boolean autoOptimize = true;
    List<Operation> operations = new Vector<Operation>();
    List<String> parts = new Vector<String>();

    /**
     * A null parser or source falls back to MyParser and the OperatorFactoryDB instance; the
     * source is wrapped before its operand factories are copied and sorted.
     */
    public HaniExpressionReader(OperationsParser parser, OperatorSource source, boolean createVariablesAsNeeded, boolean autoOptimize) {
        this.parser = parser == null ? new MyParser() : parser;
        if (source == null) {
            source = OperatorFactoryDB.getInstance();
        }
        operatorSource = new OperatorSourceWrapper(source);
        this.createVariablesAsNeeded = createVariablesAsNeeded;
        this.autoOptimize = autoOptimize;
        sortedFactories = new Vector<OperatorFactory<Operand>>(operatorSource.getOperandFactories().values());
        Collections.sort(sortedFactories);
    }

    public HaniExpressionReader() {
        this(null, null, true, true);
    }

    /**
     * Skips empty tokens recursively; once no tokens remain, current keeps the last token rather
     * than becoming null.
     */
    private void moveCurrentNode() {
        if (scanner.hasNext()) {
            current = scanner.next();
        }
        if (current.length() == 0 & scanner.hasNext()) {
            moveCurrentNode();
        }
    }

    public OperationGroup readOperation(String expression) throws MathException {
        expression = "(" + expression + ")"; // the whole expression is read as one group, its last part too
        List<Integer> positions = getSubStringPositions(expression);
        List<String> list = readSubStrings(expression, positions);
        scanner = list.iterator();
        current = scanner.next();
        OperationGroup group = parseGroup();
        if (autoOptimize) {
            group = group.optimize();
        }
        return group;
    }

    public OperatorSource getOperatorSource() {
        return operatorSource;
    }

    OperationGroup parseGroup() throws MathException {
        MyGroup group = new MyGroup();
        // The opening token is kept so the loop can ask the parser whether current closes it; that
        // closing token stays current for readTerm to step past.
        boolean parentheses = parser.isOpenParenthesis(current);
        String start = current;
        if (parentheses) {
            moveCurrentNode();
        }
        while (true) {
            if (parser
                    .isParenthesis(start, current)) {
                break;
            }
            Operation op = parseOperands();
            // A null operation, from a token readTerm cannot classify, is left out of the group.
            if (op != null) {
                group.addOperation(op);
            }
            if (parser.isComma(current)) {
                moveCurrentNode(); // the comma ends the operation at every level: the group reads past it
            }
            // Also stops when the tokens run out, so a group with no closing token still ends.
            if (!scanner.hasNext()) {
                break;
            }
        }
        return group;
    }

    /**
     * gets an object who can be a group or an operation
     * (or as a last option a number)
     */
    Operation parseOperands() throws MathException {
        // Starts at level 0, so operators of any positive type can combine terms.
        return parseOperand(sortedFactories, 1, 0);
    }

    /**
     * Returns the index of the first factory after i whose type differs from the one at i, or the
     * list size; with types [1,1,2] and i=0 it returns 2.
     */
    private int getNextPowerLevel(List<OperatorFactory<Operand>> factories, int i) {
        int type = factories.get(i).getType();
        while ((i < factories.size()) && type == factories.get(i).getType()) {
            i++;
        }
        return i;
    }

    /**
     * creates the tree hierarchy of parts
     * for each sybling.
     */
    Operation parseOperand(List<OperatorFactory<Operand>> factories, int i, int curType) throws MathException {
        Operand myOperand = null;
        if (i < factories.size()) {
            // Recurses through the type levels until the index passes the end of the list, where
            // readTerm supplies the left term.
            Operation firstObj = parseOperand(factories, getNextPowerLevel(factories, i), curType);
            if (current.length() != 0) {
                while (parser.isOperand(current) && !parser.isComma(current)) {
                    String op = current;
                    int newType = operatorSource.getOperandFactory(op).getType();
                    // An operator joins here only if its type exceeds curType, and its right side
                    // is parsed at its own type, so that side absorbs only operators of strictly
                    // higher type; with * typed above +, a+b*c makes b*c the right side of +.
                    if (newType > curType) {
                        myOperand = operatorSource.getOperandFactory(op)
                                .getNewOperator();
                        moveCurrentNode();

                        Operation secondObj = parseOperand(factories, 0, newType);
                        myOperand.set(firstObj, secondObj);
                        firstObj = myOperand; // the operators that follow at this level are read left to right
                    } else {
                        // An operator of equal or lower type stays current for an outer level.
                        break;
                    }
                }
            }
            return firstObj;
        } else {
            return readTerm();
        }
    }

    Operation getVarOrFunction() throws MathException {
        String name = current;

        // Looks one token ahead: an open parenthesis after the name marks a function call.
        moveCurrentNode();
        if (parser.isOpenParenthesis(current)) {
            // function
            OperatorFactory<Function> factory = operatorSource.getFunctionFactory(name);
            if (factory == null) {
                throw new UnknownExpressionArgumentException(name, 0);
            }
            Function function = factory.getNewOperator();
            OperationGroup arguments = (OperationGroup) readTerm(); // this method also increments current node.
            function.setOperationGroup(arguments);
            return function;
        }
        // Globals win over locals of the same name; an unknown name becomes a new local when
        // createVariablesAsNeeded is set, otherwise it throws UnknownExpressionArgumentException.
        Variable var = operatorSource.getGlobalVariable(name);
        if (var == null) {
            var = operatorSource.getLocalVariable(name);
        }
        if (var == null && createVariablesAsNeeded) {
            operatorSource.addLocalVariable(new Variable(name));
            var = operatorSource.getLocalVariable(name);
        }

        if (var == null) {
            throw new UnknownExpressionArgumentException(name, 0);
        }
        return var;
    }

    Operation readTerm() throws MathException {

        Operation obj = null;
        if (parser.isOpenParenthesis(current)) {
            // a group
            obj = parseGroup();
        } else {
            if (parser.isOperand(current)) {
                // an operation
                Operand operation = operatorSource.getOperandFactory(current).getNewOperator();
                moveCurrentNode();
                Operation o = readTerm();
                operation.setNext(o);
                return operation;
            } else {
                if (parser.isVariable(current)) {
                    // already moves the current node past the variable or function
                    return getVarOrFunction();
                } else {
                    // A token matching none of the cases leaves obj null but is still skipped
                    // below.
                    if (parser.isNumber(current)) {
                        obj = new ConstantNumber(Double.parseDouble(current));
                    }
                }
            }
        }
        // Steps past the number, or past the closing parenthesis that parseGroup left current.
        moveCurrentNode();
        return obj;
    }

    /**
     * Records where each token starts, ignoring spaces, which do not update last. Operators,
     * commas and parentheses start a token except the second character of <=, <>, >= and ==; other
     * characters start one only after those or at the start, so runs of digits and letters stay
     * together. For "(12+x)", with + as an operator, the positions are 0,1,3,4,5, then 6.
     */
    private List<Integer> getSubStringPositions(String expression) {

        List<Integer> list = new Vector<Integer>();
        char last = 0;

        for (int i = 0; i < expression.length(); i++) {
            char current = expression.charAt(i);
            if (current != ' ') {
                if (parser.isNumber(current)) {
                    if (parser.isOperand(last)
                            || parser.isComma(last)
                            || parser.isOpenParenthesis(last)
                            || parser
                            .isCloseParenthesis(last)
                            || last == 0) {
                        list.add(i);
                    }
                } else {
                    if (parser.isOperand(current)
                            || parser.isComma(current)
                            || parser
                            .isOpenParenthesis(current)
                            || parser
                            .isCloseParenthesis(current)
                            || last == 0) {
                        if (last == '<' && current == '=' || last == '<'
                                && current == '>' || last == '>'
                                && current == '=' || last == '='
                                && current == '=') {
                            // two-character comparison operators stay in one part
                        } else {
                            list.add(i);
                        }
                    } else {
                        if (parser.isOperand(last)
                                || parser.isComma(last)
                                || parser
                                .isOpenParenthesis(last)
                                || parser
                                .isCloseParenthesis(last)
                                || last == 0) {
                            list.add(i);
                        }
                    }
                }
                last = current;
            }
        }
        // The final position closes the last token.
        list.add(expression.length());

        return list;
    }

    /**
     * Cuts and trims the text between neighbouring positions, so n positions give n-1 tokens.
     */
    private static List<String> readSubStrings(String expression,
                                               List<Integer> positions) {
        Vector<String> list = new Vector<String>();
        for (int i = 0; i < positions.size() - 1; i++) {
            String substring = expression.substring(
                    positions.get(i),
                    positions.get(i + 1)).trim();
            list.add(substring);
        }
        return list;
    }


    /**
     * Parses a sample call with optimization off and prints the tree and its value; 8/8/8/8 is
     * read left to right as ((8/8)/8)/8.
     */
    public static void main(String[] args) throws Exception {
        String expression = "max(8/8/8/8,8-8-8)";
        System.out.println(expression);
        Operation o = new HaniExpressionReader(null, new DynamicOperatorSourceWrapper(OperatorFactoryDB.getInstance()), true, false).readOperation(expression);
        System.out.println(o);

        System.out.println(o.result());
    }
}
