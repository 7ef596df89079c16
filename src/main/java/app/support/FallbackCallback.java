package app.support;

import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.manager.SdkManager;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * On a network error or any non-200 status, this moves on to the next remaining URL. The body is
 * never read; the response is closed.
 */
class FallbackCallback implements Callback {
    final ArrayList<String> remainingUrls;
    final HFSdkListener.IHttpListener listener;
    final String url;

    FallbackCallback(ArrayList<String> remainingUrls, HFSdkListener.IHttpListener listener, String url) {
        this.remainingUrls = remainingUrls;
        this.listener = listener;
        this.url = url;
    }

    @Override
    public void onFailure(Call call, IOException error) {
        Logger.logError(error.getLocalizedMessage());
        HttpUtil.getWithFallback(remainingUrls, listener);
    }

    @Override
    public void onResponse(Call call, Response response) {
        response.close();
        if (response.code() == 200) {
            // Success is delivered on the UI thread.
            SdkManager.getInstance().runOnUiThread(new SuccessNotifier(this));
        } else {
            HttpUtil.getWithFallback(remainingUrls, listener);
        }
    }
}
