/*
 * Uploads the game role's id, name, zone, level and VIP level, with user id, app id and package
 * name, to the extra-data endpoint. Both success and failure are ignored.
 */
package account;

import android.content.Context;

import app.support.DeviceInfo;
import com.norvovex.sdk.HFSdkListener;
import com.norvovex.sdk.manager.SdkManager;
import com.norvovex.sdk.manager.UserManager;

import java.io.IOException;
import java.util.HashMap;

public class RoleReporter {

    final Context context;

    public RoleReporter(Context context) {
        this.context = context;
    }

    public void report(String... datas) {
        HashMap<String, Object> param = new HashMap<>();
        // Six positional values are required in this order: role id, role name, zone id, zone
        // name, level, VIP level. A shorter array throws ArrayIndexOutOfBoundsException.
        param.put("roleId", datas[0]);
        param.put("roleName", datas[1]);
        param.put("zoneId", datas[2]);
        param.put("zoneName", datas[3]);
        param.put("level", datas[4]);
        param.put("vipLevel", datas[5]);
        param.put("userId", UserManager.getInstance().getCurrentUserId());
        param.put("appid", SdkManager.getInstance().getAppId());
        param.put("package", DeviceInfo.getPackageName(context));
        ServerApi.uploadExtData(param, new HFSdkListener.IHttpListener() {
            @Override
            public void requestFail(IOException e) {
            }

            @Override
            public void requestSuccess(String params) {
            }
        });
    }
}
