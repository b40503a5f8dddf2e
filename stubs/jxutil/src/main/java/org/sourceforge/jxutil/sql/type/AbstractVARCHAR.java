/*
 * STAND-IN for jxutil's sql type classes, which no registry serves: only what the driver calls.
 */
package org.sourceforge.jxutil.sql.type;

import java.sql.SQLException;

public abstract class AbstractVARCHAR extends AbstractType {

    protected AbstractVARCHAR(String name, int length) {
        super(name);
    }

    public abstract String getString(Object row, ConversionContext ctx) throws SQLException;

    public Object getObject(Object row, ConversionContext ctx) throws SQLException {
        return getString(row, ctx);
    }
}
