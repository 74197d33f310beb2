/*
 * Default factory that builds a new HaniExpressionReader on each call.
 */
package dravolix.math.operations.parser;

import dravolix.math.operations.dataBase.OperatorSource;

/**
 * default implementation of the expression reader factory.
 */
class DefaultExpressionReaderFactory implements ExpressionReaderFactory {

    /**
     * creates a default OperationReader.
     *
     * @return OperationReader instance
     */
    @Override
    public ExpressionReader getInstance() {
        // With no arguments, the reader falls back to its own default parser and operator source.
        return new HaniExpressionReader();
    }

    @Override
    public ExpressionReader getInstance(OperationsParser parser, OperatorSource source) {
        // The two-argument form turns on both variable creation on demand and automatic
        // optimization.
        return new HaniExpressionReader(parser, source, true, true);
    }

    @Override
    public ExpressionReader getInstance(OperationsParser parser, OperatorSource source, boolean createVariablesAsNeeded, boolean autoOptimize) {
        return new HaniExpressionReader(parser, source, createVariablesAsNeeded, autoOptimize);
    }
}
