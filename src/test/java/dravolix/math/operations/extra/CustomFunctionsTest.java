/*
 * defines functions from expressions with CustomFunctionFactory and evaluates them, mostly through
 * the default reader, which the tests expect to know a function as soon as its factory is built.
 * The cases are recursion, constants in the expression, serialization, binding of arguments,
 * errors in arguments, self-referring variables, endless recursion and functions defined at run
 * time by the dynamic reader.
 */
package dravolix.math.operations.extra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dravolix.math.operations.ConstantNumber;
import dravolix.math.operations.Function;
import dravolix.math.operations.MathException;
import dravolix.math.operations.MathLogicException;
import dravolix.math.operations.MyGroup;
import dravolix.math.operations.Operation;
import dravolix.math.operations.OperatorArgumentMissingException;
import dravolix.math.operations.Variable;
import dravolix.math.operations.dataBase.OperatorFactoryDB;
import dravolix.math.operations.dataBase.OperatorSourceWrapper;
import dravolix.math.operations.parser.ExpressionReader;
import dravolix.math.operations.parser.OperationReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.List;
import org.junit.jupiter.api.Test;

class CustomFunctionsTest {

    static double eval(OperationReader reader, String expression) throws MathException {
        return reader.readOperation(expression).result();
    }

    @Test
    void customFunctionEvaluatesInTheDefaultReader() throws MathException {
        CustomFunctionFactory hyp = new CustomFunctionFactory("Hyp", "hypotenuse", "Sqrt(a^2+b^2)");
        // Hyp(3,4) is Sqrt(9+16) = 5, plus 1 gives 6; the two names a and b make the default
        // argument count 2.
        assertEquals(6, eval(ExpressionReader.getInstance(), "Hyp(3,4)+1"));
        assertEquals(2, hyp.getDefaultArgumentCount());
    }

    @Test
    void recursiveFunctionGetsItsOwnVariablesOnEachCall() throws MathException {
        // each recursive call must keep its own x for Fix(5) to come out as 5*4*3*2*1 = 120.
        new CustomFunctionFactory("Fix", "factorial", "if(x<=1,1,x*fix(x-1))");
        assertEquals(120, eval(ExpressionReader.getInstance(), "Fix(5)"));
    }

    @Test
    void constantInTheModelIsKeptOnEachCall() throws MathException {
        // PI must stay the constant and not take the argument, so Circ(2) is 2π.
        new CustomFunctionFactory("Circ", "circle", "r*PI");
        assertEquals(2 * Math.PI, eval(ExpressionReader.getInstance(), "Circ(2)"), 1e-12);
    }

    @Test
    void factoryWrittenAndReadBackKeepsItsExpression() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // the factory goes through Java serialization and back, and the copy must still hold its
        // expression, count two arguments and give 5 for 3 and 4.
        new ObjectOutputStream(bytes).writeObject(new CustomFunctionFactory("Hyp2", "hypotenuse", "Sqrt(a^2+b^2)"));
        CustomFunctionFactory factory = (CustomFunctionFactory) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("Sqrt(a^2+b^2)", factory.getExpression());
        assertEquals(2, factory.getDefaultArgumentCount());
        Function hyp = factory.getNewOperator();
        hyp.setOperationGroup(new MyGroup(List.of(new ConstantNumber(3), new ConstantNumber(4))));
        assertEquals(5, hyp.result());
    }

    @Test
    void argumentsSetBeforeTheFirstEvaluationAreBound() throws MathException {
        CustomFunctionFactory.CustomFunction hyp = (CustomFunctionFactory.CustomFunction)
                new CustomFunctionFactory("Hyp3", "hypotenuse", "Sqrt(a^2+b^2)").getNewOperator();
        // arguments set by index, in reverse order and before any result call, must still land on
        // a and b.
        hyp.setOperation(1, new ConstantNumber(4));
        hyp.setOperation(0, new ConstantNumber(3));
        assertEquals(5, hyp.result());
    }

    @Test
    void errorInAnArgumentIsThrownNotTakenForZero() {
        new CustomFunctionFactory("Hyp4", "hypotenuse", "Sqrt(a^2+b^2)");
        // Max(1) lacks an argument, and that error must reach the caller rather than count as 0,
        // which would give Sqrt(0+16) = 4.
        assertThrows(OperatorArgumentMissingException.class, () -> eval(ExpressionReader.getInstance(), "Hyp4(Max(1),4)"));
    }

    @Test
    void variableThatRefersToItselfIsCopiedOnce() throws Exception {
        OperationReader reader = ExpressionReader.getInstance();
        Operation increment = reader.readOperation("v+1");
        Variable v = reader.getOperatorSource().getLocalVariable("v");
        // v is set to v+1 and so refers to itself; the clone made against a fresh wrapper must
        // report a logic error.
        v.setOperation(increment);
        Variable copy = v.clone(new OperatorSourceWrapper(OperatorFactoryDB.getInstance()));
        assertThrows(MathLogicException.class, copy::result);
    }

    @Test
    void endlessRecursionIsALogicError() {
        new CustomFunctionFactory("Endless", "never stops", "endless(x+1)");
        // endless(x+1) keeps calling itself, and the test expects that to end in a logic error.
        assertThrows(MathLogicException.class, () -> eval(ExpressionReader.getInstance(), "Endless(1)"));
    }

    @Test
    void dynamicFunctionIsZeroUntilDefined() throws MathException {
        ExpressionReader reader = DynamicExpressionReader.getInstance();
        // an unknown name such as g is read as a function that yields 0; f(x)=x^2+1 then defines
        // f, so f(3) = 10.
        assertEquals(0, eval(reader, "g(2)"));
        eval(reader, "f(x)=x^2+1");
        assertEquals(10, eval(reader, "f(3)"));
    }
}
