/*
 * Named operations ordered by a type value, where the constants rank kinds from functions, the
 * highest, down to an indefinite marker.
 */
package dravolix.math.operations;

public interface Operator extends Operation, Comparable<Operator>{
	int FUNCTION=40000;
	int POWER=30000;
	int MULTIPLY=20000;
	int PLUS=10000;
	int LOGICAL=1000;
	int ASSIGNMENT=700;
	int COMMA=500;
	int NOTHING=0;
	int INDEFINITE=-1;
	
	public int getType();
	
	String getName();
}
