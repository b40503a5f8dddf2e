/*
 * Remote interface for one driver session exposed through Java RMI, so every call can throw
 * RemoteException besides SQLException. Its calls cover login with properties and a driver type,
 * preparing and executing SQL with a timeout, fetching rows or cube information, running an
 * O3DriverOperation, and closing. The string constants name the session and the property keys.
 */
package com.dorvaza.o3.jdbc.thin;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Properties;

public interface O3DriverSession extends Remote {
   String SESSION_NAME = "o3DriverSession";
   String USER_PROP = "user";
   String PASSWORD_PROP = "password";

   String COLUMNS_TYPE = "COLUMNS_TYPE";
   String MEMBER_BY_LABEL = "MEMBER_BY_LABEL";

   PrepareResult prepare(String sql) throws SQLException, RemoteException;

   O3ThinResult execute(Object[] data, int timeout) throws SQLException, RemoteException;

   O3ThinResult execute(String sql, int timeout) throws SQLException, RemoteException;

   FetchResult executeOperation(O3DriverOperation operation) throws SQLException, RemoteException;

   FetchResult fetch() throws SQLException, RemoteException;

   FetchResult fetchCubeInfo() throws SQLException, RemoteException;
   
   void close() throws SQLException, RemoteException;

   boolean login(Properties conn_props, int driverType) throws SQLException, RemoteException;

}
