/*
 * runs each class that has a main the way a user would, catching what it prints through output,
 * which swaps System.out for a buffer and puts it back afterwards. Typed input is given by
 * replacing System.in, and the program that shows a dialog runs on its own thread so the test
 * thread can find, read and close that dialog.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dravolix.math.operations.dataBase.OperatorFactoryDB;
import dravolix.math.operations.parser.DravolixExpressionReader;
import dravolix.math.operations.parser.HaniExpressionReader;
import dravolix.math.operations.parser.SmartExpressionReader;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import org.junit.jupiter.api.Test;

/** the programs with a main, run as a user starts them */
class ProgramsTest {

    /**
     * lets a lambda that throws checked exceptions, as each main here may, be handed to output.
     */
    interface Program {
        void run() throws Exception;
    }

    static String output(Program program) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            program.run();
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    void speedTestReadsTheTypedExpression() throws Exception {
        InputStream in = System.in;
        // the trailing newline ends the one line the program reads as its expression.
        System.setIn(new ByteArrayInputStream("Abs(50*90-1400^2+74+Max(40,20))\n".getBytes()));
        try {
            String out = output(() -> test.main(new String[0]));
            // ten lines are expected that start with two numbers, each followed by two tabs, and
            // then any text.
            assertEquals(10, out.lines().filter(line -> line.matches("\\d+\t\t\\d+\t\t.*")).count());
            assertTrue(out.contains("Test Finieshed"));
        } finally {
            System.setIn(in);
        }
    }

    @Test
    void operatorFactoryDBListsItsOperatorsAndShowsItsDialog() throws Exception {
        Thread main = new Thread(() -> OperatorFactoryDB.main(new String[0]));
        String out = output(() -> {
            main.start();
            JDialog dialog = null;
            // polls every 100 ms for a showing dialog; the isAlive check ends the wait if main
            // finishes first.
            while (dialog == null && main.isAlive()) {
                Thread.sleep(100);
                dialog = (JDialog) Arrays.stream(Window.getWindows())
                        .filter(w -> w instanceof JDialog && w.isShowing()).findFirst().orElse(null);
            }
            // the first component of the dialog's content pane is expected to be the option pane
            // that holds the message.
            JOptionPane pane = (JOptionPane) dialog.getContentPane().getComponent(0);
            assertEquals("Jane Example\tMath Parser\t3.5", pane.getMessage());
            // the dialog is closed before join, which waits at most 5 seconds for main to end.
            dialog.dispose();
            main.join(5000);
        });
        // lines of only lowercase letters and digits are taken as operator names; they must
        // already be in sorted order and include every name listed.
        List<String> names = out.lines().filter(line -> line.matches("[a-z0-9]+")).collect(Collectors.toList());
        assertEquals(names.stream().sorted().collect(Collectors.toList()), names);
        assertTrue(names.containsAll(List.of("abs", "add", "cbrt", "ceil", "cos", "degree", "exp", "factorial", "floor",
                "for", "frames", "if", "log", "max", "min", "radian", "random", "rint", "signum", "sin", "sqrt", "tan", "while")), out);
        // each operator symbol must appear on a line of its own.
        for (String symbol : new String[] {"+", "-", "*", "/", "%", "^", ",", "==", "<>", "&", "|", "!"})
            assertTrue(out.lines().anyMatch(symbol::equals), symbol);
    }

    @Test
    void readerDemosPrintTheirResults() throws Exception {
        assertTrue(output(() -> HaniExpressionReader.main(new String[0])).contains("0.015625"));
        String out = output(() -> DravolixExpressionReader.main(new String[0]));
        assertTrue(out.contains("Result: 25.0") && out.contains("result: 10.0"), out);
        out = output(() -> SmartExpressionReader.main(new String[0]));
        assertTrue(out.contains("-24.0") && out.contains("970.0") && out.contains("100.0"), out);
    }
}
