/*
 * Client side of a binary request/reply protocol over one TCP socket, used as the driver session.
 * Each public call writes an opcode byte and its payload to the socket, flushes, then reads a
 * boolean status. False means an encoded SQLException follows, which is read and thrown; true
 * means the reply payload follows and is decoded by O3ThinUnMarshaller. All calls share one stream
 * pair with no locking, so a reply must be read in full before the next request starts. Every
 * IOException becomes an SQLException that carries only its message.
 */
package com.dorvaza.o3.jdbc.thin.client;

import com.dorvaza.o3.jdbc.thin.FetchResult;
import com.dorvaza.o3.jdbc.thin.O3DriverOperation;
import com.dorvaza.o3.jdbc.thin.O3DriverSession;
import com.dorvaza.o3.jdbc.thin.O3ThinMarshaller;
import com.dorvaza.o3.jdbc.thin.O3ThinResult;
import com.dorvaza.o3.jdbc.thin.O3ThinUnMarshaller;
import com.dorvaza.o3.jdbc.thin.PrepareResult;
import com.dorvaza.o3.jdbc.thin.ThinConstants;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.sql.SQLException;
import java.util.Properties;
import java.util.logging.Logger;

public class O3TcpDriverSession
    implements O3DriverSession
{
    /**
     * The logger is named after the O3DriverSession interface, not this class, so its level is
     * configured under that name.
     */
    private static final Logger log = Logger.getLogger(O3DriverSession.class.getName());

    private Socket socket;

    private DataInputStream dataIn;

    private DataOutputStream dataOut;

    /**
     * Wraps the socket's streams once and exchanges no bytes; the wrappers are used until close.
     */
    public O3TcpDriverSession( Socket socket)
        throws IOException
    {
        this.socket = socket;

        this.dataIn = new DataInputStream( socket.getInputStream());

        this.dataOut = new DataOutputStream( socket.getOutputStream());
    }

    /**
     * Shuts down in two steps: CLOSE, then its status, then DISCONNECT. The finally block closes
     * the socket on every path, and if that close throws, its SQLException replaces any exception
     * already in flight.
     */
    public void close()
        throws SQLException
    {
        try
        {
            dataOut.writeByte( ThinConstants.CLOSE);

            dataOut.flush();

            // Limits the wait for the CLOSE status to 1000 ms. A timeout raises
            // SocketTimeoutException, which is an IOException, so it surfaces as SQLException
            // while the finally block still closes the socket.
            socket.setSoTimeout( 1000);

            if ( !dataIn.readBoolean())
            {
                throw O3ThinUnMarshaller.readSQLException( dataIn);
            }

            // DISCONNECT is sent only after a successful status; a false status throws before
            // reaching it.
            dataOut.writeByte( ThinConstants.DISCONNECT);

            dataOut.flush();
        }
        catch ( IOException e)
        {
            throw new SQLException( e.getMessage());
        }
        finally
        {
            try
            {
                socket.close();
            }
            catch ( IOException e)
            {
                throw new SQLException( e.getMessage());
            }
        }
    }

    /**
     * Sends the query as modified UTF-8 and builds the PrepareResult from the int in the reply. If
     * the encoded query exceeds 65535 bytes, writeUTF throws UTFDataFormatException, which is
     * reported as SQLException.
     */
    public PrepareResult prepare( String query)
        throws SQLException
    {
        try
        {
            dataOut.writeByte( ThinConstants.PREPARE_STMT);

            dataOut.writeUTF( query);

            dataOut.flush();

            if ( !dataIn.readBoolean())
            {
                throw O3ThinUnMarshaller.readSQLException( dataIn);
            }

            return new PrepareResult( dataIn.readInt());
        }
        catch ( IOException e)
        {
            throw new SQLException( e.getMessage());
        }
    }

    /**
     * No id from prepare is sent with the parameters. For parameters {"a", null} and fetchSize 100
     * the bytes are: opcode, int 100, count byte 2, TYPE_STRING, UTF "a" (two length bytes then
     * one data byte), TYPE_NULL. A null array sends count 0 and no parameters.
     */
    public O3ThinResult execute( Object[] parameters, int fetchSize)
        throws SQLException
    {
        try
        {
            // The request is built whole before any of it is sent, so a refused parameter sends nothing.
            ByteArrayOutputStream request = new ByteArrayOutputStream();

            // This local dataOut shadows the field and writes only into the buffer; this.dataOut
            // below is the socket.
            DataOutputStream dataOut = new DataOutputStream( request);

            dataOut.writeByte( ThinConstants.EXECUTE_PREPARED);

            dataOut.writeInt( fetchSize);

            // writeByte keeps only the low eight bits, so the count travels as a single byte.
            dataOut.writeByte( parameters == null ? 0 : parameters.length);

            if ( parameters != null)
            {
                for ( Object p : parameters)
                {
                    marshall( dataOut, p);
                }
            }

            // Copies the whole buffered request to the socket in one write.
            request.writeTo( this.dataOut);

            this.dataOut.flush();

            if ( !dataIn.readBoolean())
            {
                throw O3ThinUnMarshaller.readSQLException( dataIn);
            }

            return O3ThinUnMarshaller.readO3ThinResult( dataIn);
        }
        catch ( IOException e)
        {
            throw new SQLException( e.getMessage());
        }
    }

    /**
     * Each parameter is a tag byte plus value: TYPE_STRING followed by a UTF string, or TYPE_NULL
     * alone for null. Any other type throws.
     */
    private void marshall( DataOutputStream dataOut, Object p)
        throws IOException, SQLException
    {
        if ( p instanceof String)
        {
            dataOut.writeByte( ThinConstants.TYPE_STRING);

            dataOut.writeUTF( ( String) p);
        }
        else
        {
            if ( p == null)
            {
                dataOut.writeByte( ThinConstants.TYPE_NULL);
            }
            else
            {
                throw new SQLException("Unsupported parameter type: " + (p == null ? "null" : p.getClass().getName()));
            }
        }
    }

    /**
     * The field order differs from the prepared form: here the query text comes before fetchSize.
     */
    public O3ThinResult execute( String query, int fetchSize)
        throws SQLException
    {
        try
        {
            dataOut.writeByte( ThinConstants.EXECUTE);

            dataOut.writeUTF( query);

            dataOut.writeInt( fetchSize);

            dataOut.flush();

            if ( !dataIn.readBoolean())
            {
                throw O3ThinUnMarshaller.readSQLException( dataIn);
            }

            return O3ThinUnMarshaller.readO3ThinResult( dataIn);
        }
        catch ( IOException e)
        {
            throw new SQLException( e.getMessage());
        }
    }

    /**
     * Serialises the operation with O3ThinMarshaller after the opcode and decodes the reply with
     * the same data decoder that fetch uses.
     */
    public FetchResult executeOperation( O3DriverOperation op)
        throws SQLException
    {
        try
        {
            dataOut.writeByte( ThinConstants.EXECUTE_OPERATION);

            O3ThinMarshaller.writeO3DriverOperation( dataOut, op);

            dataOut.flush();

            if ( !dataIn.readBoolean())
            {
                throw O3ThinUnMarshaller.readSQLException( dataIn);
            }

            return O3ThinUnMarshaller.readDataFetchResult( dataIn);
        }
        catch ( IOException e)
        {
            throw new SQLException( e.getMessage());
        }
    }

    public FetchResult fetchCubeInfo()
        throws SQLException
    {
        try
        {
            // This method and fetch send the same opcode FETCH and differ only in how the reply is
            // decoded.
            dataOut.writeByte( ThinConstants.FETCH);

            dataOut.flush();

            if ( !dataIn.readBoolean())
            {
                throw O3ThinUnMarshaller.readSQLException( dataIn);
            }

            return O3ThinUnMarshaller.readCubeInfoFetchResult( dataIn);
        }
        catch ( IOException e)
        {
            throw new SQLException( e.getMessage());
        }
    }

    /**
     * Reads the reply to FETCH as a data fetch result, whereas fetchCubeInfo reads it as cube
     * info.
     */
    public FetchResult fetch()
        throws SQLException
    {
        try
        {
            dataOut.writeByte( ThinConstants.FETCH);

            dataOut.flush();

            if ( !dataIn.readBoolean())
            {
                throw O3ThinUnMarshaller.readSQLException( dataIn);
            }

            return O3ThinUnMarshaller.readDataFetchResult( dataIn);
        }
        catch ( IOException e)
        {
            throw new SQLException( e.getMessage());
        }
    }
    
    /**
     * The request is the opcode, then user and password (or the trusted name twice), then
     * COLUMNS_TYPE (or "" when unset), the MEMBER_BY_LABEL flag and driverType. After a true
     * status the method returns a second boolean read from the server.
     */
    public boolean login( Properties properties, int driverType)
        throws SQLException
    {
        try
        {
        	// A user name supplied for the thread takes precedence over the user and password
        	// properties. With TRUSTED_LOGIN it is written in both the user and password slots.
        	String trustedUserName = getThreadTrustedUserName();

            if (trustedUserName != null) {
                log.fine("Sending trusted login, user: " + trustedUserName);
            	dataOut.writeByte(ThinConstants.TRUSTED_LOGIN);

                dataOut.writeUTF(trustedUserName);
                dataOut.writeUTF(trustedUserName);
            } else {
	            dataOut.writeByte( ThinConstants.LOGIN);
	
	            // If the property is missing, writeUTF throws NullPointerException, and that
	            // exception is not turned into SQLException.
	            dataOut.writeUTF( properties.getProperty( USER_PROP));
	
	            dataOut.writeUTF( properties.getProperty( PASSWORD_PROP));
            }
            if ( properties.getProperty( COLUMNS_TYPE) == null )
            {
                dataOut.writeUTF( "");
            }
            else
            {
                dataOut.writeUTF( properties.getProperty( COLUMNS_TYPE));
            }
            if ( properties.getProperty( MEMBER_BY_LABEL) == null )
            {
                dataOut.writeBoolean( false );
            }
            else
            {
                // parseBoolean is true only for "true" in any letter case; any other text sends
                // false.
                dataOut.writeBoolean( Boolean.parseBoolean( properties.getProperty( MEMBER_BY_LABEL)));
            }

            dataOut.writeInt( driverType );

            dataOut.flush();

            if ( !dataIn.readBoolean())
            {
                throw O3ThinUnMarshaller.readSQLException( dataIn);
            }

            return dataIn.readBoolean();
        }
        catch ( IOException e)
        {
            throw new SQLException( e.getMessage());
        }
    }

    /**
     * Loads the class through the thread's context class loader, initialising it, and calls its
     * static no-argument getUserName. A missing class, a missing method, a failed call or a
     * non-String result each yield null, and login then uses the normal properties.
     */
    private String getThreadTrustedUserName() {
        Class<?> cl = null;

        try {
            cl = Class.forName( "com.dorvaza.cs.ejb.user.CSTrustedUserInfo"
                    , true
                    , Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            log.fine("Class loading failed; " + e);
            return null;
        }

        try {
            return cl == null
                    ? null
                    : (String)cl.getMethod("getUserName")
                    .invoke(null);
        } catch(Exception exc) {
            log.fine("Reflection invocation failed; " + exc);
            return null;
        }
    }
}
