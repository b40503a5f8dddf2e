/*
 * Sends query text to the connection's session together with the current fetch size, then wraps
 * the returned O3ThinResult in a result set. It builds a cube-info result set when the result
 * reports it is one. executeQuery and execute share this path, and the result set built last is
 * kept for getResultSet. close releases nothing, and every other Statement method throws the
 * exception from O3ThinConnection.unsupported.
 */
package com.dorvaza.o3.jdbc.thin.client;

import static com.dorvaza.o3.jdbc.thin.client.O3ThinConnection.unsupported;

import com.dorvaza.o3.jdbc.thin.O3ThinResult;

import java.sql.*;

/**
 * Runs queries on the connection's session. A result's first batch holds at most the fetch size
 * of rows.
 */
public class O3ThinStatement
    implements Statement
{
    /**
     * Supplies the session that every query runs on, and is what getConnection returns.
     */
    protected O3ThinConnection connection;

    /**
     * Sent with every execute call. It is stored as given, with no range check, so zero or a
     * negative value reaches the session unchanged.
     */
    protected int fetchSize = 100;

    /**
     * Null until the first query succeeds. Each later query replaces it, and the earlier set is
     * not closed here.
     */
    private ResultSet resultSet;

    public O3ThinStatement( O3ThinConnection connection)
    {
        this.connection = connection;
    }

    public ResultSet executeQuery( String sql)
        throws SQLException
    {
        // If the session fails, the exception reaches the caller before resultSet(...) runs, so
        // the previously kept result set stays in place.
        return resultSet( connection.session.execute( sql, fetchSize));
    }

    public boolean execute( String sql)
        throws SQLException
    {
        // The returned set is discarded here, but resultSet(...) has already stored it, so
        // getResultSet still reaches it.
        executeQuery( sql);

        // In JDBC terms, true means a ResultSet is available; there is no update-count path, so
        // the answer is always true.
        return true;
    }

    /**
     * A cube-info result has its own result set.
     */
    protected ResultSet resultSet( O3ThinResult result)
    {
        // Both kinds receive this statement along with the result.
        resultSet = result.isCubeInfo() ? new O3ThinCubeInfoResultSet( this, result) : new O3ThinResultSet( this, result);

        return resultSet;
    }

    public ResultSet getResultSet()
    {
        return resultSet;
    }

    /**
     * The value is sent by the next executeQuery.
     */
    public void setFetchSize( int rows)
    {
        fetchSize = rows;
    }

    public int getFetchSize()
    {
        return fetchSize;
    }

    /**
     * Empty: closing a statement keeps its connection, its session and its last result set open.
     */
    public void close()
    {
    }

    public Connection getConnection()
    {
        // The tests use this to reach prepareStatement and to close the connection behind a
        // statement.
        return connection;
    }

    /**
     * Each method from here on throws unsupported().
     */
    public void addBatch( String a) throws SQLException { throw unsupported(); }
    public void cancel() throws SQLException { throw unsupported(); }
    public void clearBatch() throws SQLException { throw unsupported(); }
    public void clearWarnings() throws SQLException { throw unsupported(); }
    public void closeOnCompletion() throws SQLException { throw unsupported(); }
    public boolean execute( String a, String[] b) throws SQLException { throw unsupported(); }
    public boolean execute( String a, int b) throws SQLException { throw unsupported(); }
    public boolean execute( String a, int[] b) throws SQLException { throw unsupported(); }
    public int[] executeBatch() throws SQLException { throw unsupported(); }
    public int executeUpdate( String a) throws SQLException { throw unsupported(); }
    public int executeUpdate( String a, String[] b) throws SQLException { throw unsupported(); }
    public int executeUpdate( String a, int b) throws SQLException { throw unsupported(); }
    public int executeUpdate( String a, int[] b) throws SQLException { throw unsupported(); }
    public int getFetchDirection() throws SQLException { throw unsupported(); }
    public ResultSet getGeneratedKeys() throws SQLException { throw unsupported(); }
    public int getMaxFieldSize() throws SQLException { throw unsupported(); }
    public int getMaxRows() throws SQLException { throw unsupported(); }
    public boolean getMoreResults() throws SQLException { throw unsupported(); }
    public boolean getMoreResults( int a) throws SQLException { throw unsupported(); }
    public int getQueryTimeout() throws SQLException { throw unsupported(); }
    public int getResultSetConcurrency() throws SQLException { throw unsupported(); }
    public int getResultSetHoldability() throws SQLException { throw unsupported(); }
    public int getResultSetType() throws SQLException { throw unsupported(); }
    public int getUpdateCount() throws SQLException { throw unsupported(); }
    public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
    public boolean isCloseOnCompletion() throws SQLException { throw unsupported(); }
    public boolean isClosed() throws SQLException { throw unsupported(); }
    public boolean isPoolable() throws SQLException { throw unsupported(); }
    public boolean isWrapperFor( Class<?> a) throws SQLException { throw unsupported(); }
    public void setCursorName( String a) throws SQLException { throw unsupported(); }
    public void setEscapeProcessing( boolean a) throws SQLException { throw unsupported(); }
    public void setFetchDirection( int a) throws SQLException { throw unsupported(); }
    public void setMaxFieldSize( int a) throws SQLException { throw unsupported(); }
    public void setMaxRows( int a) throws SQLException { throw unsupported(); }
    public void setPoolable( boolean a) throws SQLException { throw unsupported(); }
    public void setQueryTimeout( int a) throws SQLException { throw unsupported(); }
    public <T> T unwrap( Class<T> a) throws SQLException { throw unsupported(); }
}
