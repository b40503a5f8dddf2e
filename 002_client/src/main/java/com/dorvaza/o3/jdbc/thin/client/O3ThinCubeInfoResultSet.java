package com.dorvaza.o3.jdbc.thin.client;

import com.dorvaza.o3.jdbc.thin.CubeInfoFetchRow;
import com.dorvaza.o3.jdbc.thin.O3ThinResult;

import java.sql.Types;

import org.sourceforge.jxutil.sql.type.AbstractType;

/**
 * The result set of a cube's info: its one row, whose DATE and TIMESTAMP cells are dates and
 * whose other cells are text.
 */
public class O3ThinCubeInfoResultSet
    extends O3ThinResultSet
{
    CubeInfoFetchRow currentRow;

    public O3ThinCubeInfoResultSet( O3ThinStatement statement, O3ThinResult result)
    {
        super( statement, result);
    }

    protected AbstractType columnType( String name, int sqlType, int column)
    {
        if ( sqlType == Types.DATE || sqlType == Types.TIMESTAMP)
        {
            return new O3ThinInfoTimestamp( name, column);
        }

        return new O3ThinInfoVARCHAR( name, column);
    }

    public boolean next()
    {
        currentRow = ++index == 0 ? ( CubeInfoFetchRow) batch[ 0] : null;

        return currentRow != null;
    }
}
