/*
 * Prints each number in an arithmetic string, splitting on runs of +, * and parentheses.
 */
import java.util.Scanner;

public class ScannerTest {

	public static void main(String[] args) {
		Scanner s = new Scanner("50+70+(80*90)");
		s.useDelimiter("[+*()]+");
		while (s.hasNext()) {
			System.out.println(s.nextInt());
		}
	}
}
