/*
 * evaluates the loop, factorial and window functions through the default reader, where eval reads
 * an expression and returns its result.
 */
package dravolix.math.operations.dataBase;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dravolix.math.operations.MathException;
import dravolix.math.operations.Operation;
import dravolix.math.operations.OperatorArgumentMissingException;
import dravolix.math.operations.parser.ExpressionReader;

import java.awt.Frame;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import org.junit.jupiter.api.Test;

class LoopAndWindowFunctionsTest {

    static double eval(String expression) throws MathException {
        return ExpressionReader.getInstance().readOperation(expression).result();
    }

    @Test
    void forLoopRunsTheOperationForEachValue() throws MathException {
        // For(i,0,5,1,i) gives 4, the body's value for the last i, so i runs from 0 to 4; with
        // s=s+i it adds 1+2+3 into s, and the trailing s gives 6.
        assertEquals(4, eval("For(i,0,5,1,i)"));
        assertEquals(6, eval("s=0, For(i,1,4,1,s=s+i), s"));
    }

    @Test
    void forLoopNeedsAVariableFirst() throws MathException {
        Operation loop = ExpressionReader.getInstance().readOperation("For(3,0,5,1,1)");
        // a constant where the loop variable belongs still reads, but evaluating throws the
        // missing-argument error.
        assertThrows(OperatorArgumentMissingException.class, loop::result);
    }

    @Test
    void factorialPastTheLongRangeIsADouble() throws MathException {
        // 21! is past the long range yet exact as a double; 100000! overflows to infinity.
        assertEquals(51090942171709440000.0, eval("Factorial(21)"));
        assertEquals(Double.POSITIVE_INFINITY, eval("Factorial(100000)"));
    }

    @Test
    void framesOpensTheGivenNumberOfWindows() throws MathException {
        // Frames(2) returns 2 and is expected to show two frames titled 0.0 and 1.0, which are
        // closed afterwards.
        assertEquals(2, eval("Frames(2)"));
        List<Frame> frames = Arrays.stream(Frame.getFrames())
                .filter(f -> f.isShowing() && f.getTitle().matches("[01]\\.0")).collect(Collectors.toList());
        assertEquals(2, frames.size());
        frames.forEach(Frame::dispose);
    }
}
