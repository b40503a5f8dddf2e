/*
 * Holder for one statement parameter value: every setter funnels into setObject, which stores the
 * value in this object rather than in the row.
 */
package com.dorvaza.o3.jdbc.thin.client;

import java.sql.Date;
import java.sql.SQLException;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.sourceforge.jxutil.sql.type.AbstractType;
import org.sourceforge.jxutil.sql.type.ConversionContext;

public class O3ThinParam
    extends AbstractType
{
    private Object value;

    public O3ThinParam( String name)
    {
        super( name);
    }

    public int getJDBCType()
    {
        return Types.JAVA_OBJECT;
    }

    public void setString( Object row, String val, ConversionContext ctx)
        throws SQLException
    {
        setObject( row, val, ctx);
    }

    public void setDate(Object row, Date val, Calendar cal, ConversionContext ctx)
        throws SQLException
    {
        setString( row, format.format( val), ctx);
    }

    public void setObject(Object row, Object val, ConversionContext ctx)
        throws SQLException
    {
        // Any java.util.Date, including java.sql.Date and Timestamp, is stored as text in
        // yyyy/MM/dd form with slashes, unlike the dashed pattern that O3ThinDATE parses.
        if ( val instanceof java.util.Date)
        {
            val = format.format( ( java.util.Date) val);
        }

        // Each call replaces the previous value; a null value is stored as null.
        value = val;
    }

    public Object getValue()
    {
        return value;
    }

    private SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
}
