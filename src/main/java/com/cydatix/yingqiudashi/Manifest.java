/*
 * Exposes the app's custom permission names as string constants, so code can refer to them by
 * field instead of repeating literals.
 */
package com.cydatix.yingqiudashi;

public final class Manifest {
  public static final class permission {
    /**
     * Each name is the application id, then ".permission.", then a suffix.
     */
    public static final String MIPUSH_RECEIVE = "com.cydatix.yingqiudashi.permission.MIPUSH_RECEIVE";
    public static final String PROCESS_PUSH_MSG = "com.cydatix.yingqiudashi.permission.PROCESS_PUSH_MSG";
    public static final String PUSH_PROVIDER = "com.cydatix.yingqiudashi.permission.PUSH_PROVIDER";
    public static final String PUSH_WRITE_PROVIDER = "com.cydatix.yingqiudashi.permission.PUSH_WRITE_PROVIDER";
    public static final String XGPUSH_RECEIVE = "com.cydatix.yingqiudashi.permission.XGPUSH_RECEIVE";
  }
}
