/*
 * Writes results, driver operations and exceptions to a DataOutput in the binary layout that
 * O3ThinUnMarshaller reads back field by field. Arrays go out as an int length followed by their
 * elements, and null strings become empty UTF strings. A result starts with a cube-info flag that
 * selects the row layout, then carries column names, column types and the label column count.
 */
package com.dorvaza.o3.jdbc.thin;

import java.io.DataOutput;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;

public class O3ThinMarshaller {

    public static void writeO3ThinResult(DataOutput out, O3ThinResult result) throws IOException {
        out.writeBoolean(result.isCubeInfo());
        if (result.isCubeInfo()) {
            writeCubeInfoFetchResult(out, result.getFetchResult());
        } else {
            writeDataFetchResult(out, result.getFetchResult());
        }

        writeStringArray(out, result.getColumnNames());
        writeIntArray(out, result.getColumnTypes());
        out.writeInt(result.getLabelColumnCount());
    }

    /**
     * Dispatches on the runtime type of the row array; a null array or an array of any other
     * FetchRow type writes nothing at all.
     */
    public static void writeFetchResult(DataOutput out, FetchResult fetchResult) throws IOException {
        if (fetchResult.getRows() instanceof DataFetchRow[]) {
            writeDataFetchResult(out, fetchResult);
        } else if (fetchResult.getRows() instanceof CubeInfoFetchRow[]) {
            writeCubeInfoFetchResult(out, fetchResult);
        }
    }

    /**
     * Only the first row is written, with no count, matching the reader, which always builds a
     * one-row result; an empty array throws ArrayIndexOutOfBoundsException.
     */
    public static void writeCubeInfoFetchResult(DataOutput out, FetchResult fetchResult) throws IOException {
        CubeInfoFetchRow[] rows = (CubeInfoFetchRow[]) fetchResult.getRows();
        writeCubeFetchRow(out, rows[0]);
    }

    public static void writeDataFetchResult(DataOutput out, FetchResult fetchResult) throws IOException {
        DataFetchRow[] rows = (DataFetchRow[]) fetchResult.getRows();
        out.writeInt(rows.length);

        for ( DataFetchRow row : rows ) {
            writeDataFetchRow(out, row);
        }
    }

    /**
     * The type array goes first so the reader can decode each value: DATE and TIMESTAMP as epoch
     * milliseconds, any other type as its toString text, which throws NullPointerException on a
     * null value.
     */
    private static void writeCubeFetchRow(DataOutput out, CubeInfoFetchRow row) throws IOException {
        writeIntArray(out, row.getSqlTypes());
        Object[] data = row.getData();

        // Starts at -1 because it is incremented before use, giving index 0 for the first type.
        int col = -1;
        for ( int sqlType : row.getSqlTypes() ) {
            col++;
            switch (sqlType) {
                case Types.DATE :
                    out.writeLong(((java.util.Date) data[col]).getTime());
                    break;
                case Types.TIMESTAMP :
                    out.writeLong(((java.sql.Timestamp) data[col]).getTime());
                    break;
                default :
                    out.writeUTF(data[col].toString());
            }
        }
    }

    /**
     * Values are written before labels, the order readFetchRow reads them in.
     */
    private static void writeDataFetchRow(DataOutput out, DataFetchRow row) throws IOException {
        double[] data = row.getData();
        writeDoubleArray(out, data);

        String[] labels = row.getLabels();
        writeStringArray(out, labels);
    }

    /**
     * The type is sent as its enum ordinal, so RELATIVE with argument -2 writes the ints 1 then
     * -2.
     */
    public static void writeO3DriverOperation(DataOutput out, O3DriverOperation driverOperation) throws IOException {
        out.writeInt(driverOperation.getType().ordinal());
        out.writeInt(driverOperation.getArgument());
    }

    /**
     * Null message or state are written as empty strings because writeUTF cannot take null; the
     * layout is message, state, error code.
     */
    public static void writeSQLException(DataOutput out, SQLException exception) throws IOException {
        String message = exception.getMessage();
        if (message != null) {
            out.writeUTF(message);
        } else {
            out.writeUTF("");
        }

        String state = exception.getSQLState();
        if (state != null) {
            out.writeUTF(state);
        } else {
            out.writeUTF("");
        }

        out.writeInt(exception.getErrorCode());
    }

    /**
     * Uses the same layout as writeSQLException, with the class name in the state slot and error
     * code -1, so readSQLException decodes either.
     */
    public static void writeException(DataOutput out, Throwable exception) throws IOException {
        String message = exception.getMessage();
        if (message != null) {
            out.writeUTF(message);
        } else {
            out.writeUTF("");
        }

        out.writeUTF(exception.getClass().getName());
        out.writeInt(-1);
    }

    /**
     * Null entries become empty strings, so the reader cannot tell a null from an empty string.
     */
    private static void writeStringArray(DataOutput out, String[] array) throws IOException {
        out.writeInt(array.length);
        for (String string : array) {
            if (string != null) {
                out.writeUTF(string);
            } else {
                out.writeUTF("");
            }
        }
    }

    private static void writeIntArray(DataOutput out, int[] array) throws IOException {
        out.writeInt(array.length);
        for (int data : array) {
            out.writeInt(data);
        }
    }

    private static void writeDoubleArray(DataOutput out, double[] array) throws IOException {
        out.writeInt(array.length);
        for (double data : array) {
            out.writeDouble(data);
        }
    }
}
