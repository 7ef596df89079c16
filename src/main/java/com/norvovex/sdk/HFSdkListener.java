/*
 * Groups the callback interfaces the SDK calls back through, one per flow: HTTP, login, init,
 * product config, pay, generic result, consent and exit. Most report success and failure through
 * separate methods carrying a message string.
 */
package com.norvovex.sdk;

import com.norvovex.sdk.data.model.UserInfo;

import java.io.IOException;
import java.util.Map;

/**
 * Callback interfaces through which the SDK reports back to its callers.
 */
public interface HFSdkListener {

    interface IHttpListener {
        void requestSuccess(String result);

        void requestFail(IOException e);
    }

    interface ILoginListener {
        void loginSuccess(UserInfo userInfo);

        /**
         * Receives a UserInfo rather than a message, so its error code and error message are open
         * to the caller.
         */
        void loginFail(UserInfo userInfo);

        void loginError();
    }

    interface IInitListener {
        void initSuccess(String msg);

        void initFail(String msg);
    }

    interface IProductListener {
        void configSuccess(Map<String, String> msg);

        void configFail(String msg);
    }

    interface IPayListener {
        void paySuccess(String msg);

        void payFail(String msg);

        /**
         * Pay has four outcomes, kept apart from one another; the web pay screen reports its close
         * button through payClose.
         */
        void payError(String msg);

        void payClose(String msg);
    }

    interface IBaseListener {
        void success(String msg);

        void fail(String msg);
    }

    interface IConsentListener {
        void consentResponse(int result);
    }

    interface IExitListener {
        void exitSuccess(String msg);

        void exitCancel();
    }
}
