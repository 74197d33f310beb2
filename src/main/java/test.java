/*
 * Benchmarks two expression readers on one expression typed by the user, parsing it 10000 times
 * with each reader in each of 10 rounds. Each round prints both elapsed times in milliseconds and
 * their ratio, where a ratio below 1 means the Dravolix reader was faster.
 */
import dravolix.math.operations.MathException;
import dravolix.math.operations.dataBase.OperatorFactoryDB;
import dravolix.math.operations.parser.HaniExpressionReader;
import dravolix.math.operations.parser.DravolixExpressionReader;
import dravolix.math.operations.parser.OperationReader;

import java.util.Scanner;

public class test {

	public static void main(String[] args) throws Exception {

		OperatorFactoryDB
				.getInstance();
		// This default is overwritten by the line read from standard input below.
		String declaration = "Abs(50*90-1400^2+74+Max(40,20))";
		System.out
				.println("Testing the compilation speed between Hani Expression Reader & Dravolix Expression Reader.");
		System.out
				.println("We will compile a given expression 10000 times using both readers 10 times and will display the results.");
		System.out.println("results are in miliseconds.");
		System.out.println("Please Enter an Expression to parse:");

		Scanner in = new Scanner(System.in);
		declaration = in.nextLine();
		System.out.println(declaration);

		System.out.println("Dravolix Time\tHani Time\tPercentage difference");

		long t1, t2;
		for (int i = 0; i < 10; i++) {
			t1 = test(new DravolixExpressionReader(),
					declaration, 10000);
			t2 = test(new HaniExpressionReader(),
					declaration, 10000);

			System.out.print("" + t1);
			System.out.print("\t\t" + t2);
			// Example: 200 ms and 400 ms give a ratio of 0.5.
			System.out.println("\t\t" + (double) t1 / (double) t2);
		}

		System.out.println("Test Finieshed");
	}

	/**
	 * Returns the wall-clock milliseconds spent on the given number of parses; each parsed result
	 * is discarded.
	 */
	public static long test(final OperationReader reader, final String expression, final int times)
			throws MathException {

		long t1 = System.currentTimeMillis();
		for (int i = 0; i < times; i++) {
			reader.readOperation(expression);
			
		}
		long t2 = System.currentTimeMillis();
		return (t2 - t1);
	}
}
