/*
 * Static entry point for getting expression readers. Each getInstance call forwards to one shared,
 * replaceable factory, which is set to the default factory when the class is initialised.
 */
package dravolix.math.operations.parser;

import dravolix.math.operations.dataBase.OperatorSource;

/**
 * abstract class for expression readers.
 * this class wraps the factory.
 */
public abstract class ExpressionReader implements OperationReader {

    private static ExpressionReaderFactory factory;

    static {
        setDefaultFactory();
    }

    protected ExpressionReader() {
    }

    public static ExpressionReader getInstance() {
        return factory.getInstance();
    }

    public static ExpressionReader getInstance(OperationsParser parser, OperatorSource source) {
        return factory.getInstance(parser, source);
    }

    public static ExpressionReader getInstance(OperationsParser parser, OperatorSource source, boolean createVariablesAsNeeded, boolean autoOptimize) {
        return factory.getInstance(parser, source, createVariablesAsNeeded, autoOptimize);
    }

    /**
     * Replaces the factory for every later getInstance call; setDefaultFactory restores the
     * default one.
     */
    public static void setFactory(ExpressionReaderFactory factory) {
        ExpressionReader.factory = factory;
    }

    public static void setDefaultFactory() {
        factory = new DefaultExpressionReaderFactory();
    }
}
