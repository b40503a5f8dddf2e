/*
 * Integer codes for thin client actions, driver types and two value type tags. Each group is its
 * own code space, so values repeat across groups: 1 is LOGIN, THIN_DRIVER_TYPE and TYPE_STRING.
 */
package com.dorvaza.o3.jdbc.thin;

/**
 * Thin client driver
 */
public class ThinConstants {
   //actions
   public static final int LOGIN = 1;
   public static final int EXECUTE = 2;
   public static final int FETCH = 3;
   public static final int EXECUTE_OPERATION = 4;
   public static final int CLOSE = 5;
   public static final int TRUSTED_LOGIN = 6;
   public static final int PREPARE_STMT = 7;
   public static final int EXECUTE_PREPARED = 8;
   public static final int DISCONNECT = 99;

   //driver types
   public static final int MDX_DRIVER_TYPE = 0;
   public static final int THIN_DRIVER_TYPE = 1;
   public static final int GRID_VIEW_DRIVER_TYPE = 2;

   public static final int TYPE_STRING = 1;
   public static final int TYPE_NULL = 2;
}
