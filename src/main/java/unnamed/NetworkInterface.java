/*
 * Builds request envelopes for the app's server API, encrypts and signs them, posts them over HTTP
 * and turns the replies into ApiResult objects. A typical call starts from a build*Json helper and
 * goes through postJsonWithType or postJsonWithTimeout: encryptBody picks a prefixed cipher
 * format, buildUrl fills the URL template and its signature, postBodyWithHeaders checks
 * connectivity and host, sends through the shared HttpClient and decrypts the reply, and
 * parseResponse reduces it to a status and message that also feed a StatisticsEntry report.
 * parseResponse reads the shared HttpClient's last error and response code, so it must run right
 * after the post it describes. File upload and download skip HttpClient and use HttpURLConnection
 * directly with 180-second timeouts.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.R;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;
import com.ralreno.oncon.application.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.commons.lang.RandomStringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.json.JSONObject;

public class NetworkInterface {
    public static final String TAG = "NetIF";
    public Context context;
    /**
     * One client instance serves every post made through this object, and parseResponse reads its
     * getErrorMessage and getResponseCode afterwards, so its state reflects only the most recent
     * request.
     */
    public HttpClient httpClient;

    public NetworkInterface(Context context) {
        this.context = context;
        httpClient = new HttpClient();
    }

    /**
     * The id is the six-digit string from randomNumber, so each envelope gets a fresh id. If a put
     * throws, the error is logged and the partly filled object is still returned.
     */
    public JSONObject buildBasicJson(String version, String type) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("version", version);
            jsonObj.put("id", randomNumber());
            jsonObj.put("type", type);
            jsonObj.put("action", "request");
        } catch (Exception e) {
            Log.error(TAG, e);
        }
        return jsonObj;
    }

    /**
     * Same envelope as buildBasicJson plus a fixed source field set to "android".
     */
    public JSONObject buildSourceJson(String version, String type) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("id", randomNumber());
            jsonObj.put("version", version);
            jsonObj.put("action", "request");
            jsonObj.put("type", type);
            jsonObj.put("source", "android");
        } catch (Exception e) {
            Log.error(TAG, e);
        }
        return jsonObj;
    }

    /**
     * The session id is read from UserSession when the envelope is built, so a session refreshed
     * later is not reflected in an envelope built earlier.
     */
    public JSONObject buildSessionJson(String version, String type) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("version", version);
            jsonObj.put("id", randomNumber());
            jsonObj.put("type", type);
            jsonObj.put("action", "request");
            jsonObj.put("sessionid", UserSession.getInstance().getSessionId());
        } catch (Exception e) {
            Log.error(TAG, e);
        }
        return jsonObj;
    }

    /**
     * Carries both the session id and the mobile number, each read from UserSession at build time.
     */
    public JSONObject buildSessionMobileJson(String version, String type) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("version", version);
            jsonObj.put("id", randomNumber());
            jsonObj.put("type", type);
            jsonObj.put("action", "request");
            jsonObj.put("sessionid", UserSession.getInstance().getSessionId());
            jsonObj.put("mobile", UserSession.getInstance().getMobile());
        } catch (Exception e) {
            Log.error(TAG, e);
        }
        return jsonObj;
    }

    public JSONObject buildMobileJson(String version, String type) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("version", version);
            // randomNumber already returns a String, so appending "" gives the same value as the
            // other builders.
            jsonObj.put("id", randomNumber() + "");
            jsonObj.put("type", type);
            jsonObj.put("action", "request");
            jsonObj.put("mobile", UserSession.getInstance().getMobile());
        } catch (Exception e) {
            Log.error(TAG, e);
        }
        return jsonObj;
    }

    /**
     * The res field comes from AppUser for the application instance, not from this object's own
     * context.
     */
    public JSONObject buildResJson(String version, String type) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("version", version);
            jsonObj.put("id", randomNumber());
            jsonObj.put("type", type);
            jsonObj.put("action", "request");
            jsonObj.put("res", AppUser.getRes(MyApplication.getInstance()));
        } catch (Exception e) {
            Log.error(TAG, e);
        }
        return jsonObj;
    }

    /**
     * Uses a 30000 ms timeout and returns the reply text rather than a parsed result;
     * postJsonResult is the parsed counterpart.
     */
    public String postJson(String url, String type, String version, JSONObject json) {
        return this.postJsonWithTimeout(url, type, version, json, 30000);
    }

    public ApiResult postJsonResult(String url, String type, String version, JSONObject json) {
        return this.postJsonResultWithTimeout(url, type, version, json, 30000);
    }

    /**
     * The body is encrypted before the URL is built because buildUrl signs the encrypted body; the
     * statistics entry and request log record the plain JSON instead. The returned string has
     * already been decrypted by postBodyWithHeaders, or is null or a wrapped error when the post
     * fails.
     */
    public String postJsonWithTimeout(String url, String type, String version, JSONObject json, int timeout) {
        // 接口加密
        String body = encryptJsonBody(type, json);
        String log = json.toString();
        this.logRequest(log);
        StatisticsEntry s = new StatisticsEntry();
        String path = buildUrl(url, type, version, body);
        s.setRequest(type, path, log);

        String res = postBodyWithTimeout(path, body, timeout, "text/plain;charset=UTF-8");

        // parseResponse never returns null, so getMessage can be called here without a check even
        // when res is null.
        ApiResult result = parseResponse(res);
        s.setResponse(res, result.getMessage());
        this.logResult(result, s);
        return res;
    }

    public ApiResult postJsonResultWithTimeout(String url, String type, String version, JSONObject json, int timeout) {
        return this.postJsonWithHeaders(url, type, version, json, timeout, null);
    }

    /**
     * Replies with status 44007 are not reported; that is one of the codes postBodyWithHeaders
     * handles as an expired session. A null result is still reported.
     */
    private void logResult(ApiResult result, StatisticsEntry s) {
        if (result != null && TextUtils.equals(result.getStatus(), "44007")) {
            return;
        }
        StatisticsUtil.report(s);
    }

    /**
     * Unlike postTypedBody, the body goes out as plain UTF-8 even for issecurity=true URLs and the
     * reply is returned without decryption; that URL flag only changes the error log. Offline and
     * empty-address cases return a localized plain message, not JSON, so parseResponse treats them
     * as a failure and uses the text as its message.
     */
    public String postRawBody(String url, String body, int timeout, String contentType) {
        try {
            if (!NetworkUtils2.isConnected(context)) {
                return MyApplication.getInstance().getResources().getString(R.string.network_disconnection);
            }

            // buildSignedUrl appends this marker when the new gateway is off, so an empty template
            // comes back as the marker alone; e.g. "" becomes exactly this string, which counts as
            // no address.
            if (TextUtils.isEmpty(url) || url.equals("B0q9Mon934TYmffcw9b1FFEJv3E7D3JS")) {
                return MyApplication.getInstance().getResources().getString(R.string.net_address_is_empty);
            }

            Log.debug(TAG, url);

            logRequest(body);

            String resAesStr = httpClient.post(url, body.getBytes("UTF-8"), timeout, contentType);

            if (TextUtils.isEmpty(resAesStr)) {
                // 走服务端接口判断参数是否解密接口
                if (!TextUtils.isEmpty(url) && url.indexOf("issecurity=true") != -1) {
                    Log.errorMessage(TAG, url + " 接口加密响应失败");
                }
                return null;
            } else {
                logResponse(resAesStr);
            }
            return resAesStr;
        } catch (Exception e) {

            Log.error(TAG, e);

        }
        return null;
    }

    public String postHtml(String url, String body, String type) {
        return this.postTypedBody(url, body, type, 30000, "text/html;charset=UTF-8");
    }

    /**
     * The type argument is only used in the failure log. For issecurity=true URLs the body is
     * encrypted with ParamCipher under the fixed PARAM_CIPHER_KEY, and the reply is decrypted with
     * the same key before it is returned.
     */
    public String postTypedBody(String url, String body, String type, int timeout, String contentType) {
        try {
            if (!NetworkUtils2.isConnected(context)) {
                return MyApplication.getInstance().getResources().getString(R.string.network_disconnection);
            }

            if (TextUtils.isEmpty(url) || url.equals("B0q9Mon934TYmffcw9b1FFEJv3E7D3JS")) {
                return MyApplication.getInstance().getResources().getString(R.string.net_address_is_empty);
            }

            Log.debug(TAG, url);

            logRequest(body);

            String resAesStr;
            // 走服务端接口判断参数是否需要加密
            if (!TextUtils.isEmpty(url) && url.indexOf("issecurity=true") != -1) {
                String aesStr = ParamCipher.encrypt(body, ConfigConstants.PARAM_CIPHER_KEY);
                // getBytes() without a charset uses the platform default, while the plain branch
                // below sends UTF-8.
                resAesStr = httpClient.post(url, aesStr.getBytes(), timeout, contentType);

            } else {
                resAesStr = httpClient.post(url, body.getBytes("UTF-8"), timeout, contentType);
            }

            // An empty reply yields null, not an error string, so callers have to handle both null
            // and the localized messages above.
            if (TextUtils.isEmpty(resAesStr)) {
                // 走服务端接口判断参数是否解密接口
                if (!TextUtils.isEmpty(url) && url.indexOf("issecurity=true") != -1) {
                    Log.errorMessage(TAG, type + " 类型接口" + "加密响应失败");
                }
                return null;
            }

            String log;
            if (!TextUtils.isEmpty(url) && url.indexOf("issecurity=true") != -1) {
                log = ParamCipher.decrypt(resAesStr, ConfigConstants.PARAM_CIPHER_KEY);
                logResponse(log);
            } else {
                log = resAesStr;
                logResponse(log);
            }

            return log;
        } catch (Exception e) {
            Log.error(TAG, e);
        }
        return null;
    }

    /**
     * Unlike the other posts this skips the connectivity check. A failed call leaves resFormData
     * empty, which is logged as empty and then turned into null.
     */
    public String postForm(String url, Map<String, Object> formData, int socketTimeout) {
        if (TextUtils.isEmpty(url) || url.equals("B0q9Mon934TYmffcw9b1FFEJv3E7D3JS")) {
            return MyApplication.getInstance().getResources().getString(R.string.net_address_is_empty);
        }

        Log.debug(TAG, url);

        String resFormData = "";
        try {
            resFormData = httpClient.postForm(url, formData, socketTimeout);
        } catch (Exception exception) {
            Log.error(TAG, exception);
        }
        logResponse(resFormData);

        return TextUtils.isEmpty(resFormData) ? null : resFormData;
    }

    /**
     * Defaults to a 30000 ms timeout and a text/plain UTF-8 content type.
     */
    public String postBody(String url, String body) {
        return postBodyWithTimeout(url, body, 30000, "text/plain;charset=UTF-8");
    }

    public String postBodyWithTimeout(String url, String body, int timeout, String contentType) {
        return this.postBodyWithHeaders(url, body, timeout, contentType, null);
    }

    /**
     * Failures before sending are wrapped by ErrorJson.wrap so callers get a JSON-shaped string;
     * any exception, such as a malformed URL, is logged and gives null. The reply is decrypted and
     * then checked for session-expiry codes before it is returned.
     */
    public String postBodyWithHeaders(String url, String body, int timeout, String contentType, Map<String, String> headers) {
        try {
            if (!NetworkUtils2.isConnected(context)) {
                return ErrorJson.wrap(MyApplication.getInstance().getResources().getString(R.string.network_disconnection));
            }

            if (TextUtils.isEmpty(url) || url.equals("B0q9Mon934TYmffcw9b1FFEJv3E7D3JS")) {
                return ErrorJson.wrap(MyApplication.getInstance().getResources().getString(R.string.net_address_is_empty));
            }

            // 针对外部地址进行限制
            if (ConfigConstants.HOST_WHITELIST) {
                // Only runs when HOST_WHITELIST is set; a host that HostChecker rejects gets the
                // same wrapped disconnection message as being offline.
                URL origin = new URL(url);
                String host = origin.getHost();
                if (!HostChecker.isAllowed(host)) {
                    return ErrorJson.wrap(MyApplication.getInstance().getResources().getString(R.string.network_disconnection));
                }
            }

            // 配置token
            if (ConfigConstants.BEARER_AUTH && !TextUtils.isEmpty(UserSession.getInstance().getToken())){
                // When the caller passes a map, the Authorization entry is written into that same
                // map; a new map is only created when none was given.
                if (headers ==null) {
                    headers = new HashMap<String, String>();
                }
                headers.put("Authorization", "Bearer " + UserSession.getInstance().getToken());
            }


            if (ConfigConstants.NET_LOG_ENABLED){

                Log.debug(TAG, url);
            }

            logRequest(body);
            // 是否跳过日志
            String resAesStr;
            // Bodies that ServerConfig marks as skip-log are sent as default-charset bytes and
            // never encrypted with ParamCipher, even on issecurity=true URLs; their replies still
            // pass through decryptPayload below.
            if (ServerConfig.isSkipLog(body)) {
                resAesStr = httpClient.postWithHeaders(url, body.getBytes(), timeout, contentType, headers);

            } else {
                // 走服务端接口判断参数是否需要加密
                if (!TextUtils.isEmpty(url) && url.indexOf("issecurity=true") != -1) {

                    String aesStr = ParamCipher.encrypt(body, ConfigConstants.PARAM_CIPHER_KEY);
                    resAesStr = httpClient.postWithHeaders(url, aesStr.getBytes(), timeout, contentType, headers);
                } else {
                    resAesStr = httpClient.postWithHeaders(url, body.getBytes("UTF-8"), timeout, contentType, headers);
                }
            }

            // An empty reply returns null. For non-secure URLs logResponse then prints its "empty"
            // note when logging is enabled.
            if (TextUtils.isEmpty(resAesStr)) {
                // 走服务端接口判断参数是否解密接口
                if (!TextUtils.isEmpty(url) && url.indexOf("issecurity=true") != -1) {
                    Log.errorMessage(TAG, url + " 接口加密响应失败");
                }else {
                    logResponse(resAesStr);
                }
                return null;
            }

            // With full logging on, the raw reply is logged here before decryption and then again
            // after it.
            if (ConfigConstants.NET_LOG_FULL){
                logResponse(resAesStr);
            }


            // decryptPayload picks the decoder from the reply's prefix, or uses the fixed key for
            // unprefixed issecurity=true replies.
            String log = decryptPayload(url, resAesStr);
            logResponse(log);

            // 根据返回码处理会话状态
            JSONObject demoJson = log.startsWith("{") ? new JSONObject(log) : new JSONObject();
            // This check prefers errcode over status, the reverse of parseResponse. A reply that
            // does not start with "{" is parsed as an empty object, so its status is "" and no
            // session handling happens.
            String status_demo;
            if(demoJson.has("errcode")){
                status_demo = demoJson.getString("errcode");
            }else if (demoJson.has("status")) {
                status_demo = demoJson.getString("status");
            }else {
                status_demo = "";
            }
            // sessionId过期
            if ("44007".equals(status_demo) || "41005".equals(status_demo) || "41013".equals(status_demo)) {
                // 刷新sessionId
                ApiResult apiResult = SyncManager.getInstance().refresh(true, true);
                // The refresh result replaces the reply only when the refresh failed and carries a
                // JSONObject; otherwise the original expired reply is returned unchanged and the
                // request is not sent again.
                if (apiResult != null && !apiResult.isSuccess() && apiResult.getData() instanceof JSONObject) {
                    // 原接口不需要再请求一次接口了，抛出相应错误码
                    log = apiResult.getData().toString();
                }
            }

            // SessionToken过期，发送广播
            if ("40064".equalsIgnoreCase(status_demo) || "40065".equalsIgnoreCase(status_demo)) {
                // setPackage limits the broadcast to this app's own package. These codes are
                // matched without regard to case, which makes no difference for all-digit values.
                Intent intent = new Intent("ONCON_SessionToken_Invalid");
                intent.setPackage(context.getPackageName());
                AppSessionManager.sendPackageBroadcast(context, intent);
            }
            return log;
        } catch (Exception e) {
            Log.error(TAG, e);
        }
        return null;
    }


    /**
     * Defaults the content type to text/plain UTF-8.
     */
    public ApiResult postJsonWithHeaders(String url, String type, String version, JSONObject json, int timeout, Map<String, String> headers) {
        return this.postJsonWithType(url, type, version, json, timeout, headers, "text/plain;charset=UTF-8");
    }

    /**
     * The plain JSON text is taken before encryption so the request log and statistics show
     * readable content; the encrypted body is what gets signed and posted.
     */
    public ApiResult postJsonWithType(String url, String type, String version, JSONObject json, int timeout, Map<String, String> headers, String contentType) {
        // 接口加密
        String log = json.toString();
        String s = encryptJsonBody(type, json);
        this.logRequest(log);
        StatisticsEntry senty = new StatisticsEntry();
        String path = buildUrl(url, type, version, s);
        senty.setRequest(type, path, log);

        String res = postBodyWithHeaders(path, s, timeout, contentType, headers);

        ApiResult result = parseResponse(res);
        senty.setResponse(res, result.getMessage());
        this.logResult(result, senty);
        return result;
    }

    /**
     * Same flow as postJsonWithTimeout for an already serialized body, posted through postBody
     * with its 30000 ms default; it returns the reply text.
     */
    public String postString(String url, String type, String version, String body) {
        String encrypted = encryptBody(type, body);
        logRequest(body);
        StatisticsEntry s = new StatisticsEntry();
        String path = buildUrl(url, type, version, encrypted);
        s.setRequest(type, path, body);

        String res = postBody(path, encrypted);

        ApiResult result = parseResponse(res);
        s.setResponse(res, result.getMessage());
        this.logResult(result, s);
        return res;
    }

    /**
     * Any empty reply or one not starting with "{" becomes status "1". An empty reply takes the
     * client's error message, else its HTTP code as text, e.g. 503 gives "503", else "". httpCode
     * is set only on this branch. For JSON, status wins over errcode and desc over errmsg; a
     * missing status gives "1"; the whole object is kept as objects[0].
     */
    public ApiResult parseResponse(String res) {
        ApiResult result = new ApiResult();
        if (TextUtils.isEmpty(res) || !res.startsWith("{")) {
            result.setStatus("1");
            if (TextUtils.isEmpty(res)) {
                if (!TextUtils.isEmpty(httpClient.getErrorMessage())) {
                    res = httpClient.getErrorMessage();
                } else if (httpClient.getResponseCode() > 0) {
                    res = httpClient.getResponseCode() + "";
                } else {
                    res = "";
                }
            }
            result.setMessage(res);
            result.httpCode = httpClient.getResponseCode();
            return result;
        }
        try {
            String status;
            String desc = "";
            JSONObject jsonReturn = new JSONObject(res);
            if (jsonReturn.has("status")) {
                status = jsonReturn.getString("status");
            } else if (jsonReturn.has("errcode")) {
                status = jsonReturn.getString("errcode");
            } else {
                status = "1";
            }

            if (jsonReturn.has("desc")) {
                desc = jsonReturn.getString("desc");
            }else if (jsonReturn.has("errmsg")){
                desc = jsonReturn.getString("errmsg");
            }
            result.setStatus(status);
            result.setMessage(desc);
            result.setObjects(new Object[]{jsonReturn});
            return result;
        } catch (Exception e) {
            Log.error(TAG, e);
        }
        // Reached only when the text starts with "{" but JSON parsing or getString throws; the
        // message is left unset.
        result.setStatus("1");
        return result;
    }

    /**
     * Reads the other envelope form, which uses code and msg. It has no "{" check and no HTTP
     * fallback, so any unparsable text only yields status "1".
     */
    public ApiResult parseResponseCode(String res) {
        ApiResult result = new ApiResult();
        if (TextUtils.isEmpty(res)) {
            result.setStatus("1");
            return result;
        }
        try {
            String status;
            String desc;
            JSONObject jsonReturn = new JSONObject(res);
            if (jsonReturn.has("code")) {
                status = jsonReturn.getString("code");
            } else {
                status = "1";
            }

            if (jsonReturn.has("msg")) {
                desc = jsonReturn.getString("msg");
            } else {
                desc = "";
            }
            result.setStatus(status);
            result.setMessage(desc);
            result.setObjects(new Object[]{jsonReturn});
            return result;
        } catch (Exception e) {
            Log.error(TAG, e);
        }
        result.setStatus("1");
        return result;
    }

    /**
     * Returns "" when the package manager cannot find this app's own package.
     */
    public String getAppVersion() {
        PackageManager manager = this.context.getPackageManager();
        String version = "";
        try {
            PackageInfo info = manager.getPackageInfo(getAppPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Returns 0 on success and -1 on null arguments or any failure. A non-success HTTP reply makes
     * getInputStream throw, so it ends as -1 through the catch. Success and failure are both
     * reported to statistics.
     */
    public int downloadFile(String fileId, String localPath) {
        if (fileId == null || localPath == null) {
            return -1;
        }
        int ret = -1;
        StatisticsEntry s = new StatisticsEntry();
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            // buildDownloadUrl chooses between the signed token URL and the old form that drops
            // the first 11 characters of fileId.
            String path = buildDownloadUrl(FastdfsHttp.DOWNLOAD_URL, fileId);
            s.setRequest("file_download", path, path);
            URL url = new URL(path);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(180000);
            connection.setReadTimeout(180000);
            // 设置通用的请求属性
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.connect();
            is = connection.getInputStream();
            byte[] bt = new byte[1024];
            File localFile = new File(localPath);
            File parentFile = localFile.getParentFile();
            // A localPath with no parent directory makes getParentFile return null, so the exists
            // call throws and the method returns -1.
            if (!parentFile.exists()) {
                parentFile.mkdirs();
            }

            fos = new FileOutputStream(localFile);

            int len = -1;
            while ((len = is.read(bt)) != -1) {
                fos.write(bt, 0, len);
                // Each chunk of up to 1024 bytes is flushed as soon as it is written.
                fos.flush();
            }
            ret = 0;
            s.setResponse("", "");
            StatisticsUtil.report(s);
        } catch (Exception e) {
            Log.warn(TAG, e);
            s.setResponse("", e.getMessage());
            StatisticsUtil.report(s);
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                Log.error(TAG, e);
            }
        }
        return ret;
    }

    /**
     * The result starts as status "1", so every early return or exception reports failure unless a
     * reply below sets success. The file's bytes are streamed as the request body, and only an
     * HTTP 200 reply is read and interpreted.
     */
    public ApiResult uploadFile(String remotePath) {
        ApiResult result = new ApiResult();
        result.setStatus("1");
        File uploadFile = new File(remotePath);
        if (!uploadFile.exists()) {
            result.setMessage("local file is null or not exists");
            return result;
        }
        HttpURLConnection connection = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        FileInputStream fis = null;
        OutputStream fos = null;
        StatisticsEntry s = new StatisticsEntry();
        try {
            String path;
            if (ConfigConstants.NEW_GATEWAY) {
                String remoteFilename = uploadFile.getName();
                // On the new gateway the URL is a signed template with the file name hashed;
                // otherwise the URL-encoded name is appended to the upload base URL.
                path = buildFileUploadUrl(FastdfsHttp.UPLOAD_URL, "fileproxy_upload", "2.0", remoteFilename);
            } else {
                path = FastdfsHttp.UPLOAD_URL + URLEncoder.encode(uploadFile.getName());
            }

            Log.debug(TAG, "FastdfsHttp:" + path);
            s.setRequest("file_upload", path, path);
            URL url = new URL(path);
            connection = (HttpURLConnection) url.openConnection();

            if (ConfigConstants.NEW_GATEWAY) {
                connection.setRequestProperty("Content-type", "application/octet-stream");
            } else {
                connection.setRequestProperty("Content-type", "multipart/form-data;boundary=-----------7d318fd100112");
            }
            connection.setRequestProperty("Accept-Encoding", "gzip,   deflate");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(180000);
            connection.setReadTimeout(180000);

            // 准备数据
            byte[] bytes = new byte[1024];
            int numReadByte = 0;
            fis = new FileInputStream(uploadFile);

            fos = connection.getOutputStream();

            while ((numReadByte = fis.read(bytes)) != -1) {
                fos.write(bytes, 0, numReadByte);
            }

            fos.flush();
            // getResponseCode sends the request and waits for the reply; a non-200 code becomes
            // the message, e.g. 413 gives "413".
            int responseCode = connection.getResponseCode();

            result.httpCode = responseCode;

            if (responseCode == 200) {
                out = new ByteArrayOutputStream();
                in = connection.getInputStream();
                byte[] buffer = new byte[1024];
                while ((numReadByte = in.read(buffer)) != -1) {
                    out.write(buffer, 0, numReadByte);
                }
                byte[] data = out.toByteArray();
                out.close();
                out = null;

                String res = new String(data, "UTF-8").trim();
                Log.debug(TAG, "FastdfsHttp:" + res);

                // The raw reply is stored as the message first, so it is still there if the later
                // branches leave the message unchanged.
                result.setMessage(res);

                res = decryptPayload(path, res);
                Log.debug(TAG, "FastdfsHttp:" + res);

                if (res.startsWith("<result>") && res.endsWith("</result>")) {
                    result.setStatus("0");
                    // 8 is the length of "<result>", so "<result>ab12</result>" yields the file id
                    // "ab12", and the download URL is the download base plus that id.
                    String fileId = res.substring(8, res.lastIndexOf("</result>"));
                    result.setObjects(new Object[]{fileId});
                    result.setData(FastdfsHttp.DOWNLOAD_URL + fileId);
                } else if (ConfigConstants.NEW_GATEWAY) {
                    // A non-JSON reply makes the JSONObject constructor throw, so the catch sets
                    // the message to the exception text and the status stays "1".
                    JSONObject json = TextUtils.isEmpty(res) ? null : new JSONObject(res);
                    if (json != null) {
                        result.setStatus(json.has("status") ? json.getString("status") : "1");
                        result.setObjects(new Object[]{json.has("fileId") ? json.getString("fileId") : ""});
                        result.setData(json.has("url") ? json.getString("url") : "");
                        result.setMessage(json.has("desc") ? json.getString("desc") : "");
                    }
                } else {
                    result.setMessage(res);
                }
            } else {
                result.setMessage(responseCode + "");
            }
        } catch (Exception e) {
            result.setMessage(e.getMessage());
            Log.warn(TAG, e);
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();
                if (in != null)
                    in.close();
                if (out != null)
                    out.close();
                if (connection != null)
                    connection.disconnect();
            } catch (IOException e) {
                Log.error(TAG, e);
            }
        }

        // On success the statistics response is the download URL from data; the cast holds because
        // every success path stores a String there.
        if (result.isSuccess()) {
            s.setResponse((String) result.getData(), "");
        } else {
            s.setResponse("", result.getMessage());
        }
        StatisticsUtil.report(s);
        return result;
    }

    /**
     * Does nothing unless network logging is enabled. Without full logging, skip-listed replies
     * are dropped and non-JSON replies are noted only as "not json".
     */
    public void logResponse(String res) {
        if (!ConfigConstants.NET_LOG_ENABLED) return;
        if (TextUtils.isEmpty(res)) {
            Log.debug(TAG, "res: is empty");
            return;
        }
        if (!ConfigConstants.NET_LOG_FULL) {
            if (ServerConfig.isSkipLog(res)) {
                return;
            }
            if (!res.startsWith("{")) {
                Log.debug(TAG, "res: is not json");
                return;
            }
        }
        Log.debug(TAG, "res:" + res);
    }

    /**
     * Uses the same filters as logResponse, applied to the request body.
     */
    public void logRequest(String body) {
        if (!ConfigConstants.NET_LOG_ENABLED) return;
        if (TextUtils.isEmpty(body)) {
            Log.debug(TAG, "req: is empty");
            return;
        }
        if (!ConfigConstants.NET_LOG_FULL) {
            if (ServerConfig.isSkipLog(body)) {
                return;
            }
            if (!body.startsWith("{")) {
                Log.debug(TAG, "req: is not json");
                return;
            }
        }
        Log.debug(TAG, "req:" + body);
    }

    /**
     * Takes the first 16 characters of getSecret, so the secret must have at least 16, or
     * substring throws StringIndexOutOfBoundsException.
     */
    public static String getCipherKey() {
        return getSecret().substring(0, 16);
    }

    /**
     * The six random digits are joined to the pattern string itself; digits are not pattern
     * letters, so they pass through as literal text, giving 17 timestamp digits followed by 6
     * random digits, 23 characters in all.
     */
    public static String createFlowId() {
        return DateFormatUtils.format(new Date(), "yyyyMMddHHmmssSSS" + RandomStringUtils.randomNumeric(6));
    }

    /**
     * Encrypts only when NEW_GATEWAY is on; otherwise the body is returned as is. Types listed in
     * SECURE_TYPES, matched without regard to case, use a Base64-encoded block cipher, and all
     * other types use IvCipher or ParamCipher with getCipherKey. Each branch writes its own
     * prefix, which decryptPayload reads to pick the reverse step. Any exception falls back to the
     * plain body.
     */
    public static String encryptBody(String type, String body) {
        if (ConfigConstants.NEW_GATEWAY) {
            try {
                boolean secure = false;
                for (String secureType : ServerConfig.SECURE_TYPES) {
                    if (secureType.equalsIgnoreCase(type)) {
                        secure = true;
                        break;
                    }
                }
                if (secure) {
                    if (ConfigConstants.USE_STRONG_CIPHER) {
                        return "EWqG3w9I4v:" + Base64Util.encode(StrongCipher.encrypt(body.getBytes(), getStrongKey()));
                    }
                    return "encryption2.0:" + Base64Util.encode(SecureCipher.encrypt(body.getBytes(), getSecureKey()));
                }
                if (ConfigConstants.USE_IV_CIPHER) {
                    String key = getCipherKey();
                    // The same 16-character key is passed as both the key and the second IvCipher
                    // argument.
                    return "Ec7lR6YTg2:" + IvCipher.encrypt(body, key, key);
                }
                return "encryption1.0:" + ParamCipher.encrypt(body, getCipherKey());
            } catch (Exception e) {
                Log.error(TAG, e);
                return body;
            }
        }
        return body;
    }

    /**
     * Serializes the JSON with toString and hands it to encryptBody, so the same type-based choice
     * applies.
     */
    public static String encryptJsonBody(String type, JSONObject json) {
        return encryptBody(type, json.toString());
    }

    /**
     * A null reply becomes "". Each prefixed reply has its prefix stripped and is decrypted with
     * the matching key. An unprefixed reply is decrypted with the fixed PARAM_CIPHER_KEY only on
     * issecurity=true URLs and is otherwise returned unchanged.
     */
    public static String decryptPayload(String url, String res) {
        if (res == null) {
            res = "";
        } else if (res.startsWith("encryption1.0:")) {
            // "encryption1.0:" is 14 characters long, so substring(14) leaves only the encrypted
            // text.
            res = ParamCipher.decrypt(res.substring(14), getCipherKey());
        } else if (res.startsWith("encryption2.0:")) {
            res = res.substring(14);
            try {
                // If decryption throws, the error is logged and the prefix-stripped Base64 text is
                // returned instead of plain text.
                res = new String(SecureCipher.decrypt(Base64Util.decode(res), getSecureKey()));
            } catch (Exception e) {
                Log.logException(e);
            }
        } else if (res.startsWith("Ec7lR6YTg2:")) {
            // Removes the 11-character prefix matched above before decryption with the shared key.
            String cipherText = res.substring(11);
            String key = getCipherKey();
            res = IvCipher.decrypt(cipherText, key, key);
        } else if (res.startsWith("EWqG3w9I4v:")) {
            res = res.substring(11);
            try {
                // As with the other Base64 branch, a failure leaves the prefix-stripped Base64
                // text as the result.
                res = new String(StrongCipher.decrypt(Base64Util.decode(res), getStrongKey()));
            } catch (Exception e) {
                Log.logException(e);
            }
        } else if (!TextUtils.isEmpty(url) && url.indexOf("issecurity=true") != -1) {
            res = ParamCipher.decrypt(res, ConfigConstants.PARAM_CIPHER_KEY);
        }
        return res;
    }

    public static String getAppPackageName() {
        return MyApplication.getInstance().getPackageName();
    }

    /**
     * nextInt(899999) returns 0 to 899998, so the result always has six digits, from 100000 to
     * 999998.
     */
    public static String randomNumber() {
        return "" + (new Random().nextInt(899999) + 100000);
    }

    /**
     * Milliseconds since the epoch, as a decimal string.
     */
    public static String getTimestamp() {
        return "" + System.currentTimeMillis();
    }

    public static String getClientId() {
        return ServerConfig.getConfig().clientId;
    }

    public static String getClientSecret() {
        return ServerConfig.getConfig().clientSecret;
    }

    public static String getSecureKey() {
        return ServerConfig.getConfig().secureKey;
    }

    public static String getStrongKey() {
        return ServerConfig.getConfig().strongKey;
    }

    /**
     * With CUSTOM_SECRET set, the tenant secret is used unless it is empty, in which case the
     * client secret is used; without the flag, the client secret is always used.
     */
    public static String getSecret() {
        return ConfigConstants.CUSTOM_SECRET
                ? TextUtils.isEmpty(TenantSecret.getInstance().secret) ? ServerConfig.getConfig().clientSecret : TenantSecret.getInstance().secret
                : ServerConfig.getConfig().clientSecret;
    }

    /**
     * An empty account triggers AccountChecker.onAccountMissing, but the empty value is still
     * returned to the caller.
     */
    public static String getCheckedAccount() {
        String account = StringUtil2.formatAccount(UserSession.getInstance().getAccount());
        if (TextUtils.isEmpty(account)) {
            AccountChecker.onAccountMissing();
        }
        return account;
    }

    /**
     * Switches on NEW_GATEWAY, while getDownloadUrl below switches on NEW_DOWNLOAD_GATEWAY, so the
     * two can produce different URLs for the same id. A fileId shorter than 11 characters throws
     * on the old path.
     */
    public static String buildDownloadUrl(String baseUrl, String fileId) {
        return ConfigConstants.NEW_GATEWAY ? buildTokenUrl(baseUrl, fileId) : baseUrl + fileId.substring(11);
    }

    public static String getDownloadUrl(String fileId) {
        return ConfigConstants.NEW_DOWNLOAD_GATEWAY ? buildTokenUrl(FastdfsHttp.DOWNLOAD_URL, fileId)
                : FastdfsHttp.DOWNLOAD_URL + fileId.substring(11);
    }

    /**
     * The flow id and timestamp are made once and used in both the query and the signature so they
     * match; a path without a leading slash is signed as "/" plus the path, e.g. "ab" is signed as
     * "/ab".
     */
    public static String buildTokenUrl(String baseUrl, String path) {
        String url = (baseUrl + path
                + "?client_id=${client_id}&flow_id=${flow_id}&ts=${ts}&access_token=${access_token}&sign=${sign}")
                .replace("${client_id}", getClientId());
        String flowId = createFlowId();
        String ts = getTimestamp();
        return url.replace("${flow_id}", flowId).replace("${ts}", ts)
                .replace("${access_token}", SyncManager.getInstance().fetchAccessToken())
                .replace("${sign}", signPath(flowId, ts, !path.startsWith("/") ? "/" + path : path));
    }

    /**
     * The secret is encrypted with the secure key and Base64-encoded, falling back to "" on
     * failure; the signature code is the device id's hashCode written as a decimal string.
     */
    public static String buildUrl(String url, String type, String version, String body) {
        String secret;
        try {
            secret = Base64Util.encode(SecureCipher.encrypt(getSecret().getBytes(), getSecureKey()));
        } catch (Exception e) {
            e.printStackTrace();
            secret = "";
        }
        return buildSignedUrl(url, type, version, body, secret,
                String.valueOf(DeviceInfo.getDeviceId(MyApplication.getInstance()).hashCode()));
    }

    public static String buildSignedUrl(String url, String type, String version, String body, String secret,
            String signatureCode) {
        // Version "2.0" becomes "v2.0", and every ${SECURITY} placeholder becomes "true".
        String named = url.replace("${NAME}", type).replace("${VERSION}", "v".concat(version)).replace("${SECURITY}", "true");
        String result;
        if (ConfigConstants.NEW_GATEWAY) {
            // The URL gets the URL-encoded secret, while signRequest receives the unencoded value.
            String withClient = named.replace("${client_id}", getClientId()).replace("${grant_type}", type)
                    .replace("${client_secret}", URLEncoder.encode(secret)).replace("${signature_code}", signatureCode);
            String flowId = createFlowId();
            String ts = getTimestamp();
            String withFlow = withClient.replace("${flow_id}", flowId).replace("${ts}", ts);
            // For client_credential the ${access_token} placeholder is left as is. The signature
            // covers the body passed in, which for the JSON posts is the already encrypted body.
            result = (!"client_credential".equalsIgnoreCase(type)
                    ? withFlow.replace("${access_token}", SyncManager.getInstance().getAccessToken()) : withFlow)
                    .replace("${sign}", signRequest(type, secret, signatureCode, flowId, ts, body));
        } else {
            // 未启用新网关时在地址后追加该标记
            result = named.concat("B0q9Mon934TYmffcw9b1FFEJv3E7D3JS");
        }
        return result;
    }

    /**
     * Fills a signed upload URL. flowId, ts and id are created once and passed to signUpload so
     * the signature matches the query. uploadFile calls this only when NEW_GATEWAY is on, so from
     * there the marker at the end is never appended.
     */
    public static String buildFileUploadUrl(String url, String name, String version, String fileName) {
        String withClient = url.replace("${NAME}", name).replace("${VERSION}", "v".concat(version))
                .replace("${SECURITY}", "true").replace("${client_id}", getClientId());
        String flowId = createFlowId();
        String ts = getTimestamp();
        String withFlow = withClient.replace("${flow_id}", flowId).replace("${ts}", ts);
        String id = randomNumber();
        String withParams = withFlow.replace("${id}", id).replace("${version}", version)
                .replace("${type}", "fileproxy_upload").replace("${action}", "request").replace("${biztype}", "2");
        String appId = getAppPackageName();
        String withApp = withParams.replace("${appId}", appId);
        String uuid = UserSession.getInstance().getAccount();
        String withUuid = withApp.replace("${onconUUID}", uuid);
        // The suffix keeps its dot and only the base name is hashed: "a.jpg" gives "97.jpg", a
        // name with no dot is just its hash, and ".cfg" hashes "" to 0, giving "0.cfg".
        int lastIndexOf = fileName.lastIndexOf('.');
        String suffix;
        if (lastIndexOf < 0) {
            suffix = "";
        } else {
            suffix = fileName.substring(lastIndexOf);
            fileName = fileName.substring(0, lastIndexOf);
        }
        // 文件名以哈希值加扩展名代替
        String fileNameOrId = String.valueOf(fileName.hashCode()) + suffix;
        String result = withUuid.replace("${fileNameOrId}", fileNameOrId)
                .replace("${access_token}", SyncManager.getInstance().getAccessToken())
                .replace("${sign}", signUpload(flowId, ts, fileNameOrId, id, appId, uuid, version));
        return !ConfigConstants.NEW_GATEWAY ? result.concat("B0q9Mon934TYmffcw9b1FFEJv3E7D3JS") : result;
    }

    /**
     * Unlike the other signers this uses getClientSecret rather than getSecret, and passes the
     * path as the content to sign.
     */
    public static String signPath(String flowId, String ts, String path) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("client_id", getClientId());
        map.put("flow_id", flowId);
        map.put("ts", ts);
        map.put("access_token", SyncManager.getInstance().fetchAccessToken());
        return SignUtil.sign(map, getClientSecret(), path);
    }

    /**
     * Signs the user fields with getSecret and an empty content string; any Throwable is logged
     * and yields "".
     */
    public static String signUser(String username, String accessToken, String flowId, String ts) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            map.put("access_token", accessToken);
            map.put("flow_id", flowId);
            map.put("appid", getAppPackageName());
            map.put("client_id", getClientId());
            map.put("username", username);
            map.put("ts", ts);
            return SignUtil.sign(map, getSecret(), "");
        } catch (Throwable e) {
            Log.error(TAG, e);
            return "";
        }
    }

    /**
     * client_credential requests sign the client id, the non-empty secret and signature code, the
     * grant type and ts, with no flow id or token; all other requests sign the access token,
     * client id, flow id and ts. Failures are logged and give "".
     */
    public static String signRequest(String grantType, String secret, String signatureCode, String flowId, String ts,
            String body) {
        try {
            HashMap<String, Object> map = new HashMap<>();
            if ("client_credential".equalsIgnoreCase(grantType)) {
                map.put("client_id", getClientId());
                if (!TextUtils.isEmpty(secret)) {
                    map.put("client_secret", secret);
                }
                map.put("grant_type", grantType);
                if (!TextUtils.isEmpty(signatureCode)) {
                    map.put("signature_code", signatureCode);
                }
                map.put("ts", ts);
            } else {
                map.put("access_token", SyncManager.getInstance().getAccessToken());
                map.put("client_id", getClientId());
                map.put("flow_id", flowId);
                map.put("ts", ts);
            }
            return SignUtil.sign(map, getSecret(), body);
        } catch (Throwable e) {
            Log.error(TAG, e);
            return "";
        }
    }

    /**
     * The keys mirror the placeholders that buildFileUploadUrl fills, with the same values, so a
     * change to one must be made in the other for the signature to match.
     */
    public static String signUpload(String flowId, String ts, String fileNameOrId, String id, String appId,
            String uuid, String version) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("client_id", getClientId());
        map.put("flow_id", flowId);
        map.put("id", id);
        map.put("version", version);
        map.put("type", "fileproxy_upload");
        map.put("action", "request");
        map.put("biztype", "2");
        map.put("appId", appId);
        map.put("onconUUID", uuid);
        map.put("fileNameOrId", fileNameOrId);
        map.put("ts", ts);
        map.put("access_token", SyncManager.getInstance().getAccessToken());
        return SignUtil.sign(map, getSecret(), "");
    }

    public void reset() {
    }

}
