/*
 * Opens a destination in one of two map apps by building that app's own URI scheme and sending an
 * ACTION_VIEW intent pinned to the app's package, which is read from string resources.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ralreno.oncon.R;

/**
 * 用百度地图或高德地图显示目的地。地图应用未安装时 startActivity 抛出 ActivityNotFoundException，由调用方处理。
 */
public class MapNavigator {

    public static void openBaiduMap(Activity activity, NavLocation loc) {
        // The place name goes into both title and content; Uri.encode keeps spaces, ampersands and
        // non-ASCII names from breaking the query, and coord_type=gcj02 tells the app how to read
        // the latitude and longitude.
        Uri uri = Uri.parse("baidumap://map/marker?location=" + loc.latitude + "," + loc.longitude
                + "&title=" + Uri.encode(loc.name) + "&content=" + Uri.encode(loc.name)
                + "&coord_type=gcj02&src=" + Uri.encode(loc.packageName));
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Pinning the package stops the system from offering another handler for the URI.
        intent.setPackage(activity.getString(R.string.baidu_map_packagename));
        activity.startActivity(intent);
    }

    public static void openGaodeMap(Activity activity, NavLocation loc) {
        Uri uri = Uri.parse("androidamap://viewMap?sourceApplication=" + Uri.encode(loc.packageName)
                + "&poiname=" + Uri.encode(loc.name) + "&lat=" + loc.latitude + "&lon=" + loc.longitude + "&dev=0");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(activity.getString(R.string.gaode_map_packagename));
        activity.startActivity(intent);
    }
}
