/*
 * Holds the app's custom push-related permission names as string constants, so code can refer to
 * them without retyping the literals.
 */
package com.fenbelor.huaanyun;

public final class Manifest {
  public static final class permission {
    /**
     * Each value is the package name, then ".permission.", then a suffix, which keeps it unique to
     * this package.
     */
    public static final java.lang.String JPUSH_MESSAGE = "com.fenbelor.huaanyun.permission.JPUSH_MESSAGE";
    public static final java.lang.String MIPUSH_RECEIVE = "com.fenbelor.huaanyun.permission.MIPUSH_RECEIVE";
    public static final java.lang.String PROCESS_PUSH_MSG = "com.fenbelor.huaanyun.permission.PROCESS_PUSH_MSG";
    public static final java.lang.String PUSH_PROVIDER = "com.fenbelor.huaanyun.permission.PUSH_PROVIDER";
    public static final java.lang.String PUSH_WRITE_PROVIDER = "com.fenbelor.huaanyun.permission.PUSH_WRITE_PROVIDER";
  }
}
