/*
 * STAND-IN for jxutil's sql type classes, which no registry serves: only what the driver calls.
 */
package org.sourceforge.jxutil.sql.type;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * A column type, reading its value from a row in the JDBC forms it converts to. Each form it has
 * no conversion for throws SQLException.
 */
public abstract class AbstractType {
    private final String name;

    protected AbstractType(String name) {
        this.name = name;
    }

    public String getString(Object row, ConversionContext ctx) throws SQLException {
        throw noConversion("String");
    }

    public double getDouble(Object row, ConversionContext ctx) throws SQLException {
        throw noConversion("double");
    }

    public Date getDate(Object row, Calendar cal, ConversionContext ctx) throws SQLException {
        throw noConversion("Date");
    }

    public Timestamp getTimestamp(Object row, Calendar cal, ConversionContext ctx) throws SQLException {
        throw noConversion("Timestamp");
    }

    public Object getObject(Object row, ConversionContext ctx) throws SQLException {
        throw noConversion("Object");
    }

    private SQLException noConversion(String form) {
        return new SQLException("Column " + name + " does not convert to " + form);
    }
}
