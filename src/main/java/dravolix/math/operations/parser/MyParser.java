/*
 * Classifies single characters and tokens for the expression reader. Operator checks ask the
 * OperatorFactoryDB singleton whether an operand factory exists for the text, not any source given
 * to the reader. The String forms look only at the first character, so an empty string throws
 * StringIndexOutOfBoundsException.
 */
package dravolix.math.operations.parser;

import dravolix.math.operations.dataBase.OperatorFactoryDB;

public class MyParser implements OperationsParser {

	public boolean isNumber(char s) {

		switch(s) {
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			case '.':
				return true;
			default:
				return false;
		}
	}

	public boolean isOperand(char c) {
		return OperatorFactoryDB.getInstance().getOperandFactory("" + c) != null;
	}

	/**
	 * A variable char is anything that is neither a digit, a dot nor an operator, which includes
	 * letters.
	 */
	public boolean isVariable(char s) {
		return !(isNumber(s) || isOperand(s));
	}

	public boolean isOperand(String c) {
		return OperatorFactoryDB.getInstance().getOperandFactory(c) != null;
	}

	/**
	 * Only the first character is checked, so "3x" counts as a number.
	 */
	public boolean isNumber(String s) {
		return isNumber(s.charAt(0));
	}

	public boolean isVariable(String s) {
		return isVariable(s.charAt(0));
	}

	/**
	 * Function names follow the variable rule; the reader tells them apart by a following
	 * sub-list.
	 */
	public boolean isFunction(String s) {
		return isVariable(s);
	}

	public boolean isOpenParenthesis(String s) {
		return isOpenParenthesis(s.charAt(0));
	}

	public boolean isCloseParenthesis(String s) {
		return isCloseParenthesis(s.charAt(0));
	}

	public boolean isOpenParenthesis(char s) {
		return (s == '(' || s == '[' || s == '{');
	}

	public boolean isCloseParenthesis(char s) {
		return (s == ')' || s == ']' || s == '}');
	}

	public boolean isParenthesis(String o, String c) {
		return isParenthesis(o.charAt(0), c.charAt(0));
	}

	/**
	 * True only for an opening bracket paired with its own closing kind.
	 */
	public boolean isParenthesis(char o, char c) {
		switch(o) {
			case '(':
				return (c == ')');
			case '[':
				return (c == ']');
			case '{':
				return (c == '}');
			default:
				return false;
		}
	}

	public boolean isComma(String o) {
		return isComma(o.charAt(0));
	}

	public boolean isComma(char o) {
		// Accepts both the ASCII comma and the Arabic comma.
		return (o == ',' || o == '،');
	}
}
