/*
 * STAND-IN for jxutil's sql type classes, which no registry serves: only what the driver calls.
 */
package org.sourceforge.jxutil.sql.type;

import java.sql.SQLException;

/**
 * getDouble flags SQL NULL in ctx; the other forms then give null.
 */
public abstract class AbstractDOUBLE extends AbstractType {

    protected AbstractDOUBLE(String name) {
        super(name);
    }

    public abstract double getDouble(Object row, ConversionContext ctx) throws SQLException;

    public String getString(Object row, ConversionContext ctx) throws SQLException {
        Object value = getObject(row, ctx);
        return value == null ? null : value.toString();
    }

    public Object getObject(Object row, ConversionContext ctx) throws SQLException {
        double value = getDouble(row, ctx);
        return ctx.isNull() ? null : (Object) value;
    }
}
