package unnamed;

import android.icu.text.Transliterator;

import java.util.Locale;

/**
 * 汉字转拼音（小写、无声调、无空格），用系统 ICU 的 Han-Latin 转换。
 */
public class PinyinUtil {
    private static Transliterator transliterator;

    private static synchronized Transliterator get() {
        if (transliterator == null) {
            transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Lower");
        }
        return transliterator;
    }

    /**
     * 整个字符串的拼音，如 "张三" → "zhangsan"
     */
    public static String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        return get().transliterate(text).replace(" ", "").toLowerCase(Locale.US);
    }

    /**
     * 单个字的拼音，如 "张" → "zhang"
     */
    public static String toPinyin(String ch) {
        return getPinyin(ch);
    }
}
