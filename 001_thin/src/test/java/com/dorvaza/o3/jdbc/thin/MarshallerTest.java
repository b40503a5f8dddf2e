/*
 * Checks that what O3ThinMarshaller writes to a DataOutputStream, O3ThinUnMarshaller reads back
 * intact. It covers whole results, bare fetch results, driver operations and exceptions, and it
 * checks that the readers reject a bad operation type or array length. Each test writes through a
 * lambda into an in-memory buffer with roundTrip and reads those bytes back, so no socket is
 * involved. The shared INFO row supplies a cube info row whose integer cell comes back as text.
 */
package com.dorvaza.o3.jdbc.thin;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;

import org.junit.Test;

public class MarshallerTest {

    /**
     * Lets a test hand its writing step to roundTrip as a lambda that may throw IOException, which
     * a plain Consumer could not.
     */
    interface Write {
        void to(DataOutputStream out) throws IOException;
    }

    /**
     * Runs the write against an in-memory buffer and returns a stream over exactly the bytes
     * written, so a reader that consumes all of them leaves available() at zero.
     */
    private static DataInputStream roundTrip(Write write) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        write.to(new DataOutputStream(bytes));
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /**
     * The DATE and TIMESTAMP cells come back as equal Date and Timestamp objects, while the
     * INTEGER cell 12 comes back as the string "12".
     */
    private static final CubeInfoFetchRow INFO = new CubeInfoFetchRow(
            new int[] {Types.VARCHAR, Types.DATE, Types.TIMESTAMP, Types.INTEGER},
            new Object[] {"Demo.cube", new Date(1000), new Timestamp(2000), 12});

    @Test
    public void dataResultRoundTrip() throws IOException {
        // The two rows differ in label and value counts, so each row's array lengths must travel
        // with it rather than one width for the whole result.
        DataFetchRow[] rows = {new DataFetchRow(new String[] {"a", "b"}, new double[] {1, 2}),
                new DataFetchRow(new String[] {"c"}, new double[] {3.5})};
        O3ThinResult sent = new O3ThinResult(new FetchResult(rows), new String[] {"P", "U"},
                new int[] {Types.VARCHAR, Types.DOUBLE}, 1);
        O3ThinResult read = O3ThinUnMarshaller.readO3ThinResult(roundTrip(out -> O3ThinMarshaller.writeO3ThinResult(out, sent)));

        assertFalse(read.isCubeInfo());
        assertArrayEquals(sent.getColumnNames(), read.getColumnNames());
        assertArrayEquals(sent.getColumnTypes(), read.getColumnTypes());
        assertEquals(1, read.getLabelColumnCount());
        DataFetchRow[] back = (DataFetchRow[]) read.getFetchResult().getRows();
        assertArrayEquals(new String[] {"a", "b"}, back[0].getLabels());
        assertArrayEquals(new double[] {3.5}, back[1].getData(), 0);
    }

    @Test
    public void cubeInfoResultRoundTrip() throws IOException {
        // The trailing true marks the result as cube info, so the reader uses the cube info row
        // layout; the label column count here is 0.
        O3ThinResult sent = new O3ThinResult(new FetchResult(new CubeInfoFetchRow[] {INFO}),
                new String[] {"Cube", "Day", "Updated", "Facts"}, INFO.getSqlTypes(), 0, true);
        O3ThinResult read = O3ThinUnMarshaller.readO3ThinResult(roundTrip(out -> O3ThinMarshaller.writeO3ThinResult(out, sent)));

        assertTrue(read.isCubeInfo());
        Object[] data = ((CubeInfoFetchRow) read.getFetchResult().getRows()[0]).getData();
        assertEquals("Demo.cube", data[0]);
        assertEquals(new Date(1000), data[1]);
        assertEquals(new Timestamp(2000), data[2]);
        assertEquals("12", data[3]);
    }

    @Test
    public void writeFetchResultChoosesLayoutFromRowArrayType() throws IOException {
        // Negative infinity must pass through the data layout unchanged.
        DataFetchRow row = new DataFetchRow(new String[] {"x"}, new double[] {Double.NEGATIVE_INFINITY});
        FetchResult data = O3ThinUnMarshaller.readDataFetchResult(
                roundTrip(out -> O3ThinMarshaller.writeFetchResult(out, new FetchResult(new DataFetchRow[] {row}))));
        assertEquals(Double.NEGATIVE_INFINITY, ((DataFetchRow) data.getRows()[0]).getData()[0], 0);

        FetchResult info = O3ThinUnMarshaller.readCubeInfoFetchResult(
                roundTrip(out -> O3ThinMarshaller.writeFetchResult(out, new FetchResult(new CubeInfoFetchRow[] {INFO}))));
        assertEquals("Demo.cube", ((CubeInfoFetchRow) info.getRows()[0]).getData()[0]);

        // A plain FetchRow[] matches neither layout, and writeFetchResult writes no bytes at all
        // for it.
        assertEquals(0, roundTrip(out -> O3ThinMarshaller.writeFetchResult(out, new FetchResult(new FetchRow[] {row}))).available());
    }

    @Test
    public void operationAndExceptionsRoundTrip() throws IOException {
        O3DriverOperation op = O3ThinUnMarshaller.readO3DriverOperation(roundTrip(
                out -> O3ThinMarshaller.writeO3DriverOperation(out, new O3DriverOperation(O3DriverOperationType.RELATIVE, -3))));
        assertEquals(O3DriverOperationType.RELATIVE, op.getType());
        assertEquals(-3, op.getArgument());

        SQLException e = O3ThinUnMarshaller.readSQLException(roundTrip(
                out -> O3ThinMarshaller.writeSQLException(out, new SQLException("REASON", "BAD STATE", -12))));
        assertEquals("REASON", e.getMessage());
        assertEquals("BAD STATE", e.getSQLState());
        assertEquals(-12, e.getErrorCode());

        // An exception that is not an SQLException is written in the same shape and read back as
        // one: its message is kept, its class name becomes the SQL state and its error code is -1.
        e = O3ThinUnMarshaller.readSQLException(roundTrip(
                out -> O3ThinMarshaller.writeException(out, new FileNotFoundException("Demo.cube"))));
        assertEquals("Demo.cube", e.getMessage());
        assertEquals(FileNotFoundException.class.getName(), e.getSQLState());
        assertEquals(-1, e.getErrorCode());
    }

    @Test
    public void readersRejectCorruptInput() {
        // An operation type code the reader does not accept, here 2, fails with an IOException
        // that names the code.
        assertEquals("Invalid operation type: 2", assertThrows(IOException.class,
                () -> O3ThinUnMarshaller.readO3DriverOperation(roundTrip(out -> out.writeInt(2)))).getMessage());
        // A negative leading array length fails with an IOException that names it.
        assertEquals("Invalid array length: -1", assertThrows(IOException.class,
                () -> O3ThinUnMarshaller.readDataFetchResult(roundTrip(out -> out.writeInt(-1)))).getMessage());
    }
}
