/*
 * Column accessor for cube-info results: it takes the java.util.Date at a fixed index of the
 * current row's data and returns a Timestamp with the same milliseconds.
 */
package com.dorvaza.o3.jdbc.thin.client;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;

import org.sourceforge.jxutil.sql.type.AbstractTIMESTAMP;
import org.sourceforge.jxutil.sql.type.ConversionContext;

public class O3ThinInfoTimestamp
    extends AbstractTIMESTAMP
{
    protected O3ThinInfoTimestamp( String name, int position)
    {
        super( name);

        this.position = position;
    }

    public Timestamp getTimestamp( Object row, Calendar cal, ConversionContext ctx)
        throws SQLException
    {
        // Unlike the other accessors, this one needs an O3ThinCubeInfoResultSet row; any other row
        // type throws ClassCastException, and a null cell throws NullPointerException.
        O3ThinCubeInfoResultSet rs = ( O3ThinCubeInfoResultSet) row;

        Date date = ( Date) rs.currentRow.getData()[ position];

        return new Timestamp( date.getTime());
    }

    public void setTimestamp( Object row, Timestamp val, Calendar cal, ConversionContext ctx) throws SQLException {
    }

    private int position;
}
