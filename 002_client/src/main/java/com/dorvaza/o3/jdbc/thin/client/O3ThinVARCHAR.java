/*
 * Column accessor that returns the label string at a fixed index of the current row; writes are
 * ignored.
 */
package com.dorvaza.o3.jdbc.thin.client;

import org.sourceforge.jxutil.sql.type.AbstractVARCHAR;
import org.sourceforge.jxutil.sql.type.ConversionContext;

public class O3ThinVARCHAR
    extends AbstractVARCHAR
{
    protected O3ThinVARCHAR( String name, int position)
    {
        super( name, 50);

        this.position = position;
    }

    public String getString( Object row, ConversionContext ctx)
    {
        O3ThinResultSet rs = ( O3ThinResultSet) row;

        // An index past the end of the labels array throws ArrayIndexOutOfBoundsException.
        return rs.currentRow.getLabels()[ position];
    }

    public void setString( Object row, String val, ConversionContext ctx)
    {
    }

    private int position;
}
