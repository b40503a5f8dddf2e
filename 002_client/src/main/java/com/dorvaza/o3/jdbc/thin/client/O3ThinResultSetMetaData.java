/*
 * Exposes a result's column names and JDBC type codes through ResultSetMetaData, reading them from
 * the O3ThinResult arrays on every call. JDBC numbers columns from 1, so each lookup subtracts one
 * before indexing. A column number outside 1..count throws ArrayIndexOutOfBoundsException rather
 * than SQLException. Every other metadata method throws the exception built by
 * O3ThinConnection.unsupported.
 */
package com.dorvaza.o3.jdbc.thin.client;

import static com.dorvaza.o3.jdbc.thin.client.O3ThinConnection.unsupported;

import com.dorvaza.o3.jdbc.thin.O3ThinResult;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * Column names (also as labels) and JDBC types, as the result gives them.
 */
public class O3ThinResultSetMetaData
    implements ResultSetMetaData
{
    /**
     * Holds a reference to the result and reads it again on each call, so the answers are whatever
     * the result's arrays hold at that moment.
     */
    private O3ThinResult result;

    public O3ThinResultSetMetaData( O3ThinResult result)
    {
        this.result = result;
    }

    public int getColumnCount()
    {
        // The count is the length of the names array; getColumnType indexes the separate types
        // array by the same position.
        return result.getColumnNames().length;
    }

    public String getColumnName( int column)
    {
        // For example, column 5 of a five-column result reads names[4].
        return result.getColumnNames()[ column - 1];
    }

    public String getColumnLabel( int column)
    {
        // The result carries no separate labels, so a label is the column name.
        return getColumnName( column);
    }

    public int getColumnType( int column)
    {
        // A java.sql.Types code, for example Types.DATE for a date column.
        return result.getColumnTypes()[ column - 1];
    }

    /**
     * From here on, every method throws unsupported(), including isWrapperFor and unwrap, so a
     * caller cannot probe this object for wrapping.
     */
    public String getCatalogName( int a) throws SQLException { throw unsupported(); }
    public String getColumnClassName( int a) throws SQLException { throw unsupported(); }
    public int getColumnDisplaySize( int a) throws SQLException { throw unsupported(); }
    public String getColumnTypeName( int a) throws SQLException { throw unsupported(); }
    public int getPrecision( int a) throws SQLException { throw unsupported(); }
    public int getScale( int a) throws SQLException { throw unsupported(); }
    public String getSchemaName( int a) throws SQLException { throw unsupported(); }
    public String getTableName( int a) throws SQLException { throw unsupported(); }
    public boolean isAutoIncrement( int a) throws SQLException { throw unsupported(); }
    public boolean isCaseSensitive( int a) throws SQLException { throw unsupported(); }
    public boolean isCurrency( int a) throws SQLException { throw unsupported(); }
    public boolean isDefinitelyWritable( int a) throws SQLException { throw unsupported(); }
    public int isNullable( int a) throws SQLException { throw unsupported(); }
    public boolean isReadOnly( int a) throws SQLException { throw unsupported(); }
    public boolean isSearchable( int a) throws SQLException { throw unsupported(); }
    public boolean isSigned( int a) throws SQLException { throw unsupported(); }
    public boolean isWrapperFor( Class<?> a) throws SQLException { throw unsupported(); }
    public boolean isWritable( int a) throws SQLException { throw unsupported(); }
    public <T> T unwrap( Class<T> a) throws SQLException { throw unsupported(); }
}
