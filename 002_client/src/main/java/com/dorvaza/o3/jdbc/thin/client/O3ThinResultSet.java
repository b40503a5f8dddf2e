/*
 * Walks a result that the server sends in batches. The constructor takes the first batch from the
 * result and builds one column type per column. next steps through the batch in hand and fetches
 * the next one from the session when it runs out, while first and relative ask the server to
 * reposition and hand back a fresh batch. Each getter looks up its column's type and lets it read
 * from this result set, sharing one ConversionContext whose null flag drives wasNull. The cursor
 * is the pair batch and index, which next, move and relative all read and rewrite; most other
 * ResultSet methods throw the unsupported() exception.
 */
package com.dorvaza.o3.jdbc.thin.client;

import static com.dorvaza.o3.jdbc.thin.client.O3ThinConnection.unsupported;

import com.dorvaza.o3.jdbc.thin.DataFetchRow;
import com.dorvaza.o3.jdbc.thin.FetchRow;
import com.dorvaza.o3.jdbc.thin.O3DriverOperation;
import com.dorvaza.o3.jdbc.thin.O3DriverOperationType;
import com.dorvaza.o3.jdbc.thin.O3ThinResult;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.*;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.sourceforge.jxutil.sql.type.AbstractType;
import org.sourceforge.jxutil.sql.type.ConversionContext;

/**
 * Reads a result's rows a batch at a time; each column reads the current row through its type.
 */
public class O3ThinResultSet
    implements ResultSet
{
    /**
     * The row the cursor is on, set only by next: a DataFetchRow from the batch, or null before
     * the first next and once the rows run out.
     */
    DataFetchRow currentRow;

    /**
     * Its connection's session is how next fetches further batches and move sends operations.
     */
    protected O3ThinStatement statement;

    /**
     * Holds the column names and SQL types, which stay fixed while batches change, and the label
     * column count that places measure columns.
     */
    protected O3ThinResult result;

    /**
     * The batch in hand, and the cursor's index in it.
     */
    protected FetchRow[] batch;

    /**
     * Starts at -1, before the first row, so the first next lands on 0; move resets it to -1 for
     * the same reason.
     */
    protected int index = -1;

    /**
     * One per column in result order; entry 0 serves JDBC column 1.
     */
    private AbstractType[] types;

    /**
     * Shared by every getter; its null flag is cleared before each read and then tells whether
     * that read was null.
     */
    private ConversionContext ctx = new ConversionContext();

    /**
     * Only the first batch comes with the result; next fetches the later ones.
     */
    public O3ThinResultSet( O3ThinStatement statement, O3ThinResult result)
    {
        this.statement = statement;

        this.result = result;

        this.batch = result.getFetchResult().getRows();

        // result must be assigned above before this loop, because columnType reads the label count
        // from it; an override in a subclass also runs here, before that subclass's own field
        // initializers.
        types = new AbstractType[ result.getColumnTypes().length];

        for ( int i = 0; i < types.length; i++)
        {
            types[ i] = columnType( result.getColumnNames()[ i], result.getColumnTypes()[ i], i);
        }
    }

    /**
     * A row holds the labels first, so a label column's position is its index, and a data
     * column's position counts from the first data column.
     */
    protected AbstractType columnType( String name, int sqlType, int column)
    {
        // With a label count of 1 and columns P (VARCHAR) and U (DOUBLE), P reads label position 0
        // and U gets data position 1 - 1 = 0.
        switch ( sqlType)
        {
            case Types.VARCHAR:
                return new O3ThinVARCHAR( name, column);
            case Types.DATE:
                return new O3ThinDATE( name, column);
            // Any type other than VARCHAR and DATE is read as a measure value.
            default:
                return new O3ThinDOUBLE( name, column - result.getLabelColumnCount());
        }
    }

    /**
     * Trace with a first batch of 2 rows and a second of 0: the first two calls give index 0 and
     * 1; the third finds index 2 past the end, fetches, gets the empty batch, sets index 0 and
     * returns false; a fourth call sees an empty batch and fetches nothing. An empty first batch
     * returns false without fetching.
     */
    public boolean next()
        throws SQLException
    {
        // A used-up batch is followed by the next one; an empty batch ends the rows.
        if ( ++index >= batch.length && batch.length > 0)
        {
            // The fetch replaces the batch in hand, so rows of the old batch can no longer be
            // reached locally.
            batch = statement.connection.session.fetch().getRows();

            // Restarts at the first row of the new batch.
            index = 0;
        }

        // The cast expects data rows; the cube info subclass overrides next for its own row type.
        currentRow = index < batch.length ? ( DataFetchRow) batch[ index] : null;

        return currentRow != null;
    }

    /**
     * Rewinds by asking the server rather than reusing the batch in hand, even when that batch
     * still holds the first row.
     */
    public boolean first()
        throws SQLException
    {
        return move( new O3DriverOperation( O3DriverOperationType.FIRST));
    }

    /**
     * With 10 rows in hand and the cursor at index 3, relative(2) aims at local index 5; the
     * offset sent is 3 + 2 - 10 = -5, five rows back from the server's position after the batch.
     * relative(0) at index 3 sends -7, so the current row comes back as the first row of a new
     * batch.
     */
    public boolean relative( int rows)
        throws SQLException
    {
        // The server's cursor stands after the batch in hand.
        return move( new O3DriverOperation( O3DriverOperationType.RELATIVE, index + rows - batch.length));
    }

    /**
     * Puts the cursor on the first row of the batch that the operation brings.
     */
    private boolean move( O3DriverOperation operation)
        throws SQLException
    {
        // The old batch is dropped, whatever the server returns.
        batch = statement.connection.session.executeOperation( operation).getRows();

        // Reset to -1 so that next advances to index 0; if the returned batch is empty, next
        // fetches nothing and returns false.
        index = -1;

        return next();
    }

    /**
     * columnIndex is 1-based, and a value out of range raises ArrayIndexOutOfBoundsException.
     * Clearing the null flag here makes wasNull describe only the read about to happen.
     */
    private AbstractType column( int columnIndex)
    {
        ctx.setNull( false);

        return types[ columnIndex - 1];
    }

    /**
     * The type receives this result set as its row and the shared context, in which it may mark
     * the value null.
     */
    public String getString( int columnIndex)
        throws SQLException
    {
        return column( columnIndex).getString( this, ctx);
    }

    public double getDouble( int columnIndex)
        throws SQLException
    {
        double value = column( columnIndex).getDouble( this, ctx);

        // A null value reads as 0, as JDBC requires for getDouble; wasNull tells it apart from a
        // real zero.
        return ctx.isNull() ? 0 : value;
    }

    /**
     * Passes a null calendar; the Calendar overloads of getDate and getTimestamp throw
     * unsupported().
     */
    public Date getDate( int columnIndex)
        throws SQLException
    {
        return column( columnIndex).getDate( this, null, ctx);
    }

    public Timestamp getTimestamp( int columnIndex)
        throws SQLException
    {
        return column( columnIndex).getTimestamp( this, null, ctx);
    }

    /**
     * Returns whatever object the column's type produces for the current row.
     */
    public Object getObject( int columnIndex)
        throws SQLException
    {
        return column( columnIndex).getObject( this, ctx);
    }

    /**
     * Each name-based getter resolves the label with findColumn on every call, then uses the
     * index-based getter.
     */
    public String getString( String columnLabel)
        throws SQLException
    {
        return getString( findColumn( columnLabel));
    }

    public double getDouble( String columnLabel)
        throws SQLException
    {
        return getDouble( findColumn( columnLabel));
    }

    public Date getDate( String columnLabel)
        throws SQLException
    {
        return getDate( findColumn( columnLabel));
    }

    public Timestamp getTimestamp( String columnLabel)
        throws SQLException
    {
        return getTimestamp( findColumn( columnLabel));
    }

    public Object getObject( String columnLabel)
        throws SQLException
    {
        return getObject( findColumn( columnLabel));
    }

    /**
     * Matching uses equals, so case counts, and with duplicate names the first one wins. For names
     * {"P", "U"}, label "U" gives list index 1 and column 2; an unknown label throws SQLException.
     */
    public int findColumn( String columnLabel)
        throws SQLException
    {
        int column = Arrays.asList( result.getColumnNames()).indexOf( columnLabel);

        if ( column < 0)
        {
            throw new SQLException( "Unknown column: " + columnLabel);
        }

        return column + 1;
    }

    public boolean wasNull()
    {
        return ctx.isNull();
    }

    /**
     * Built anew on each call from the same result, so it describes the columns, not the batch in
     * hand.
     */
    public ResultSetMetaData getMetaData()
    {
        return new O3ThinResultSetMetaData( result);
    }

    public Statement getStatement()
    {
        return statement;
    }

    /**
     * Sends nothing to the server and changes no state, so the rows can still be read after it.
     */
    public void close()
    {
    }

    /**
     * From here on every method throws from unsupported(): scrolling other than next, first and
     * relative, typed getters other than string, double, date, timestamp and object, Calendar and
     * Class forms, and all updates.
     */
    public boolean absolute( int a) throws SQLException { throw unsupported(); }
    public void afterLast() throws SQLException { throw unsupported(); }
    public void beforeFirst() throws SQLException { throw unsupported(); }
    public void cancelRowUpdates() throws SQLException { throw unsupported(); }
    public void clearWarnings() throws SQLException { throw unsupported(); }
    public void deleteRow() throws SQLException { throw unsupported(); }
    public Array getArray( String a) throws SQLException { throw unsupported(); }
    public Array getArray( int a) throws SQLException { throw unsupported(); }
    public InputStream getAsciiStream( String a) throws SQLException { throw unsupported(); }
    public InputStream getAsciiStream( int a) throws SQLException { throw unsupported(); }
    public BigDecimal getBigDecimal( String a) throws SQLException { throw unsupported(); }
    public BigDecimal getBigDecimal( String a, int b) throws SQLException { throw unsupported(); }
    public BigDecimal getBigDecimal( int a) throws SQLException { throw unsupported(); }
    public BigDecimal getBigDecimal( int a, int b) throws SQLException { throw unsupported(); }
    public InputStream getBinaryStream( String a) throws SQLException { throw unsupported(); }
    public InputStream getBinaryStream( int a) throws SQLException { throw unsupported(); }
    public Blob getBlob( String a) throws SQLException { throw unsupported(); }
    public Blob getBlob( int a) throws SQLException { throw unsupported(); }
    public boolean getBoolean( String a) throws SQLException { throw unsupported(); }
    public boolean getBoolean( int a) throws SQLException { throw unsupported(); }
    public byte getByte( String a) throws SQLException { throw unsupported(); }
    public byte getByte( int a) throws SQLException { throw unsupported(); }
    public byte[] getBytes( String a) throws SQLException { throw unsupported(); }
    public byte[] getBytes( int a) throws SQLException { throw unsupported(); }
    public Reader getCharacterStream( String a) throws SQLException { throw unsupported(); }
    public Reader getCharacterStream( int a) throws SQLException { throw unsupported(); }
    public Clob getClob( String a) throws SQLException { throw unsupported(); }
    public Clob getClob( int a) throws SQLException { throw unsupported(); }
    public int getConcurrency() throws SQLException { throw unsupported(); }
    public String getCursorName() throws SQLException { throw unsupported(); }
    public Date getDate( String a, Calendar b) throws SQLException { throw unsupported(); }
    public Date getDate( int a, Calendar b) throws SQLException { throw unsupported(); }
    public int getFetchDirection() throws SQLException { throw unsupported(); }
    public int getFetchSize() throws SQLException { throw unsupported(); }
    public float getFloat( String a) throws SQLException { throw unsupported(); }
    public float getFloat( int a) throws SQLException { throw unsupported(); }
    public int getHoldability() throws SQLException { throw unsupported(); }
    public int getInt( String a) throws SQLException { throw unsupported(); }
    public int getInt( int a) throws SQLException { throw unsupported(); }
    public long getLong( String a) throws SQLException { throw unsupported(); }
    public long getLong( int a) throws SQLException { throw unsupported(); }
    public Reader getNCharacterStream( String a) throws SQLException { throw unsupported(); }
    public Reader getNCharacterStream( int a) throws SQLException { throw unsupported(); }
    public NClob getNClob( String a) throws SQLException { throw unsupported(); }
    public NClob getNClob( int a) throws SQLException { throw unsupported(); }
    public String getNString( String a) throws SQLException { throw unsupported(); }
    public String getNString( int a) throws SQLException { throw unsupported(); }
    public <T> T getObject( String a, Class<T> b) throws SQLException { throw unsupported(); }
    public Object getObject( String a, Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
    public <T> T getObject( int a, Class<T> b) throws SQLException { throw unsupported(); }
    public Object getObject( int a, Map<String, Class<?>> b) throws SQLException { throw unsupported(); }
    public Ref getRef( String a) throws SQLException { throw unsupported(); }
    public Ref getRef( int a) throws SQLException { throw unsupported(); }
    /**
     * No row number is tracked; index counts only within the batch in hand.
     */
    public int getRow() throws SQLException { throw unsupported(); }
    public RowId getRowId( String a) throws SQLException { throw unsupported(); }
    public RowId getRowId( int a) throws SQLException { throw unsupported(); }
    public SQLXML getSQLXML( String a) throws SQLException { throw unsupported(); }
    public SQLXML getSQLXML( int a) throws SQLException { throw unsupported(); }
    public short getShort( String a) throws SQLException { throw unsupported(); }
    public short getShort( int a) throws SQLException { throw unsupported(); }
    public Time getTime( String a) throws SQLException { throw unsupported(); }
    public Time getTime( String a, Calendar b) throws SQLException { throw unsupported(); }
    public Time getTime( int a) throws SQLException { throw unsupported(); }
    public Time getTime( int a, Calendar b) throws SQLException { throw unsupported(); }
    public Timestamp getTimestamp( String a, Calendar b) throws SQLException { throw unsupported(); }
    public Timestamp getTimestamp( int a, Calendar b) throws SQLException { throw unsupported(); }
    public int getType() throws SQLException { throw unsupported(); }
    public URL getURL( String a) throws SQLException { throw unsupported(); }
    public URL getURL( int a) throws SQLException { throw unsupported(); }
    public InputStream getUnicodeStream( String a) throws SQLException { throw unsupported(); }
    public InputStream getUnicodeStream( int a) throws SQLException { throw unsupported(); }
    public SQLWarning getWarnings() throws SQLException { throw unsupported(); }
    public void insertRow() throws SQLException { throw unsupported(); }
    public boolean isAfterLast() throws SQLException { throw unsupported(); }
    public boolean isBeforeFirst() throws SQLException { throw unsupported(); }
    /**
     * close keeps no closed state for this method to report.
     */
    public boolean isClosed() throws SQLException { throw unsupported(); }
    public boolean isFirst() throws SQLException { throw unsupported(); }
    public boolean isLast() throws SQLException { throw unsupported(); }
    public boolean isWrapperFor( Class<?> a) throws SQLException { throw unsupported(); }
    public boolean last() throws SQLException { throw unsupported(); }
    public void moveToCurrentRow() throws SQLException { throw unsupported(); }
    public void moveToInsertRow() throws SQLException { throw unsupported(); }
    /**
     * Moving backward goes through relative with a negative count, which asks the server.
     */
    public boolean previous() throws SQLException { throw unsupported(); }
    public void refreshRow() throws SQLException { throw unsupported(); }
    public boolean rowDeleted() throws SQLException { throw unsupported(); }
    public boolean rowInserted() throws SQLException { throw unsupported(); }
    public boolean rowUpdated() throws SQLException { throw unsupported(); }
    public void setFetchDirection( int a) throws SQLException { throw unsupported(); }
    /**
     * The batch size is the fetch size the statement passed when it executed, not a setting of the
     * result set.
     */
    public void setFetchSize( int a) throws SQLException { throw unsupported(); }
    public <T> T unwrap( Class<T> a) throws SQLException { throw unsupported(); }
    public void updateArray( String a, Array b) throws SQLException { throw unsupported(); }
    public void updateArray( int a, Array b) throws SQLException { throw unsupported(); }
    public void updateAsciiStream( String a, InputStream b) throws SQLException { throw unsupported(); }
    public void updateAsciiStream( String a, InputStream b, int c) throws SQLException { throw unsupported(); }
    public void updateAsciiStream( String a, InputStream b, long c) throws SQLException { throw unsupported(); }
    public void updateAsciiStream( int a, InputStream b) throws SQLException { throw unsupported(); }
    public void updateAsciiStream( int a, InputStream b, int c) throws SQLException { throw unsupported(); }
    public void updateAsciiStream( int a, InputStream b, long c) throws SQLException { throw unsupported(); }
    public void updateBigDecimal( String a, BigDecimal b) throws SQLException { throw unsupported(); }
    public void updateBigDecimal( int a, BigDecimal b) throws SQLException { throw unsupported(); }
    public void updateBinaryStream( String a, InputStream b) throws SQLException { throw unsupported(); }
    public void updateBinaryStream( String a, InputStream b, int c) throws SQLException { throw unsupported(); }
    public void updateBinaryStream( String a, InputStream b, long c) throws SQLException { throw unsupported(); }
    public void updateBinaryStream( int a, InputStream b) throws SQLException { throw unsupported(); }
    public void updateBinaryStream( int a, InputStream b, int c) throws SQLException { throw unsupported(); }
    public void updateBinaryStream( int a, InputStream b, long c) throws SQLException { throw unsupported(); }
    public void updateBlob( String a, Blob b) throws SQLException { throw unsupported(); }
    public void updateBlob( String a, InputStream b) throws SQLException { throw unsupported(); }
    public void updateBlob( String a, InputStream b, long c) throws SQLException { throw unsupported(); }
    public void updateBlob( int a, Blob b) throws SQLException { throw unsupported(); }
    public void updateBlob( int a, InputStream b) throws SQLException { throw unsupported(); }
    public void updateBlob( int a, InputStream b, long c) throws SQLException { throw unsupported(); }
    public void updateBoolean( String a, boolean b) throws SQLException { throw unsupported(); }
    public void updateBoolean( int a, boolean b) throws SQLException { throw unsupported(); }
    public void updateByte( String a, byte b) throws SQLException { throw unsupported(); }
    public void updateByte( int a, byte b) throws SQLException { throw unsupported(); }
    public void updateBytes( String a, byte[] b) throws SQLException { throw unsupported(); }
    public void updateBytes( int a, byte[] b) throws SQLException { throw unsupported(); }
    public void updateCharacterStream( String a, Reader b) throws SQLException { throw unsupported(); }
    public void updateCharacterStream( String a, Reader b, int c) throws SQLException { throw unsupported(); }
    public void updateCharacterStream( String a, Reader b, long c) throws SQLException { throw unsupported(); }
    public void updateCharacterStream( int a, Reader b) throws SQLException { throw unsupported(); }
    public void updateCharacterStream( int a, Reader b, int c) throws SQLException { throw unsupported(); }
    public void updateCharacterStream( int a, Reader b, long c) throws SQLException { throw unsupported(); }
    public void updateClob( String a, Clob b) throws SQLException { throw unsupported(); }
    public void updateClob( String a, Reader b) throws SQLException { throw unsupported(); }
    public void updateClob( String a, Reader b, long c) throws SQLException { throw unsupported(); }
    public void updateClob( int a, Clob b) throws SQLException { throw unsupported(); }
    public void updateClob( int a, Reader b) throws SQLException { throw unsupported(); }
    public void updateClob( int a, Reader b, long c) throws SQLException { throw unsupported(); }
    public void updateDate( String a, Date b) throws SQLException { throw unsupported(); }
    public void updateDate( int a, Date b) throws SQLException { throw unsupported(); }
    public void updateDouble( String a, double b) throws SQLException { throw unsupported(); }
    public void updateDouble( int a, double b) throws SQLException { throw unsupported(); }
    public void updateFloat( String a, float b) throws SQLException { throw unsupported(); }
    public void updateFloat( int a, float b) throws SQLException { throw unsupported(); }
    public void updateInt( String a, int b) throws SQLException { throw unsupported(); }
    public void updateInt( int a, int b) throws SQLException { throw unsupported(); }
    public void updateLong( String a, long b) throws SQLException { throw unsupported(); }
    public void updateLong( int a, long b) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream( String a, Reader b) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream( String a, Reader b, long c) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream( int a, Reader b) throws SQLException { throw unsupported(); }
    public void updateNCharacterStream( int a, Reader b, long c) throws SQLException { throw unsupported(); }
    public void updateNClob( String a, NClob b) throws SQLException { throw unsupported(); }
    public void updateNClob( String a, Reader b) throws SQLException { throw unsupported(); }
    public void updateNClob( String a, Reader b, long c) throws SQLException { throw unsupported(); }
    public void updateNClob( int a, NClob b) throws SQLException { throw unsupported(); }
    public void updateNClob( int a, Reader b) throws SQLException { throw unsupported(); }
    public void updateNClob( int a, Reader b, long c) throws SQLException { throw unsupported(); }
    public void updateNString( String a, String b) throws SQLException { throw unsupported(); }
    public void updateNString( int a, String b) throws SQLException { throw unsupported(); }
    public void updateNull( String a) throws SQLException { throw unsupported(); }
    public void updateNull( int a) throws SQLException { throw unsupported(); }
    public void updateObject( String a, Object b) throws SQLException { throw unsupported(); }
    public void updateObject( String a, Object b, int c) throws SQLException { throw unsupported(); }
    public void updateObject( int a, Object b) throws SQLException { throw unsupported(); }
    public void updateObject( int a, Object b, int c) throws SQLException { throw unsupported(); }
    public void updateRef( String a, Ref b) throws SQLException { throw unsupported(); }
    public void updateRef( int a, Ref b) throws SQLException { throw unsupported(); }
    /**
     * Results are read-only: updateRow and every update method throw.
     */
    public void updateRow() throws SQLException { throw unsupported(); }
    public void updateRowId( String a, RowId b) throws SQLException { throw unsupported(); }
    public void updateRowId( int a, RowId b) throws SQLException { throw unsupported(); }
    public void updateSQLXML( String a, SQLXML b) throws SQLException { throw unsupported(); }
    public void updateSQLXML( int a, SQLXML b) throws SQLException { throw unsupported(); }
    public void updateShort( String a, short b) throws SQLException { throw unsupported(); }
    public void updateShort( int a, short b) throws SQLException { throw unsupported(); }
    public void updateString( String a, String b) throws SQLException { throw unsupported(); }
    public void updateString( int a, String b) throws SQLException { throw unsupported(); }
    public void updateTime( String a, Time b) throws SQLException { throw unsupported(); }
    public void updateTime( int a, Time b) throws SQLException { throw unsupported(); }
    public void updateTimestamp( String a, Timestamp b) throws SQLException { throw unsupported(); }
    public void updateTimestamp( int a, Timestamp b) throws SQLException { throw unsupported(); }
}
