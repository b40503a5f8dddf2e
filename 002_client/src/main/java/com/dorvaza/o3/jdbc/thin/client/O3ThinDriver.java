/*
 * JDBC driver entry point. Loading the class registers an instance with DriverManager, and connect
 * hands each accepted URL to a new O3ThinConnection. Only URLs that begin with jdbc:o3:mdx:,
 * jdbc:o3:thin: or jdbc:o3:view: are accepted.
 */
package com.dorvaza.o3.jdbc.thin.client;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public final class O3ThinDriver
    implements Driver
{
    static final String MDX_DRIVER = "mdx:";

    static final String THIN_DRIVER = "thin:";

    static final String GRID_VIEW_DRIVER = "view:";
    
    public static String URL_PREFIX = "jdbc:o3:";

    /**
     * Registration happens once per class load. If DriverManager refuses it, the error becomes
     * InternalError and the class fails to initialise.
     */
    static
    {
        try
        {
            DriverManager.registerDriver( new O3ThinDriver());

            DriverManager.println( "Instantiated O3 Thin Driver");
        }
        catch ( SQLException ex)
        {
            throw new InternalError( ex.toString());
        }
    }

    /**
     * Accepts only jdbc:o3: followed by mdx:, thin: or view:. A null url throws NullPointerException.
     */
    public final  boolean acceptsURL( String url)
    {
        if (!url.startsWith( URL_PREFIX))
        {
            return false;
        }

        // For jdbc:o3:thin:rest the remaining text is thin:rest, which matches THIN_DRIVER.
        String driverType = url.substring( URL_PREFIX.length());

        if ( !driverType.startsWith( MDX_DRIVER) &&
             !driverType.startsWith( THIN_DRIVER) && 
             !driverType.startsWith( GRID_VIEW_DRIVER) )
        {
            return false;
        }

        return true;
    }

    public final Connection connect( String url, Properties info)
        throws SQLException
    {
        // Returning null instead of throwing lets DriverManager try the next registered driver.
        if ( !acceptsURL( url))
        {
            return null;
        }

        O3ThinConnection connection = new O3ThinConnection();

        // Connection setup and its errors are left to O3ThinConnection.open, which gets the URL
        // and properties unchanged.
        connection.open( url, info);

        return connection;
    }

    public final int getMajorVersion()
    {
        return 0;
    }

    public final int getMinorVersion()
    {
        return 1;
    }

    public final  DriverPropertyInfo[] getPropertyInfo( String url, Properties info)
        throws SQLException
    {
        return new DriverPropertyInfo[0];
    }

    public final boolean jdbcCompliant()
    {
        return true;
    }

    @Override
    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return null;
    }
}
