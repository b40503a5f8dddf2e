/*
 * Reads the binary layout written by O3ThinMarshaller from a DataInput, rebuilding results, driver
 * operations and SQL exceptions by reading fields in the order they were written. Arrays arrive as
 * a length followed by elements. A negative length or an unknown operation code raises
 * IOException, and a stream that ends early fails with EOFException from DataInput.
 */
package com.dorvaza.o3.jdbc.thin;

import java.io.DataInput;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

public class O3ThinUnMarshaller {

    /**
     * The leading flag decides whether a single cube info row or a counted list of data rows
     * follows.
     */
    public static O3ThinResult readO3ThinResult(DataInput in) throws IOException {
        boolean isCubeInfo = in.readBoolean();
        FetchResult fetchResult = null;
        if (isCubeInfo) {
            fetchResult = readCubeInfoFetchResult(in);
        } else {
            fetchResult = readDataFetchResult(in);
        }

        String[] columnNames = readStringArray(in);
        int[] columnTypes = readIntArray(in);
        int labelColumnCount =  in.readInt();
        
        return new O3ThinResult(fetchResult, columnNames, columnTypes, labelColumnCount, isCubeInfo);
    }

    /**
     * Cube info carries no row count, so exactly one row is read and wrapped in a one-element
     * array.
     */
    public static FetchResult readCubeInfoFetchResult(DataInput in) throws IOException {
        CubeInfoFetchRow row = readCubeInfo(in);
        return new FetchResult(new CubeInfoFetchRow[] {row});
    }

    /**
     * Rows are gathered in a list, so a large declared length allocates nothing until rows
     * actually arrive; a truncated stream fails partway through.
     */
    public static FetchResult readDataFetchResult(DataInput in) throws IOException {
        int length = readLength(in);

        List<DataFetchRow> rows = new ArrayList<DataFetchRow>();
        for (int i = 0; i < length; i++) {
            rows.add(readFetchRow(in));
        }

        return new FetchResult(rows.toArray(new DataFetchRow[rows.size()]));
    }

    /**
     * Types are read first, and each type selects how its value is decoded: DATE becomes
     * java.util.Date and TIMESTAMP becomes java.sql.Timestamp from epoch milliseconds, while any
     * other type becomes a String. A Types.INTEGER value 42 written through toString therefore
     * comes back as the text "42".
     */
    private static CubeInfoFetchRow readCubeInfo(DataInput in) throws IOException {
        int[] types = readIntArray(in);
        Object[] values = new Object[types.length];
        
        for (int i = 0; i < types.length; i++) {
            switch (types[i]) {
                case Types.DATE :
                    values[i] = new java.util.Date(in.readLong());
                    break;
                case Types.TIMESTAMP :
                    values[i] = new java.sql.Timestamp(in.readLong());
                    break;
                default :
                    values[i] = in.readUTF();
            }
        }
        return new CubeInfoFetchRow(types, values);
    }

    /**
     * Values are read before labels to match writeDataFetchRow, although the constructor takes
     * labels first.
     */
    private static DataFetchRow readFetchRow(DataInput in) throws IOException {
        double[] data = readDoubleArray(in);
        String[] labels = readStringArray(in);
        return new DataFetchRow(labels, data);
    }

    /**
     * Maps the int back to the enum by ordinal, so 1 gives RELATIVE; codes outside 0 to
     * values().length - 1 are rejected before indexing.
     */
    public static O3DriverOperation readO3DriverOperation(DataInput in) throws IOException {
        int type = in.readInt();
        O3DriverOperationType[] operationTypes = O3DriverOperationType.values();
        if (type < 0 || type >= operationTypes.length) {
            throw new IOException("Invalid operation type: " + type);
        }
        O3DriverOperationType operationType = operationTypes[type];

        int arg = in.readInt();

        return new O3DriverOperation(operationType, arg);
    }

    /**
     * The empty strings written for a null message or state come back as empty strings, not null.
     * This also decodes writeException output, where the state holds a class name and the code is
     * -1.
     */
    public static SQLException readSQLException(DataInput in) throws IOException {
        String message = in.readUTF();
        String state = in.readUTF();
        int errorCode = in.readInt();
        return new SQLException(message, state, errorCode);
    }

    /**
     * Zero passes, and it yields an empty array.
     */
    private static int readLength(DataInput in) throws IOException {
        int length = in.readInt();
        if (length < 0) {
            throw new IOException("Invalid array length: " + length);
        }
        return length;
    }

    private static String[] readStringArray(DataInput in) throws IOException {
        int length = readLength(in);
        List<String> values = new ArrayList<String>();
        for (int i = 0; i < length; i++) {
            values.add(in.readUTF());
        }
        return values.toArray(new String[values.size()]);
    }

    /**
     * Boxes the values into a list, then unboxes them into an int array of the same size.
     */
    private static int[] readIntArray(DataInput in) throws IOException {
        int length = readLength(in);
        List<Integer> values = new ArrayList<Integer>();
        for (int i = 0; i < length; i++) {
            values.add(in.readInt());
        }
        int[] ret = new int[values.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = values.get(i);
        }
        return ret;
    }

    private static double[] readDoubleArray(DataInput in) throws IOException {
        int length = readLength(in);
        List<Double> values = new ArrayList<Double>();
        for (int i = 0; i < length; i++) {
            values.add(in.readDouble());
        }
        double[] ret = new double[values.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = values.get(i);
        }

        return ret;
    }

}
