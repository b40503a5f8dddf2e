/*
 * Column accessor that returns the double at a fixed index of the current row's numeric data and
 * flags a null cell through the conversion context; writing is refused.
 */
package com.dorvaza.o3.jdbc.thin.client;

import java.sql.SQLException;

import org.sourceforge.jxutil.sql.type.AbstractDOUBLE;
import org.sourceforge.jxutil.sql.type.ConversionContext;

public class O3ThinDOUBLE
    extends AbstractDOUBLE
{
    protected O3ThinDOUBLE( String name, int position)
    {
        super( name);

        this.position = position;
    }

    public double getDouble( Object row, ConversionContext ctx)
        throws SQLException
    {
        O3ThinResultSet rs = ( O3ThinResultSet) row;

        double value = rs.currentRow.getData()[ position];

        // negative infinity marks a null cell
        ctx.setNull( value == Double.NEGATIVE_INFINITY);

        // The sentinel is still returned, so callers must check the context's null flag, not the
        // value.
        return value;
    }

    public void setDouble( Object row, double value, ConversionContext ctx)
        throws SQLException
    {
        throw new SQLException( "Unsupported operation");
    }

    private int position;
}
