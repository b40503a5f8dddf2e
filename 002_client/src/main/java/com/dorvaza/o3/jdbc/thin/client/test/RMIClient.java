/*
 * Lists every name bound in the RMI registry at localhost port 2133, then looks up the driver
 * session bound under O3DriverSession.SESSION_NAME. It sends that session a four-line query over a
 * cube file, with 10 as the second argument. Each checked exception is caught and its stack trace
 * printed, so main returns after any failure.
 */
package com.dorvaza.o3.jdbc.thin.client.test;

import com.dorvaza.o3.jdbc.thin.O3DriverSession;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.SQLException;

public class RMIClient
{
   public static void main(String[] args)
   {
      try
      {
         // Printing the bound names first shows whether the session name is registered before the
         // lookup below.
         String[] remotes = Naming.list("//localhost:2133");

         for (String r : remotes)
         {
            System.out.println("Remote: " + r);
         }

         // Lookup throws NotBoundException when no object is bound under that name.
         O3DriverSession driverSession = (O3DriverSession) Naming.lookup("//localhost:2133/" + O3DriverSession.SESSION_NAME);

         StringBuilder b = new StringBuilder();
         b.append("SELECT Units Sold\n");
         b.append("FROM ../../o3deploy/src/main/resources/files/Demo.cube\n");
         b.append("ROWS Products, Location\n");
         b.append("COLS Date\n");

         driverSession.execute(b.toString(), 10);
      }
      catch (RemoteException e)
      {
         System.out.println("Remote problem!");
         e.printStackTrace();
      }
      catch (NotBoundException e)
      {
         e.printStackTrace();
      }
      catch (MalformedURLException e)
      {
         e.printStackTrace();
      }
      catch (SQLException e)
      {
         System.out.println("SQL problem!");
         e.printStackTrace();
      }
   }

}
