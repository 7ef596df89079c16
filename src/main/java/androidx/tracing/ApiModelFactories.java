/*
 * Static helpers that each build one Android platform object (adservices builders, a JobInfo
 * trigger URI, a keystore spec builder) from the caller's arguments, or forward attribute data to
 * a ViewPager2. No state is held, so calls need no particular order.
 */
package androidx.tracing;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Has only static methods and no fields.
 */
public final class ApiModelFactories {
  // Intentionally empty.
  public static void noOp1() {}

  public static android.adservices.measurement.DeletionRequest.Builder newDeletionRequestBuilder() {
    return new android.adservices.measurement.DeletionRequest.Builder();
  }

  public static android.adservices.measurement.WebSourceParams.Builder newWebSourceParamsBuilder(
      Uri testUri) {
    // testUri goes straight into the builder constructor without any check here.
    return new android.adservices.measurement.WebSourceParams.Builder(testUri);
  }

  public static android.adservices.topics.GetTopicsRequest.Builder newGetTopicsRequestBuilder() {
    return new android.adservices.topics.GetTopicsRequest.Builder();
  }

  public static android.app.job.JobInfo.TriggerContentUri newTriggerContentUri(
      Uri uri, int flags) {
    return new android.app.job.JobInfo.TriggerContentUri(uri, flags);
  }

  public static android.security.keystore.KeyGenParameterSpec.Builder newKeyGenParameterSpecBuilder(
      String keyStoreAlias, int purposes) {
    return new android.security.keystore.KeyGenParameterSpec.Builder(keyStoreAlias, purposes);
  }

  public static void saveAttributeData(
      ViewPager2 pager,
      Context context,
      int[] attrs,
      AttributeSet set,
      TypedArray a,
      int defStyleAttr,
      int defStyleRes) {
    // The six arguments are passed on in the order received, and nothing is returned.
    pager.saveAttributeDataForStyleable(context, attrs, set, a, defStyleAttr, defStyleRes);
  }

  /**
   * Like noOp1, calling this has no effect.
   */
  public static void noOp2() {}

  public static void noOp3() {}
}
