/*
 * STAND-IN for jxutil's sql type classes, which no registry serves: only what the driver calls.
 */
package org.sourceforge.jxutil.sql.type;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

public abstract class AbstractTIMESTAMP extends AbstractType {

    protected AbstractTIMESTAMP(String name) {
        super(name);
    }

    public abstract Timestamp getTimestamp(Object row, Calendar cal, ConversionContext ctx) throws SQLException;

    public Date getDate(Object row, Calendar cal, ConversionContext ctx) throws SQLException {
        return new Date(getTimestamp(row, cal, ctx).getTime());
    }

    public String getString(Object row, ConversionContext ctx) throws SQLException {
        return getTimestamp(row, null, ctx).toString();
    }

    public Object getObject(Object row, ConversionContext ctx) throws SQLException {
        return getTimestamp(row, null, ctx);
    }
}
