package com.dorvaza.o3.jdbc.thin;

/**
 * The one row of a cube info result: a java.sql.Types value and a cell for each column.
 */
public class CubeInfoFetchRow implements FetchRow {
    private static final long serialVersionUID = 1L;
    private int[] sqlTypes;
    private Object[] data;

    public CubeInfoFetchRow(int[] sqlTypes, Object[] data) {
        this.sqlTypes = sqlTypes;
        this.data = data;
    }

    public int[] getSqlTypes() {
        return sqlTypes;
    }

    public Object[] getData() {
        return data;
    }
}
