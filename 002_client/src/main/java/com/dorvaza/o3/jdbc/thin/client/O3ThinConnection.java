/*
 * Opens one TCP socket to the server and logs in with the caller's properties and a driver type
 * chosen from the URL. It keeps the resulting session, which statements, prepared statements and
 * result sets reach through the package-private session field to prepare, execute and fetch. open
 * must succeed before any statement is used, and close ends the session once. Only plain
 * statements, single-argument prepared statements, closing and isClosed are implemented; every
 * other Connection method throws the exception from unsupported().
 */
package com.dorvaza.o3.jdbc.thin.client;

import com.dorvaza.o3.jdbc.thin.ThinConstants;

import java.io.IOException;
import java.net.Socket;
import java.sql.*;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

/**
 * A connection to the O3 server over one socket. O3ThinDriver.connect opens it with a URL of the
 * form jdbc:o3:thin://host[:port] (or mdx:, view:), the port 7777 by default.
 */
public class O3ThinConnection
    implements Connection
{
    /**
     * Assigned by open once the socket is up; it stays null if the socket cannot be opened.
     * Statements and result sets of this connection use it for every exchange with the server.
     */
    O3TcpDriverSession session;

    /**
     * Set by the first close so that later calls do nothing.
     */
    private boolean closed;

    /**
     * An IOException from connecting or logging in becomes an SQLException carrying only its
     * message; a non-numeric port instead throws NumberFormatException from parseInt.
     */
    public void open( String url, Properties info)
        throws SQLException
    {
        // A URL lacking URL_PREFIX leaves an empty remainder for the checks below.
        String driver = url.startsWith( O3ThinDriver.URL_PREFIX) ? url.substring( O3ThinDriver.URL_PREFIX.length()) : "";

        int driverType;

        // The first driver name that the remainder starts with wins, checked in the order MDX,
        // thin, grid view, so if one name were a prefix of another, the earlier check would take
        // the URL.
        if ( driver.startsWith( O3ThinDriver.MDX_DRIVER))
        {
            driverType = ThinConstants.MDX_DRIVER_TYPE;
        }
        else if ( driver.startsWith( O3ThinDriver.THIN_DRIVER))
        {
            driverType = ThinConstants.THIN_DRIVER_TYPE;
        }
        else if ( driver.startsWith( O3ThinDriver.GRID_VIEW_DRIVER))
        {
            driverType = ThinConstants.GRID_VIEW_DRIVER_TYPE;
        }
        else
        {
            throw new SQLException( "Not an O3 URL: " + url);
        }

        // The host part is everything after the first "//", port included: for ".../db1:9000" it
        // is "db1:9000" until the colon is split off below.
        String host = url.substring( url.indexOf( "//") + 2);

        int endHost = host.indexOf( ":");

        int port = 7777;

        // With "db1:9000", endHost is 3, the port becomes 9000 from the text after the colon and
        // host is cut to "db1"; without a colon the port stays 7777.
        if ( endHost != -1)
        {
            port = Integer.parseInt( host.substring( endHost + 1));

            host = host.substring( 0, endHost);
        }

        try
        {
            // Connects at once; an unknown host or a refused connection raises an IOException that
            // is caught below.
            Socket socket = new Socket( host, port);

            session = new O3TcpDriverSession( socket);

            // login gets the caller's properties and the driver type; on false the socket is
            // closed here, and the SQLException that follows is not an IOException, so the handler
            // below does not catch it.
            if ( !session.login( info, driverType))
            {
                socket.close();

                throw new SQLException( "Login refused");
            }
        }
        catch ( IOException e)
        {
            // Only the message is kept; the original exception is not attached as the cause.
            throw new SQLException( e.getMessage());
        }
    }

    public Statement createStatement()
    {
        // Each call gives a new statement bound to this connection.
        return new O3ThinStatement( this);
    }

    public PreparedStatement prepareStatement( String sql)
        throws SQLException
    {
        // The prepared statement's constructor prepares the SQL on the server, so preparation
        // errors surface from this call.
        return new O3ThinPreparedStatement( this, sql);
    }

    public void close()
        throws SQLException
    {
        // The flag is set before the session closes, so the connection reports closed even if
        // session.close throws.
        if ( !closed)
        {
            closed = true;

            session.close();
        }
    }

    public boolean isClosed()
    {
        return closed;
    }

    /**
     * What every JDBC method that the driver does not support throws.
     */
    static SQLException unsupported()
    {
        // A new exception on each call, for the caller to throw.
        return new SQLException( "Unsupported operation");
    }

    /**
     * The rest of the Connection interface throws from unsupported(), so transactions, savepoints,
     * metadata, catalogs and the other statement forms are not available.
     */
    public void abort( Executor a) throws SQLException { throw unsupported(); }
    public void clearWarnings() throws SQLException { throw unsupported(); }
    public void commit() throws SQLException { throw unsupported(); }
    public Array createArrayOf( String a, Object[] b) throws SQLException { throw unsupported(); }
    public Blob createBlob() throws SQLException { throw unsupported(); }
    public Clob createClob() throws SQLException { throw unsupported(); }
    public NClob createNClob() throws SQLException { throw unsupported(); }
    public SQLXML createSQLXML() throws SQLException { throw unsupported(); }
    public Statement createStatement( int a, int b) throws SQLException { throw unsupported(); }
    public Statement createStatement( int a, int b, int c) throws SQLException { throw unsupported(); }
    public Struct createStruct( String a, Object[] b) throws SQLException { throw unsupported(); }
    public boolean getAutoCommit() throws SQLException { throw unsupported(); }
    public String getCatalog() throws SQLException { throw unsupported(); }
    public Properties getClientInfo() throws SQLException { throw unsupported(); }
    public String getClientInfo( String a) throws SQLException { throw unsupported(); }
    public int getHoldability() throws SQLException { throw unsupported(); }
    public DatabaseMetaData getMetaData() throws SQLException { throw unsupported(); }
    public int getNetworkTimeout() throws SQLException { throw unsupported(); }
    public String getSchema() throws SQLException { throw unsupported(); }
    public int getTransactionIsolation() throws SQLException { throw unsupported(); }
    public Map<String, Class<?>> getTypeMap() throws SQLException { throw unsupported(); }
    public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
    public boolean isReadOnly() throws SQLException { throw unsupported(); }
    public boolean isValid( int a) throws SQLException { throw unsupported(); }
    public boolean isWrapperFor( Class<?> a) throws SQLException { throw unsupported(); }
    public String nativeSQL( String a) throws SQLException { throw unsupported(); }
    public CallableStatement prepareCall( String a) throws SQLException { throw unsupported(); }
    public CallableStatement prepareCall( String a, int b, int c) throws SQLException { throw unsupported(); }
    public CallableStatement prepareCall( String a, int b, int c, int d) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement( String a, String[] b) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement( String a, int b) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement( String a, int b, int c) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement( String a, int b, int c, int d) throws SQLException { throw unsupported(); }
    public PreparedStatement prepareStatement( String a, int[] b) throws SQLException { throw unsupported(); }
    public void releaseSavepoint( Savepoint a) throws SQLException { throw unsupported(); }
    public void rollback() throws SQLException { throw unsupported(); }
    public void rollback( Savepoint a) throws SQLException { throw unsupported(); }
    public void setAutoCommit( boolean a) throws SQLException { throw unsupported(); }
    public void setCatalog( String a) throws SQLException { throw unsupported(); }
    /**
     * setClientInfo may only declare SQLClientInfoException, so the unsupported message is thrown
     * in that type, with a null map of failed properties.
     */
    public void setClientInfo( Properties a) throws SQLClientInfoException { throw new SQLClientInfoException( unsupported().getMessage(), null); }
    public void setClientInfo( String a, String b) throws SQLClientInfoException { throw new SQLClientInfoException( unsupported().getMessage(), null); }
    public void setHoldability( int a) throws SQLException { throw unsupported(); }
    public void setNetworkTimeout( Executor a, int b) throws SQLException { throw unsupported(); }
    public void setReadOnly( boolean a) throws SQLException { throw unsupported(); }
    public Savepoint setSavepoint() throws SQLException { throw unsupported(); }
    public Savepoint setSavepoint( String a) throws SQLException { throw unsupported(); }
    public void setSchema( String a) throws SQLException { throw unsupported(); }
    public void setTransactionIsolation( int a) throws SQLException { throw unsupported(); }
    public void setTypeMap( Map<String, Class<?>> a) throws SQLException { throw unsupported(); }
    public <T> T unwrap( Class<T> a) throws SQLException { throw unsupported(); }
}
