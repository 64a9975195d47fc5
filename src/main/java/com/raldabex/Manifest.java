/*
 * Holds custom permission names as string constants, laid out like the platform's
 * Manifest.permission class.
 */
package com.raldabex;

public final class Manifest {
  public static final class permission {
      public static final String PROCESS_PUSH_MSG = "com.hbjgcloud.csi.permission.PROCESS_PUSH_MSG";
      public static final String PUSH_PROVIDER = "com.hbjgcloud.csi.permission.PUSH_PROVIDER";
      public static final String PUSH_WRITE_PROVIDER = "com.hbjgcloud.csi.permission.PUSH_WRITE_PROVIDER";
      public static final String MIPUSH_RECEIVE = "com.hbjgcloud.csi.permission.MIPUSH_RECEIVE";
  }
}
