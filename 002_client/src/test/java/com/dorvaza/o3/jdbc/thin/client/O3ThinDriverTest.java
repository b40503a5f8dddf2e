/*
 * Integration tests that start a TCP server once per class over the cube files in the stubs
 * folder, then drive it through DriverManager. Most tests open a fresh demo/demo connection
 * through statement(fetchSize). The tests cover URL acceptance, batched reads and null cells,
 * login rules, error messages, prepared parameters, cursor moves, cube info and the RMI client.
 * CSTrustedUserInfo.userName is static state shared with the login code, so the test that sets it
 * resets it in finally.
 */
package com.dorvaza.o3.jdbc.thin.client;

import static org.junit.Assert.*;

import com.dorvaza.cs.ejb.user.CSTrustedUserInfo;
import com.dorvaza.o3.jdbc.thin.client.test.RMIClient;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Properties;

import o3server.O3Server;

import org.junit.BeforeClass;
import org.junit.Test;

public class O3ThinDriverTest
{
    /**
     * The path is relative to the working directory. The cube-info test also compares against this
     * file's lastModified time.
     */
    private static final File CUBES = new File( "../stubs/o3server/cubes");

    private static String host;

    @BeforeClass
    public static void startServer()
        throws Exception
    {
        // The value startTcp returns becomes the port in host, which every test URL is built from.
        host = "//localhost:" + O3Server.startTcp( 0, CUBES);
        Class.forName( "com.dorvaza.o3.jdbc.thin.client.O3ThinDriver");
    }

    private static Statement statement( int fetchSize)
        throws SQLException
    {
        // Opens a new connection on each call; tests that don't close it leave it open.
        Statement statement = DriverManager.getConnection( "jdbc:o3:thin:" + host, "demo", "demo").createStatement();
        statement.setFetchSize( fetchSize);
        return statement;
    }

    private static String failure( String password)
    {
        // Returns the refusal message. assertThrows fails the test if the login succeeds.
        return assertThrows( SQLException.class, () -> DriverManager.getConnection( "jdbc:o3:mdx:" + host, "demo", password)).getMessage();
    }

    @Test
    public void driverIsRegisteredForItsUrlsOnly()
        throws Exception
    {
        O3ThinDriver driver = ( O3ThinDriver) DriverManager.getDriver( "jdbc:o3:thin:" + host);
        // The driver is looked up by a thin URL but also accepts mdx and view URLs.
        assertTrue( driver.acceptsURL( "jdbc:o3:mdx:" + host) && driver.acceptsURL( "jdbc:o3:view:" + host));
        assertFalse( driver.acceptsURL( "jdbc:o3:grid:" + host) || driver.acceptsURL( "jdbc:other:thin:" + host));
        // connect returns null for a URL the driver does not accept, rather than throwing.
        assertNull( driver.connect( "jdbc:o3:grid:" + host, new Properties()));
    }

    @Test
    public void queryReadsLabelsNumbersAndNullsInBatches()
        throws Exception
    {
        // A fetch size of 2 means the ten rows cannot all arrive in the first batch.
        Statement statement = statement( 2);
        ResultSet rs = statement.executeQuery( "select Units Sold\nfrom Demo.cube\nrows Products, Date\ncols Location");
        // The five columns are the Products and Date row headers, then three Location columns, the
        // last of which is Austin.
        assertEquals( 5, rs.getMetaData().getColumnCount());
        assertEquals( "Austin", rs.getMetaData().getColumnName( 5));
        assertEquals( Types.DATE, rs.getMetaData().getColumnType( 2));
        assertTrue( rs.next());
        assertEquals( "Apples", rs.getString( "Products"));
        assertEquals( Date.valueOf( "2024-01-01"), rs.getDate( 2));
        assertEquals( 10, rs.getDouble( "Boston"), 0);
        assertFalse( rs.wasNull());
        // An empty cell reads as 0, and wasNull then reports true. wasNull reflects only the most
        // recent getter, so it is false again after getString(1).
        assertEquals( 0, rs.getDouble( "Austin"), 0);
        assertTrue( rs.wasNull());
        assertEquals( "Apples", rs.getString( 1));
        assertFalse( rs.wasNull());
        // Starts at 1 because one row has already been read, so the loop must reach 10 in total.
        int rows = 1;
        while ( rs.next())
        {
            rows++;
        }
        assertEquals( 10, rows);
        statement.getConnection().close();
        assertTrue( statement.getConnection().isClosed());
    }

    @Test
    public void loginRefusedAndTrustedLogin()
        throws Exception
    {
        assertEquals( "Login refused", failure( "wrong"));
        try
        {
            // With a trusted name set that differs from the login user, even the right password is
            // refused. When the trusted name matches the login user, a wrong password is accepted.
            CSTrustedUserInfo.userName = "nobody";
            assertEquals( "Login refused", failure( "demo"));
            CSTrustedUserInfo.userName = "demo";
            DriverManager.getConnection( "jdbc:o3:mdx:" + host, "demo", "wrong").close();
        }
        finally
        {
            // Cleared so later tests log in by password again.
            CSTrustedUserInfo.userName = null;
        }
    }

    @Test
    public void serverErrorsReachTheCaller()
        throws Exception
    {
        Statement statement = statement( 100);
        assertTrue( assertThrows( SQLException.class, () -> statement.executeQuery( "SELECT Units Sold FROM Nope.cube"))
            .getMessage().contains( "Nope.cube"));
        assertEquals( "Unknown column: Colour",
            assertThrows( SQLException.class, () -> statement.executeQuery( "SELECT Units Sold FROM Demo.cube ROWS Colour")).getMessage());
    }

    @Test
    public void preparedStatementSendsStringsAndNulls()
        throws Exception
    {
        // The first parameter names the cube and the second follows ROWS Location; setNull sends a
        // null for it.
        PreparedStatement statement = statement( 100).getConnection().prepareStatement( "SELECT Units Sold FROM ? ROWS Location ?");
        statement.setString( 1, "Demo.cube");
        statement.setNull( 2, Types.VARCHAR);
        ResultSet rs = statement.executeQuery();
        assertTrue( rs.next());
        assertEquals( "Boston", rs.getString( 1));
        assertEquals( 31, rs.getDouble( 2), 0);
        statement.setObject( 2, 5);
        // An Integer parameter is rejected only when the query executes, not by setObject.
        assertTrue( assertThrows( SQLException.class, () -> statement.executeQuery()).getMessage().startsWith( "Unsupported parameter type"));
        // The connection still works after the failed execute; a query without ROWS gives one
        // column.
        assertEquals( 1, statement.getConnection().createStatement().executeQuery( "SELECT Units Sold FROM Demo.cube").getMetaData().getColumnCount());
    }

    @Test
    public void firstAndRelativeMoveTheServerCursor()
        throws Exception
    {
        // With a fetch size of 2, the third row lies beyond the first batch.
        ResultSet rs = statement( 2).executeQuery( "SELECT Units Sold FROM Demo.cube ROWS Products");
        rs.next();
        rs.next();
        rs.next();
        assertEquals( "Plums", rs.getString( 1));
        // From row 3 (Plums), relative(2) lands on row 5 (Kiwis).
        assertTrue( rs.relative( 2));
        assertEquals( "Kiwis", rs.getString( 1));
        assertTrue( rs.first());
        assertEquals( "Apples", rs.getString( 1));
        assertTrue( rs.relative( 1));
        assertEquals( "Pears", rs.getString( 1));
        // Moving ten rows on from row 2 goes past the end, so the call answers false.
        assertFalse( rs.relative( 10));
    }

    @Test
    public void cubeInfo()
        throws Exception
    {
        // A query with only a FROM clause gives a cube-info result: one row with Cube, Facts and
        // Updated.
        ResultSet rs = statement( 100).executeQuery( "FROM Demo.cube");
        assertTrue( rs.next());
        assertEquals( "Demo.cube", rs.getString( "Cube"));
        assertEquals( "12", rs.getString( "Facts"));
        assertEquals( new Timestamp( new File( CUBES, "Demo.cube").lastModified()), rs.getTimestamp( "Updated"));
        assertFalse( rs.next());
    }

    @Test
    public void rmiClientRunsAgainstTheRegistry()
        throws Exception
    {
        // Uses a fixed port, 2133, unlike the TCP server.
        O3Server.startRmi( 2133, CUBES);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Captures RMIClient's printed output; the finally block restores the real stream even if
        // main throws.
        System.setOut( new PrintStream( out, true));
        try
        {
            RMIClient.main( new String[ 0]);
        }
        finally
        {
            System.setOut( stdout);
        }
        // The captured output is passed as the failure message so it shows when the check fails.
        assertTrue( out.toString(), out.toString().contains( "o3DriverSession") && !out.toString().contains( "problem"));
    }
}
