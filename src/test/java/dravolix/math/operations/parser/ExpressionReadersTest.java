/*
 * checks the parsers: assertArithmetic runs one set of expressions through any OperationReader,
 * and the other tests cover what each reader reads on its own, whether errors come at reading or
 * at evaluation, and which source keeps variables.
 */
package dravolix.math.operations.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dravolix.math.operations.MathException;
import dravolix.math.operations.Operation;
import dravolix.math.operations.OperatorArgumentMissingException;
import dravolix.math.operations.dataBase.OperatorFactoryDB;
import dravolix.math.operations.extra.DynamicExpressionReader;
import dravolix.math.operations.parser.exceptions.SyntaxErrorException;
import dravolix.math.operations.parser.exceptions.UnknownExpressionArgumentException;
import org.junit.jupiter.api.Test;

class ExpressionReadersTest {

    static double eval(OperationReader reader, String expression) throws MathException {
        return reader.readOperation(expression).result();
    }

    /** precedence, associativity, logic, functions, variables and constants */
    static void assertArithmetic(OperationReader reader) throws MathException {
        // 2+3*4 = 14 shows * binds tighter than +; 10-2-3 = 5 and 8/4/2 = 1 show left-to-right
        // order.
        assertEquals(14, eval(reader, "2+3*4"));
        assertEquals(5, eval(reader, "10-2-3"));
        assertEquals(1, eval(reader, "8/4/2"));
        // 64 means (2^3)^2, so ^ is read left to right too; from the right it would be 2^9 = 512.
        assertEquals(64, eval(reader, "2^3^2"));
        assertEquals(3, eval(reader, "7%4"));
        // comparisons and logic give 1 for true and 0 for false: 1<2 is 1, negated to 0.
        assertEquals(0, eval(reader, "!(1<2)"));
        assertEquals(1, eval(reader, "3<>4"));
        assertEquals(1, eval(reader, "1<2 & 2<3"));
        assertEquals(124, eval(reader, "Sqrt(16)+Factorial(5)"));
        // x=3 assigns inside the group, whose result is its last part, 3*PI.
        assertEquals(3 * Math.PI, eval(reader, "x=3, x*PI"), 1e-12);
        // a minus right after an operator or comma is a sign: (2*-3)+4 = -2, and 1,-2 gives its
        // last value, -2.
        assertEquals(-2, eval(reader, "2*-3+4"));
        assertEquals(1, eval(reader, "Max(1,-2)"));
        assertEquals(-2, eval(reader, "1,-2"));
    }

    @Test
    void defaultReaderEvaluates() throws MathException {
        assertArithmetic(ExpressionReader.getInstance());
    }

    @Test
    void functionMissingAnArgumentReadsButDoesNotEvaluate() throws MathException {
        // reading succeeds; only evaluation finds that Max has a single argument.
        Operation max = ExpressionReader.getInstance().readOperation("Max(1)");
        assertThrows(OperatorArgumentMissingException.class, max::result);
        // a trailing & with no right side fails the same way in this reader.
        assertThrows(OperatorArgumentMissingException.class, () -> eval(new DravolixExpressionReader(), "1&"));
    }

    @Test
    void defaultReaderReadsTheWholeExpressionAsOneGroup() throws MathException {
        OperationReader reader = ExpressionReader.getInstance();
        assertEquals(3, eval(reader, "1,2,3"));
        assertEquals(3, eval(reader, "a=3,b=4,a"));
        assertEquals(9, eval(reader, "(1+2)*3"));
        assertEquals(10, eval(reader, "If(1<2,10,20)"));
        // an unassigned x reads as a variable and evaluates to 0.
        assertEquals(0, eval(reader, "x"));
    }

    @Test
    void defaultReaderReadsLongOperatorChainsLeftToRight() throws MathException {
        OperationReader reader = ExpressionReader.getInstance();
        // the sums give 78 and -9, 2*3*...*11 = 39916800, and the mixed chain runs
        // 2+12-30+7-4+9-1+2-3 = -6.
        assertEquals(78, eval(reader, "1+2+3+4+5+6+7+8+9+10+11+12"));
        assertEquals(39916800, eval(reader, "2*3*4*5*6*7*8*9*10*11"));
        assertEquals(-9, eval(reader, "1-1-1-1-1-1-1-1-1-1-1"));
        assertEquals(-6, eval(reader, "2+3*4-5*6+7-8/2+9*1-1+2-3"));
        OperationReader dynamic = DynamicExpressionReader.getInstance();
        // a chain of ten additions inside a defined function body still evaluates, so k(0) = 10.
        eval(dynamic, "k(x)=x+1+1+1+1+1+1+1+1+1+1");
        assertEquals(10, eval(dynamic, "k(0)"));
    }

    @Test
    void smartReaderSplitsAtBracketsAndKeepsEqualityWhole() throws MathException {
        SmartExpressionReader reader = new SmartExpressionReader();
        // square and curly brackets group as round ones do, so [1+2]*{3} = 9.
        assertEquals(6, eval(reader, "Max(2,3)*2"));
        assertEquals(10, eval(reader, "If(1<2,10,20)"));
        assertEquals(1, eval(reader, "3==3"));
        assertEquals(3, eval(reader, "(1+2)"));
        assertEquals(9, eval(reader, "[1+2]*{3}"));
        assertEquals(-2, eval(reader, "2*-3+4"));
    }

    @Test
    void dravolixReaderEvaluates() throws MathException {
        DravolixExpressionReader reader = new DravolixExpressionReader();
        assertArithmetic(reader);
        // braces nest and abs is taken in lower case; -5<=3 holds, so the result is abs(10) = 10.
        assertEquals(10, eval(reader, "If {{-5<={3}} , abs(10) \u060c x}"));
        assertEquals(3, eval(reader, "a=3,b=4,a"));
    }

    @Test
    void readersRejectOpenBracketAndUnknownFunction() {
        for (OperationReader reader : new OperationReader[] {new DravolixExpressionReader(), new SmartExpressionReader()}) {
            // both faults throw during reading, before any result is asked for.
            assertThrows(SyntaxErrorException.class, () -> reader.readOperation("(1+2"));
            assertThrows(UnknownExpressionArgumentException.class, () -> reader.readOperation("foo(1)"));
        }
        assertThrows(UnknownExpressionArgumentException.class, () -> ExpressionReader.getInstance().readOperation("foo(1)"));
    }

    @Test
    void readerThatCreatesNoVariablesRejectsAnUnknownName() {
        // with these constructor arguments the reader does not make y a variable, so y+1 is
        // rejected.
        HaniExpressionReader reader = new HaniExpressionReader(null, null, false, true);
        assertThrows(UnknownExpressionArgumentException.class, () -> reader.readOperation("y+1"));
    }

    @Test
    void variablesStayInTheReaderThatMadeThem() throws MathException {
        OperationReader reader = ExpressionReader.getInstance();
        eval(reader, "zz=5");
        // zz lives only in this reader's source: neither OperatorFactoryDB.getInstance() nor the
        // source from a second getInstance call holds it.
        assertEquals(5, reader.getOperatorSource().getLocalVariable("zz").result());
        assertNull(OperatorFactoryDB.getInstance().getLocalVariable("zz"));
        assertNull(ExpressionReader.getInstance().getOperatorSource().getLocalVariable("zz"));
    }
}
