/*
 * Gates Android logging behind one static switch: each method logs at its level, tagged with the
 * HFSdk class name, only while enabled is true. enabled starts false, so nothing is written until
 * setEnabled(true).
 */
package app.support;

import android.util.Log;

import com.norvovex.sdk.HFSdk;

public abstract class Logger {

  /*
   * 是否启用日志记录
   */
    public static boolean enabled = false;

  /*
   * 启用/禁用日志记录
   */
      public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

  /*
   * 错误日志的记录
   */
      public static void logError(String contents) {
        if (enabled) {
          Log.e(HFSdk.class.getName(), contents);
        }
    }

  /*
   * 警告日志的记录
   */
  public static void logWarn(String contents) {
    if (enabled) {
      Log.w(HFSdk.class.getName(), contents);
    }
  }

  /*
   * 信息日志的记录
   */
  public static void logInfo(String contents) {
      if (enabled) {
          Log.i(HFSdk.class.getName(), contents);
        }
    }

  /*
   * 调试日志的记录
   */
  public static void logDebug(String contents) {
        if (enabled) {
          Log.d(HFSdk.class.getName(), contents);
        }
    }
}
