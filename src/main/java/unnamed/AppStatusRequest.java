/*
 * Runs several server calls through one runner. Each public method builds its parameters with
 * params, picks a parser and hands them to run. run optionally shows the host screen's progress
 * dialog and posts on a new thread. There the parser rewrites the ApiResult in place, the dialog
 * is hidden, and the result goes to statusCallback on that same worker thread.
 */
package unnamed;

import android.content.Context;

import com.ralreno.oncon.activity.BaseActivity;
import com.ralreno.oncon.activity.FragmentBaseActivity;
import com.ralreno.oncon.R;
import com.ralreno.oncon.data.DepRoomRelationData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * 应用状态、第三方账号、部门群等接口; 在自己的线程上请求, 结果交给回调的 finish (也在该线程).
 */
public class AppStatusRequest extends ApiRequest {

    public interface AppStatusCallback {
        void finish(ApiResult result);
    }

    /** 与 AppStatusCallback 相同 */
    public interface OnFinishListener extends AppStatusCallback {
    }

    /**
     * May be null; then results are computed and discarded.
     */
    public AppStatusCallback statusCallback;
    /** 请求期间是否在宿主界面显示进度框 */
    public boolean showDialog = false;

    public AppStatusRequest(Context context, AppStatusCallback callback) {
        super(context);
        this.statusCallback = callback;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    private interface Parser {
        void parse(ApiResult result);
    }

    /**
     * Each call starts its own thread, so two calls in a row can finish in either order.
     */
    private void run(final String type, final JSONObject params, final Parser parser) {
        // The dialog is shown from the calling thread, and only for BaseActivity or
        // FragmentBaseActivity hosts; other contexts get none.
        if (showDialog) {
            if (context instanceof BaseActivity) {
                ((BaseActivity) context).showProgressDialog(R.string.wait, false);
            } else if (context instanceof FragmentBaseActivity) {
                ((FragmentBaseActivity) context).showProgressDialog(R.string.wait, false);
            }
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                ApiResult result;
                try {
                    result = post(type, params);
                    if (parser != null) {
                        parser.parse(result);
                    }
                } catch (Throwable t) {
                    com.ralreno.core.util.Log.error(TAG, t);
                    result = new ApiResult("1", t.getMessage());
                }
                // Hidden before the callback runs, whether the request succeeded or failed.
                if (showDialog) {
                    if (context instanceof BaseActivity) {
                        ((BaseActivity) context).hideProgressDialog();
                    } else if (context instanceof FragmentBaseActivity) {
                        ((FragmentBaseActivity) context).hideProgressDialog();
                    }
                }
                // finish runs on the worker thread; callbacks that touch views must post to the UI
                // thread themselves.
                if (statusCallback != null) {
                    statusCallback.finish(result);
                }
            }
        }).start();
    }

    /** 应用状态的结果: data 为服务器给出的 install_status */
    private static final Parser STATUS_PARSER = new Parser() {
        @Override
        public void parse(ApiResult result) {
            // Reduces data to a string: a JSON object gives its install_status or ""
            // ({"install_status":"1"} gives "1"), another non-string value gives its
            // String.valueOf, and null or a string stays as is.
            Object data = result.getData();
            if (data instanceof JSONObject) {
                result.setData(((JSONObject) data).optString("install_status", ""));
            } else if (data != null && !(data instanceof String)) {
                result.setData(String.valueOf(data));
            }
        }
    };

    /** 更新应用的购买/安装状态(status "0" 购买, "1" 安装) */
    public void updateInstallStatus(String enterCode, String empId, String mobile, String appId, String appType, String status) {
        run("update_install_status", params("enter_code", enterCode, "empid", empId, "mobile", mobile,
                "app_id", appId, "app_type", appType, "status", status), STATUS_PARSER);
    }

    /** 应用下载次数加 count */
    public void addDownloadCount(String enterCode, String empId, String mobile, String appId, String appType, String count) {
        run("add_download_count", params("enter_code", enterCode, "empid", empId, "mobile", mobile,
                "app_id", appId, "app_type", appType, "count", count), STATUS_PARSER);
    }

    /** 第三方账号(opt 平台, uid)绑定的本地账号: data 为 {list[{opt, account}], pwd}; 未绑定时服务器为本设备记下待绑账号 */
    public void queryThirdPartyAccount(String opt, String uid) {
        // No parser: data arrives as the server sent it.
        run("query_thirdparty_account", params("opt", opt, "uid", uid, "devuuid", DeviceInfo.getDeviceId(context)), null);
    }

    /**
     * 绑定手机: 正在登录的无手机号账号 (会话中的账号和密码), 否则本设备待绑的第三方账号.
     * data 为 {pwd}; 失败时 errorCode "1" 绑定失败, "2" 手机已绑定
     */
    public void bindMobile(String mobile, String verifyCode) {
        // Account and password are read from the session when the call is made, before the thread
        // starts.
        UserSession session = UserSession.getInstance();
        run("bind_mobile", params("mobile", mobile, "verifycode", verifyCode, "account", session.getAccount(),
                "password", session.getPassword(), "devuuid", DeviceInfo.getDeviceId(context)), new Parser() {
            @Override
            public void parse(ApiResult result) {
                Object body = result.getObject();
                if (body instanceof JSONObject) {
                    // errorCode takes the body's errcode, or the result status when errcode is
                    // absent.
                    result.setErrorCode(((JSONObject) body).optString("errcode", result.getStatus()));
                }
            }
        });
    }

    /** 部门与群的对应: data 为 ArrayList&lt;DepRoomRelationData&gt; */
    public void queryDepRoomRelation(String enterCode, String account, String isSync, String deptId) {
        run("query_deproom_relation", params("enter_code", enterCode, "account", account,
                "issync", isSync, "deptid", deptId), new Parser() {
            @Override
            public void parse(ApiResult result) {
                ArrayList<DepRoomRelationData> list = new ArrayList<DepRoomRelationData>();
                Object data = result.getData();
                // Accepts both {list:[...]} and a bare array; any other data, null included,
                // yields an empty list.
                JSONArray arr = data instanceof JSONObject ? ((JSONObject) data).optJSONArray("list")
                        : data instanceof JSONArray ? (JSONArray) data : null;
                for (int i = 0; arr != null && i < arr.length(); i++) {
                    JSONObject o = arr.optJSONObject(i);
                    // Non-object entries are skipped, and missing fields become "".
                    if (o != null) {
                        DepRoomRelationData d = new DepRoomRelationData();
                        d.depid = o.optString("depid", "");
                        d.roomid = o.optString("roomid", "");
                        d.thdroomid = o.optString("thdroomid", "");
                        d.udp_time = o.optString("udp_time", "");
                        list.add(d);
                    }
                }
                // data is replaced even when the list is empty, so whenever the parser runs,
                // callers get a list.
                result.setData(list);
            }
        });
    }
}
