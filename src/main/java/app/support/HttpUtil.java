/*
 * Sends SDK HTTP requests through one shared OkHttpClient and reports results to an IHttpListener
 * on the UI thread. postForm signs the parameters with buildSignedBody, posts them as a single
 * encoded "data" form field, and decodes a 200 body before passing it on. getWithFallback tries a
 * list of URLs with GET, one at a time, and each FallbackCallback calls back into it with the rest
 * of the list. A user agent given to setUserAgent applies to every later request.
 */
package app.support;

import android.text.TextUtils;

import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.utils.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public abstract class HttpUtil {
    /**
     * Read by both request paths; when null or empty, OkHttp's default header is left in place.
     */
    private static String userAgent;
    private static OkHttpClient client;

    private static void applyUserAgent(Request.Builder request) {
        if (!TextUtils.isEmpty(userAgent)){
            // Removing first leaves exactly one User-Agent value on the request.
            request.removeHeader("User-Agent").addHeader("User-Agent", userAgent);
        }
    }

    /**
     *  获取对象请求字符串
     */
    public static String buildQueryString(Map<String, Object> requestParams) {
        StringBuffer paramsStr = new StringBuffer("");
        if (!requestParams.isEmpty()) {
            for (Map.Entry<String, Object> entry : requestParams.entrySet()) {
                paramsStr.append(entry.getKey());
                paramsStr.append("=");
                paramsStr.append(entry.getValue());
                paramsStr.append("&");
            }

            // Drops the trailing '&': {a=1, b=2} gives "a=1&b=2" in the map's iteration order,
            // with keys and values appended unencoded; an empty map gives "".
            paramsStr.deleteCharAt(paramsStr.length() - 1);
        }
        return paramsStr.toString();
    }

    /**
     * 获取OkHttpClient单例
     */
    private static OkHttpClient getClient() {
        // Created on first use and reused by every later call.
        if (client == null) {
            client = new OkHttpClient.Builder().build();
        }
        return client;
    }

    /**
     * 构建带签名的RequestBody
     */
    public static RequestBody buildSignedBody(Map<String, Object> requestParams) {
        // When a map is passed, it is the caller's own map that receives "language" (if absent)
        // and later "sign".
        if (requestParams == null) requestParams = new HashMap<String, Object>();
        if (!requestParams.containsKey("language")) requestParams.put("language", DeviceInfo.getLanguage());
        // The TreeMap orders entries by key, so the signature input does not depend on the
        // caller's map order; only the values are concatenated. For {b=2, a=1, language=x} the
        // input is "12x" followed by the key string.
        Map<String, Object> sortedParams = new TreeMap<String, Object>();
       sortedParams.putAll(requestParams);
       Iterator<Map.Entry<String, Object>> mapIter = sortedParams.entrySet().iterator();
       StringBuilder s = new StringBuilder();
       while(mapIter.hasNext()){
           s.append(mapIter.next().getValue());
       }
       String sign = SignHelper.sign(s.append("YOUR_SIGN_KEY").toString());

       // sign is put in after its input is built, so it does not sign itself; the whole map, sign
       // included, becomes JSON, is encoded by PayloadCodec and is sent as the one field "data".
       requestParams.put("sign", sign);
       return new FormBody.Builder()
              .add("data", PayloadCodec.encode(JsonUtil.toJson(requestParams)))
              .build();
    }

    private static void notifyFailure(final IOException error, final HFSdkListener.IHttpListener listener) {
        if (listener != null) {
            // OkHttp runs enqueue callbacks on its own threads, so listener calls are posted to
            // the UI thread.
            SdkManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.requestFail(error);
                }
            });
        }
    }

    private static void notifySuccess(final String data, final HFSdkListener.IHttpListener listener) {
        if (listener != null) {
            SdkManager.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // PayloadCodec decoding runs inside the runnable, on the UI thread.
                    listener.requestSuccess(PayloadCodec.decode(data));
                }
            });
        }
    }

    /**
     * 发送POST请求
     */
    public static void postForm(String url, HashMap<String, Object>requestParams, final HFSdkListener.IHttpListener listener) {
        RequestBody formBody = buildSignedBody(requestParams);

        Request.Builder request = new Request.Builder()
                .post(formBody)
                .url(url);
        applyUserAgent(request);
        getClient().newCall(request.build()).enqueue(new Callback() {
          @Override
          public void onFailure(Call call, IOException error)
          {
              Logger.logError(error.getLocalizedMessage());
              notifyFailure(error, listener);
          }

          @Override
          public void onResponse(Call call, Response response) throws IOException
          {
              // Only exactly 200 counts as success; any other code reaches requestFail with the
              // status message.
              if (response.code() == 200)
              {
                  // string() reads and closes the body; the else branch closes the response itself
                  // because the body is never read there.
                  String json = response.body().string();
                  notifySuccess(json, listener);
              } else
              {
                  response.close();
                  notifyFailure(new IOException(response.message()), listener);
              }
          }
      });
    }

    public static void setUserAgent(String userAgent) {
        HttpUtil.userAgent = userAgent;
    }

    public static void getWithFallback(final ArrayList<String> urls, final HFSdkListener.IHttpListener listener) {
            if (urls != null && !urls.isEmpty()) {
                String url = urls.get(0);
                // Copying the tail gives each attempt its own list: for [A, B, C], A is requested
                // and [B, C] goes to its FallbackCallback.
                ArrayList<String> fallbackUrls = new ArrayList<String>(urls.subList(1, urls.size()));

                Request.Builder request = new Request.Builder()
                        .url(url)
                        .method("GET", null);
                applyUserAgent(request);
                getClient().newCall(request.build()).enqueue(new FallbackCallback(fallbackUrls, listener, url));
            } else {
                // When no URLs remain, the listener is told of the failure with null, on the UI
                // thread.
                notifyFailure(null, listener);
            }
        }
}
