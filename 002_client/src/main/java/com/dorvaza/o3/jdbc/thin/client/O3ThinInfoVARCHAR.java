package com.dorvaza.o3.jdbc.thin.client;

import org.sourceforge.jxutil.sql.type.AbstractVARCHAR;
import org.sourceforge.jxutil.sql.type.ConversionContext;

/**
 * Returns the cube-info row's cell at a fixed position, which came as text.
 */
public class O3ThinInfoVARCHAR
    extends AbstractVARCHAR
{
    protected O3ThinInfoVARCHAR( String name, int position)
    {
        super( name, 50);

        this.position = position;
    }

    public String getString( Object row, ConversionContext ctx)
    {
        O3ThinCubeInfoResultSet rs = ( O3ThinCubeInfoResultSet) row;

        return ( String) rs.currentRow.getData()[ position];
    }

    private int position;
}
