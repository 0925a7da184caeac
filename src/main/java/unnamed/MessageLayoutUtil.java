/*
 * Prepares message text for chat bubbles. It renders HTML, adds clickable link spans, applies a
 * size span, takes location fields from extended-message text through OnconIMMessage.parseExtMsg,
 * and works out maximum bubble widths from the screen width.
 */
package unnamed;

import android.content.Context;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.widget.TextView;

import com.ralreno.oncon.api.core.im.core.OnconIMMessage;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 消息气泡的排版工具：标记文字、链接识别、HTML 文本、位置消息解析和气泡宽度
 */
public class MessageLayoutUtil {

    /** 只能删除的两条占位文字（不支持的消息） */
    public static final String SKIP_TEXT_1 = "[不支持的消息类型]";
    public static final String SKIP_TEXT_2 = "[Unsupported message]";

    /** 网络电话记录的文字 */
    public static final String SIP_MSG_TEXT = "[网络电话]";
    public static final String SIP_MSG_TEXT_ALT = "[Internet call]";

    public static final Pattern linkPattern = Pattern.compile(
            "((https?|ftp)://|www\\.)[\\w\\-]+(\\.[\\w\\-]+)+([\\w\\-.,@?^=%&:/~+#!]*[\\w\\-@?^=%&/~+#])?",
            Pattern.CASE_INSENSITIVE);

    public static HashMap<String, String> parseMessageMap(String textContent) {
        return OnconIMMessage.parseExtMsg(textContent);
    }

    /**
     * HTML text (breaks as "<br/>") with every link turned into a clickable URL span.
     */
    public static CharSequence formatLinks(Context context, String message, TextView textView) {
        Spanned html = Html.fromHtml(message);
        SpannableStringBuilder builder = new SpannableStringBuilder(html);
        // Matching runs on the text after HTML rendering, so the offsets fit the builder and tags
        // or entities in the raw message are not counted.
        Matcher matcher = linkPattern.matcher(builder.toString());
        while (matcher.find()) {
            String url = matcher.group();
            if (!url.toLowerCase().matches("^(https?|ftp)://.*")) {
                url = "http://" + url;
            }
            builder.setSpan(new URLSpan(url), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * HTML text at the given size in sp.
     */
    public static CharSequence formatText(String message, int textSizeSp) {
        SpannableStringBuilder builder = new SpannableStringBuilder(Html.fromHtml(message));
        // With true, AbsoluteSizeSpan reads the size as density-independent pixels;
        // INCLUSIVE_INCLUSIVE lets text added at either end take the same size.
        builder.setSpan(new AbsoluteSizeSpan(textSizeSp, true), 0, builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return builder;
    }

    /**
     * A location message's parts: {title, longitude, latitude, address, map image}; null when
     * the text is not a location record (type 5: content, lon, lat, userimage, title, address).
     */
    public static String[] parseLocation(String textContent) {
        if (textContent == null || !textContent.startsWith(OnconIMMessage.EXT_PREFIX)) {
            return null;
        }
        HashMap<String, String> map = OnconIMMessage.parseExtMsg(textContent);
        if (!"5".equals(map.get("type"))) {
            return null;
        }
        // Each slot takes its first key, else its second, else "". For type=5, content=Cafe,
        // lon=1.5, lat=2.5 and no title, address or image, the result is {"Cafe", "1.5", "2.5",
        // "Cafe", ""}.
        String[] locs = new String[5];
        locs[0] = first(map, "title", "content");
        locs[1] = first(map, "lon", "long");
        locs[2] = first(map, "lat", "lan");
        locs[3] = first(map, "address", "content");
        locs[4] = first(map, "userimage", "imgurl");
        return locs;
    }

    private static String first(HashMap<String, String> map, String key, String otherKey) {
        String value = map.get(key);
        if (value == null) {
            value = map.get(otherKey);
        }
        return value == null ? "" : value;
    }

    /** 系统消息最宽为屏宽的 4/5 */
    public static int getSysMsgMaxWidth(Context context) {
        // Multiplying before dividing keeps the integer result exact where it can be: a 1080 px
        // wide screen gives 864.
        return context.getResources().getDisplayMetrics().widthPixels * 4 / 5;
    }

    /** 直播开始消息最宽为屏宽减去两侧头像和边距 */
    public static int getLiveStartMaxWidth(Context context) {
        // The 120 dp are converted to pixels by screen density; at density 3 that is 360 px, which
        // leaves 720 px on a 1080 px screen.
        int avatarAndMargins = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 120,
                context.getResources().getDisplayMetrics());
        return context.getResources().getDisplayMetrics().widthPixels - avatarAndMargins;
    }
}
