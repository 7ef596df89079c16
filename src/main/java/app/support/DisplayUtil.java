package app.support;

import android.content.Context;
import android.util.DisplayMetrics;

public abstract class DisplayUtil {

  /**
   * 根据手机分辨率把单位dp转成px (像素)
   * @param context 上下文
   * @param dp dp值
   */
  public static int dpToPx(Context context, int dp) {
      DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
      // Adding 0.5 before truncating rounds positive values, so 3 dp at density 1.5 is 4.5 and
      // becomes 5.
      return (int) (dp * displayMetrics.density + 0.5f);
  }
}
