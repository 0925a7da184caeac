package unnamed;

import android.net.Uri;
import android.text.TextUtils;

import com.ralreno.oncon.api.core.im.network.NetInterface;
import com.ralreno.oncon.api.core.util.fastdfs.FastdfsHttp;

/** Host whitelist: only the hosts of the configured API and file server addresses are allowed. */
public class HostChecker {

    public static boolean isAllowed(String host) {
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        String[] urls = {NetInterface.common_https, ApiClient.commonHttps, FastdfsHttp.UPLOAD_URL,
                FastdfsHttp.DOWNLOAD_URL, FastdfsHttp.DELETE_URL};
        for (String url : urls) {
            if (!TextUtils.isEmpty(url) && host.equalsIgnoreCase(Uri.parse(url).getHost())) {
                return true;
            }
        }
        return false;
    }
}
