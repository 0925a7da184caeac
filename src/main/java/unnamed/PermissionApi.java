package unnamed;

import android.content.Context;

/**
 * App-center permissions on the HTTP API: whether the user may manage the enterprise's apps
 * (data {"permissioned":"true"|"false"}), and sharing an app with the enterprise.
 */
public class PermissionApi {
    public Context context;

    public PermissionApi(Context context) {
        this.context = context;
    }

    public ApiResult checkPermission(String packageName, String enterCode) {
        return new ApiRequest(context).post("check_app_manage_permission", ApiRequest.params(
                "packagename", packageName, "enter_code", enterCode,
                "mobile", UserSession.getInstance().getMobile()));
    }

    public ApiResult checkMngPermission(String packageName, String enterCode) {
        return checkPermission(packageName, enterCode);
    }

    public ApiResult shareApp(String enterCode, String appId) {
        return new ApiRequest(context).post("share_app", ApiRequest.params(
                "enter_code", enterCode, "app_id", appId,
                "mobile", UserSession.getInstance().getMobile()));
    }
}
