/*
 * the backup reader must read a minus after * as a sign, giving (2*-3)+4 = -2.
 */
package dravolix.math.operations.parser.backup;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dravolix.math.operations.MathException;
import org.junit.jupiter.api.Test;

class BackupReadersTest {

    @Test
    void dravolixReaderReadsABinaryOperatorAfterASign() throws MathException {
        assertEquals(-2, new DravolixExpressionReader().readOperation("2*-3+4").result());
    }
}
