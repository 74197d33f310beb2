package dravolix.math.operations.extra;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dravolix.math.operations.MathException;
import dravolix.math.operations.MathLogicException;
import dravolix.math.operations.parser.ExpressionReader;
import dravolix.math.operations.parser.OperationReader;
import org.junit.jupiter.api.Test;

class CustomFunctionsTest {

    static double eval(OperationReader reader, String expression) throws MathException {
        return reader.readOperation(expression).result();
    }

    @Test
    void customFunctionEvaluatesInTheDefaultReader() throws MathException {
        CustomFunctionFactory hyp = new CustomFunctionFactory("Hyp", "hypotenuse", "Sqrt(a^2+b^2)");
        assertEquals(6, eval(ExpressionReader.getInstance(), "Hyp(3,4)+1"));
        assertEquals(2, hyp.getDefaultArgumentCount());
    }

    @Test
    void recursiveFunctionGetsItsOwnVariablesOnEachCall() throws MathException {
        new CustomFunctionFactory("Fix", "factorial", "if(x<=1,1,x*fix(x-1))");
        assertEquals(120, eval(ExpressionReader.getInstance(), "Fix(5)"));
    }

    @Test
    void endlessRecursionIsALogicError() {
        new CustomFunctionFactory("Endless", "never stops", "endless(x+1)");
        assertThrows(MathLogicException.class, () -> eval(ExpressionReader.getInstance(), "Endless(1)"));
    }

    @Test
    void dynamicFunctionIsZeroUntilDefined() throws MathException {
        ExpressionReader reader = DynamicExpressionReader.getInstance();
        assertEquals(0, eval(reader, "g(2)"));
        eval(reader, "f(x)=x^2+1");
        assertEquals(10, eval(reader, "f(3)"));
    }
}
