/*
 * Prepares the SQL on the server as soon as it is constructed and sizes its parameter list from
 * the count the server reports. On execution it sends the parameters' values in index order
 * together with the inherited fetch size, and wraps the answer as a result set through the
 * inherited resultSet method. Only string, date, object and null parameters can be set; the other
 * setters throw the unsupported() exception.
 */
package com.dorvaza.o3.jdbc.thin.client;

import static com.dorvaza.o3.jdbc.thin.client.O3ThinConnection.unsupported;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Calendar;

/**
 * A query whose '?' marks the server counts when it prepares it; each mark takes one O3ThinParam.
 */
public class O3ThinPreparedStatement
    extends O3ThinStatement
    implements PreparedStatement
{
    /**
     * One holder per mark, in order; its length is fixed by the server's count, so a
     * parameterIndex runs from 1 to that count.
     */
    private O3ThinParam[] params;

    public O3ThinPreparedStatement( O3ThinConnection connection, String sql)
        throws SQLException
    {
        super( connection);

        // Prepares on the server once, here; a count of 0 gives an empty array, and executeQuery
        // then sends no values.
        params = new O3ThinParam[ connection.session.prepare( sql).getParametersCount()];

        for ( int i = 0; i < params.length; i++)
        {
            // Names are 1-based to match JDBC parameter indices: the first holder is "param1".
            params[ i] = new O3ThinParam( "param" + ( i + 1));
        }
    }

    /**
     * parameterIndex is 1-based; 0 or a value above the count raises
     * ArrayIndexOutOfBoundsException rather than SQLException.
     */
    public void setString( int parameterIndex, String x)
        throws SQLException
    {
        // Only the value is given; the other arguments of the holder's setter are passed as null.
        params[ parameterIndex - 1].setString( null, x, null);
    }

    public void setDate( int parameterIndex, Date x)
        throws SQLException
    {
        params[ parameterIndex - 1].setDate( null, x, null, null);
    }

    public void setObject( int parameterIndex, Object x)
        throws SQLException
    {
        params[ parameterIndex - 1].setObject( null, x, null);
    }

    /**
     * sqlType is ignored: the holder simply gets a null object, the same as setObject with null.
     */
    public void setNull( int parameterIndex, int sqlType)
        throws SQLException
    {
        params[ parameterIndex - 1].setObject( null, null, null);
    }

    /**
     * Collects each holder's current value in index order, so values[0] is parameter 1; a
     * parameter never set contributes whatever its getValue returns.
     */
    public ResultSet executeQuery()
        throws SQLException
    {
        Object[] values = new Object[ params.length];

        for ( int i = 0; i < params.length; i++)
        {
            values[ i] = params[ i].getValue();
        }

        // Only the values and the fetch size go to the server here, since the SQL was prepared in
        // the constructor; the answer becomes a result set through the inherited resultSet method.
        return resultSet( connection.session.execute( values, fetchSize));
    }

    /**
     * Always reports a result set, because every execution goes through executeQuery; the result
     * set it returns is not kept here.
     */
    public boolean execute()
        throws SQLException
    {
        executeQuery();

        return true;
    }

    /**
     * Batching, updates, metadata and all other setters throw from unsupported(); a date can be
     * set only without a Calendar.
     */
    public void addBatch() throws SQLException { throw unsupported(); }
    public void clearParameters() throws SQLException { throw unsupported(); }
    public int executeUpdate() throws SQLException { throw unsupported(); }
    public ResultSetMetaData getMetaData() throws SQLException { throw unsupported(); }
    public ParameterMetaData getParameterMetaData() throws SQLException { throw unsupported(); }
    public void setArray( int a, Array b) throws SQLException { throw unsupported(); }
    public void setAsciiStream( int a, InputStream b) throws SQLException { throw unsupported(); }
    public void setAsciiStream( int a, InputStream b, int c) throws SQLException { throw unsupported(); }
    public void setAsciiStream( int a, InputStream b, long c) throws SQLException { throw unsupported(); }
    public void setBigDecimal( int a, BigDecimal b) throws SQLException { throw unsupported(); }
    public void setBinaryStream( int a, InputStream b) throws SQLException { throw unsupported(); }
    public void setBinaryStream( int a, InputStream b, int c) throws SQLException { throw unsupported(); }
    public void setBinaryStream( int a, InputStream b, long c) throws SQLException { throw unsupported(); }
    public void setBlob( int a, Blob b) throws SQLException { throw unsupported(); }
    public void setBlob( int a, InputStream b) throws SQLException { throw unsupported(); }
    public void setBlob( int a, InputStream b, long c) throws SQLException { throw unsupported(); }
    public void setBoolean( int a, boolean b) throws SQLException { throw unsupported(); }
    public void setByte( int a, byte b) throws SQLException { throw unsupported(); }
    public void setBytes( int a, byte[] b) throws SQLException { throw unsupported(); }
    public void setCharacterStream( int a, Reader b) throws SQLException { throw unsupported(); }
    public void setCharacterStream( int a, Reader b, int c) throws SQLException { throw unsupported(); }
    public void setCharacterStream( int a, Reader b, long c) throws SQLException { throw unsupported(); }
    public void setClob( int a, Clob b) throws SQLException { throw unsupported(); }
    public void setClob( int a, Reader b) throws SQLException { throw unsupported(); }
    public void setClob( int a, Reader b, long c) throws SQLException { throw unsupported(); }
    public void setDate( int a, Date b, Calendar c) throws SQLException { throw unsupported(); }
    public void setDouble( int a, double b) throws SQLException { throw unsupported(); }
    public void setFloat( int a, float b) throws SQLException { throw unsupported(); }
    public void setInt( int a, int b) throws SQLException { throw unsupported(); }
    public void setLong( int a, long b) throws SQLException { throw unsupported(); }
    public void setNCharacterStream( int a, Reader b) throws SQLException { throw unsupported(); }
    public void setNCharacterStream( int a, Reader b, long c) throws SQLException { throw unsupported(); }
    public void setNClob( int a, NClob b) throws SQLException { throw unsupported(); }
    public void setNClob( int a, Reader b) throws SQLException { throw unsupported(); }
    public void setNClob( int a, Reader b, long c) throws SQLException { throw unsupported(); }
    public void setNString( int a, String b) throws SQLException { throw unsupported(); }
    public void setNull( int a, int b, String c) throws SQLException { throw unsupported(); }
    public void setObject( int a, Object b, int c) throws SQLException { throw unsupported(); }
    public void setObject( int a, Object b, int c, int d) throws SQLException { throw unsupported(); }
    public void setRef( int a, Ref b) throws SQLException { throw unsupported(); }
    public void setRowId( int a, RowId b) throws SQLException { throw unsupported(); }
    public void setSQLXML( int a, SQLXML b) throws SQLException { throw unsupported(); }
    public void setShort( int a, short b) throws SQLException { throw unsupported(); }
    public void setTime( int a, Time b) throws SQLException { throw unsupported(); }
    public void setTime( int a, Time b, Calendar c) throws SQLException { throw unsupported(); }
    public void setTimestamp( int a, Timestamp b) throws SQLException { throw unsupported(); }
    public void setTimestamp( int a, Timestamp b, Calendar c) throws SQLException { throw unsupported(); }
    public void setURL( int a, URL b) throws SQLException { throw unsupported(); }
    public void setUnicodeStream( int a, InputStream b, int c) throws SQLException { throw unsupported(); }
}
