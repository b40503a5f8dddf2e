/*
 * STAND-IN for the O3 cube server, which is no part of this project. It speaks the thin driver's
 * protocol over TCP and serves one session over RMI, answering queries from the CSV cubes of one
 * folder (see O3Session). Every reply is written with O3ThinMarshaller.
 */
package o3server;

import com.dorvaza.o3.jdbc.thin.FetchResult;
import com.dorvaza.o3.jdbc.thin.O3DriverSession;
import com.dorvaza.o3.jdbc.thin.O3ThinMarshaller;
import com.dorvaza.o3.jdbc.thin.O3ThinResult;
import com.dorvaza.o3.jdbc.thin.O3ThinUnMarshaller;
import com.dorvaza.o3.jdbc.thin.ThinConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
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

    /**
     * Arguments: [port, 7777 by default] [cube folder, stubs/o3server/cubes by default].
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 7777;
        File cubes = new File(args.length > 1 ? args[1] : "stubs/o3server/cubes");
        startRmi(2133, cubes);
        System.out.println("O3 stand-in: TCP port " + startTcp(port, cubes) + ", RMI registry port 2133");
    }

    /**
     * Listens on the port (0: any free port), one thread and one session per connection, and
     * returns the port it listens on.
     */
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

    /**
     * Creates a registry on the port and binds one session there under SESSION_NAME.
     */
    public static void startRmi(int registryPort, File cubes) throws RemoteException {
        registry = LocateRegistry.createRegistry(registryPort);
        rmiSession = new O3Session(cubes);
        registry.rebind(O3DriverSession.SESSION_NAME, UnicastRemoteObject.exportObject(rmiSession, 0));
    }

    private static void serve(Socket socket, O3Session session) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            DataOutputStream out = new DataOutputStream(new BufferedOutputStream(s.getOutputStream()));
            for (int op = in.read(); op >= 0 && op != ThinConstants.DISCONNECT; op = in.read()) {
                try {
                    Object answer = answer(op, in, session);
                    out.writeBoolean(true);
                    if (answer instanceof Boolean) {
                        out.writeBoolean((Boolean) answer);
                    } else if (answer instanceof Integer) {
                        out.writeInt((Integer) answer);
                    } else if (answer instanceof O3ThinResult) {
                        O3ThinMarshaller.writeO3ThinResult(out, (O3ThinResult) answer);
                    } else if (answer instanceof FetchResult) {
                        O3ThinMarshaller.writeFetchResult(out, (FetchResult) answer);
                    }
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

    /**
     * Reads the request of one operation and returns what follows the status in the reply.
     */
    private static Object answer(int op, DataInputStream in, O3Session session) throws Exception {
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
                return op == ThinConstants.LOGIN ? session.login(props, driverType)
                        : session.trustedLogin(props.getProperty(O3DriverSession.USER_PROP));
            case ThinConstants.EXECUTE:
                String sql = in.readUTF();
                return session.execute(sql, in.readInt());
            case ThinConstants.PREPARE_STMT:
                return session.prepare(in.readUTF()).getParametersCount();
            case ThinConstants.EXECUTE_PREPARED:
                int fetchSize = in.readInt();
                Object[] params = new Object[in.readUnsignedByte()];
                for (int i = 0; i < params.length; i++) {
                    params[i] = in.readByte() == ThinConstants.TYPE_STRING ? in.readUTF() : null;
                }
                return session.execute(params, fetchSize);
            case ThinConstants.FETCH:
                return session.fetch();
            case ThinConstants.EXECUTE_OPERATION:
                return session.executeOperation(O3ThinUnMarshaller.readO3DriverOperation(in));
            case ThinConstants.CLOSE:
                session.close();
                return null;
            default:
                throw new IOException("Unknown operation: " + op);
        }
    }
}
