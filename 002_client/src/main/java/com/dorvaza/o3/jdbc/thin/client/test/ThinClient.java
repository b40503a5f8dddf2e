/*
 * Command-line check of the driver: connects with the URL, user and password from args 0 to 2 and
 * runs the query in args 3. It prints one tab-separated header line of column names, then one line
 * per row. The connection is closed by try-with-resources even if the query fails.
 */
package com.dorvaza.o3.jdbc.thin.client.test;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;

/**
 * Runs one query through the driver and prints the column names and each row's values.
 * Arguments: URL, user, password, query.
 */
public class ThinClient
{
    public static void main( String[] args)
        throws Exception
    {
        // Loads the driver class by name so it can register with DriverManager before
        // getConnection looks up the URL.
        Class.forName( "com.dorvaza.o3.jdbc.thin.client.O3ThinDriver");

        try ( Connection connection = DriverManager.getConnection( args[ 0], args[ 1], args[ 2]))
        {
            ResultSet rs = connection.createStatement().executeQuery( args[ 3]);

            ResultSetMetaData meta = rs.getMetaData();

            StringBuilder line = new StringBuilder();

            for ( int i = 1; i <= meta.getColumnCount(); i++)
            {
                // The tab is added only from the second column on, so lines have no leading tab.
                line.append( i > 1 ? "\t" : "").append( meta.getColumnName( i));
            }

            System.out.println( line);

            while ( rs.next())
            {
                line.setLength( 0);

                for ( int i = 1; i <= meta.getColumnCount(); i++)
                {
                    String value = rs.getString( i);

                    // wasNull must follow the getString call for the same column. A SQL NULL
                    // prints as the text null.
                    line.append( i > 1 ? "\t" : "").append( rs.wasNull() ? "null" : value);
                }

                System.out.println( line);
            }
        }
    }
}
