package dravolix.math.operations.parser;

/**
 * Decides the character classes MyExpressionReader uses to split an expression into tokens and to
 * choose what each token becomes.
 */
public interface OperationsParser {

	/**
	 * 
	 * Checks if the given char is an {@link Operand}
	 */
	public boolean isOperand(char c);

	/**
	 * Checks if the given Char is a Number
	 */
	public boolean isNumber(char c);

	/**
	 * Checks if the given char is a variable or a constant
	 */
	public boolean isVariable(char c);

	/**
	 * 
	 * Checks if the given String is an {@link Operand}
	 */
	public boolean isOperand(String c);

	/**
	 * Checks if the given String is a Number
	 */
	public boolean isNumber(String c);

	/**
	 * Checks if the given String is a variable or a constant
	 */
	public boolean isVariable(String s);

	/**
	 * Checks if the given String is a Function
	 */
	public boolean isFunction(String s);

	/**
	 * Checks if the given String is a Close Parenthesis like ")" or "]" or "}"
	 */
	public boolean isCloseParenthesis(String c);

	/**
	 * Checks if the given String is an Open Parenthesis like "(" or "[" or "{"
	 */
	public boolean isOpenParenthesis(String s);

	/**
	 * Checks if the given Char is a Close Parenthesis like ")" or "]" or "}"
	 */
	public boolean isCloseParenthesis(char c);

	/**
	 * Checks if the given Char is an Open Parenthesis like "(" or "[" or "{"
	 */
	public boolean isOpenParenthesis(char c);

	/**
	 * Checks if the given chars are an Open Parenthesis and its matching
	 * Close Parenthesis
	 */
	public boolean isParenthesis(char s, char e);

	/**
	 * Checks if the given Strings are an Open Parenthesis and its matching
	 * Close Parenthesis
	 */
	public boolean isParenthesis(String s, String e);

	/**
	 * Checks if the given String is a comma separator.
	 */
	public boolean isComma(String c);

	/**
	 * Checks if the given Char is a comma separator. MyParser accepts two different comma
	 * characters.
	 */
	public boolean isComma(char c);

}
