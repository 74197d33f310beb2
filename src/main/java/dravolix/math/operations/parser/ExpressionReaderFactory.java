/*
 * Contract for building expression readers, with variants that take a parser and an operator
 * source and, optionally, the variable-creation and optimization switches.
 */
package dravolix.math.operations.parser;

import dravolix.math.operations.dataBase.OperatorSource;

/**
 * an ExpressionReader factory.
 */
public interface ExpressionReaderFactory {
    /**
     * creates an ExpressionReader instance.
     * 
     * @return ExpressionReader instance
     */
    public ExpressionReader getInstance();

    public ExpressionReader getInstance(OperationsParser parser, OperatorSource source);

    public ExpressionReader getInstance(OperationsParser parser, OperatorSource source, boolean createVariablesAsNeeded, boolean autoOptimize);
}
