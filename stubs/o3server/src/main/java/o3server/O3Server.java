/*
 * STAND-IN for the O3 cube server, which is no part of this project: the thin driver's protocol
 * over TCP, and one session over RMI, answering from the CSV cubes of a folder (see O3Session).
 */
package o3server;

import com.dorvaza.o3.jdbc.thin.O3DriverSession;
import com.dorvaza.o3.jdbc.thin.O3ThinMarshaller;
import com.dorvaza.o3.jdbc.thin.O3ThinUnMarshaller;
import com.dorvaza.o3.jdbc.thin.ThinConstants;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.SQLException;
import java.util.Properties;

public class O3Server {
    // Held here so that neither the registry nor the exported session is collected.
    private static Registry registry;
    private static O3Session rmiSession;

    // Arguments: [port] [cube folder]
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7777;
        File cubes = new File(args.length > 1 ? args[1] : "stubs/o3server/cubes");
        startRmi(2133, cubes);
        System.out.println("O3 stand-in: TCP port " + startTcp(port, cubes) + ", RMI registry port 2133");
    }

    // Listens on the port (0: any free one), a thread and a session per connection; returns the port.
    public static int startTcp(int port, File cubes) throws IOException {
        ServerSocket server = new ServerSocket(port);
        new Thread(() -> {
            try {
                while (true) {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket, new O3Session(cubes))).start();
                }
            } catch (IOException e) {
                System.err.println("O3 stand-in stops listening: " + e);
            }
        }).start();
        return server.getLocalPort();
    }

    public static void startRmi(int registryPort, File cubes) throws RemoteException {
        registry = LocateRegistry.createRegistry(registryPort);
        rmiSession = new O3Session(cubes);
        registry.rebind(O3DriverSession.SESSION_NAME, UnicastRemoteObject.exportObject(rmiSession, 0));
    }

    private static void serve(Socket socket, O3Session session) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            for (int op = in.read(); op >= 0 && op != ThinConstants.DISCONNECT; op = in.read()) {
                ByteArrayOutputStream reply = new ByteArrayOutputStream();
                try {
                    answer(op, in, new DataOutputStream(reply), session);
                    out.writeBoolean(true);
                    reply.writeTo(out);
                } catch (SQLException e) {
                    out.writeBoolean(false);
                    O3ThinMarshaller.writeSQLException(out, e);
                } catch (Exception e) {
                    out.writeBoolean(false);
                    // The session wraps a cube file's IOException in a RemoteException for RMI.
                    O3ThinMarshaller.writeException(out, e instanceof RemoteException ? e.getCause() : e);
                }
                out.flush();
            }
        } catch (IOException e) {
            System.err.println("O3 stand-in drops a connection: " + e);
        }
    }

    // Reads an operation's request and writes what follows the status in the reply.
    private static void answer(int op, DataInputStream in, DataOutputStream out, O3Session session) throws Exception {
        switch (op) {
            case ThinConstants.LOGIN:
            case ThinConstants.TRUSTED_LOGIN:
                Properties props = new Properties();
                props.setProperty(O3DriverSession.USER_PROP, in.readUTF());
                props.setProperty(O3DriverSession.PASSWORD_PROP, in.readUTF());
                // COLUMNS_TYPE, MEMBER_BY_LABEL and the driver type are read and ignored.
                in.readUTF();
                in.readBoolean();
                int driverType = in.readInt();
                out.writeBoolean(op == ThinConstants.LOGIN ? session.login(props, driverType)
                        : session.trustedLogin(props.getProperty(O3DriverSession.USER_PROP)));
                break;
            case ThinConstants.EXECUTE:
                String sql = in.readUTF();
                O3ThinMarshaller.writeO3ThinResult(out, session.execute(sql, in.readInt()));
                break;
            case ThinConstants.PREPARE_STMT:
                out.writeInt(session.prepare(in.readUTF()).getParametersCount());
                break;
            case ThinConstants.EXECUTE_PREPARED:
                int fetchSize = in.readInt();
                Object[] params = new Object[in.readUnsignedByte()];
                for (int i = 0; i < params.length; i++) {
                    params[i] = in.readByte() == ThinConstants.TYPE_STRING ? in.readUTF() : null;
                }
                O3ThinMarshaller.writeO3ThinResult(out, session.execute(params, fetchSize));
                break;
            case ThinConstants.FETCH:
                O3ThinMarshaller.writeFetchResult(out, session.fetch());
                break;
            case ThinConstants.EXECUTE_OPERATION:
                O3ThinMarshaller.writeFetchResult(out, session.executeOperation(O3ThinUnMarshaller.readO3DriverOperation(in)));
                break;
            case ThinConstants.CLOSE:
                session.close();
                break;
            default:
                throw new IOException("Unknown operation: " + op);
        }
    }
}
