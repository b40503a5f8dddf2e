/*
 * STAND-IN for jxutil's sql type classes, which no registry serves: only what the driver calls.
 */
package org.sourceforge.jxutil.sql.type;

import java.sql.Date;
import java.sql.SQLException;
import java.util.Calendar;

public abstract class AbstractDATE extends AbstractType {

    protected AbstractDATE(String name) {
        super(name);
    }

    public abstract Date getDate(Object row, Calendar cal, ConversionContext ctx) throws SQLException;

    public String getString(Object row, ConversionContext ctx) throws SQLException {
        return getDate(row, null, ctx).toString();
    }

    public Object getObject(Object row, ConversionContext ctx) throws SQLException {
        return getDate(row, null, ctx);
    }
}
