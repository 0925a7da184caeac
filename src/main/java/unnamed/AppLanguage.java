/*
 * Chooses, stores and applies the app's display locale through one private preferences file. Tags
 * are stored as "language-country" strings; readers turn underscores into the separator, split the
 * tag, and pass the two parts to applyLocale. On API 24+ applyLocale returns a new configuration
 * context; on older levels it rewrites the shared Resources configuration in place. wrapContext
 * picks which tag to apply from LocaleConfig.mode and the follow-system flag. refreshSysLanguage
 * records the device locale and flags whether it differs from the last one recorded. The pair
 * "Default","Default" means no choice, and the locale is left as it is.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class AppLanguage {
    /**
     * Name of the preferences file that holds every key below, so all readers and writers here
     * share one store.
     */
    public static final String PREFS_NAME = "locale";
    //默认语言
    public static final String KEY_DEFAULT_LANGUAGE = "defaultLanguage";
    /**
     * Sentinel for language or country meaning "nothing chosen"; applyLocale and updateLocale
     * leave the configuration alone when either part equals it.
     */
    public static final String DEFAULT_VALUE = "Default";

    //跟随系统语言
    public static final String KEY_FOLLOW_SYS_LANGUAGE = "followSysLanguage";
    /**
     * Used as a preference key, not as a broadcast action: it stores the flag written by
     * setLanguageChanged.
     */
    public static final String ACTION_LANGUAGE_CHANGED = "LANGUAGE_CHANGED";
    //存储的系统语言
    public static final String KEY_CURRENT_SYS_LANGUAGE = "current_sys_language";

    /**
     * Separator between language and country in every stored tag, e.g. "zh-CN".
     */
    public static final String TAG_SEPARATOR = "-";

    public static SharedPreferences getLocalePrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Null becomes "" and underscores become the separator, so "en_US" and "en-US" are read the
     * same way.
     */
    public static String normalizeLocaleTag(String tag) {
        return StringUtil2.nullToEmpty(tag).replace("_", TAG_SEPARATOR);
    }

    /**
     * Callers read parts[0] and parts[1], so the tag must hold a separator, e.g. "en-US". An
     * empty country after the separator is kept as an empty part.
     */
    public static String[] splitLocaleTag(String tag) {
        return normalizeLocaleTag(tag).split(TAG_SEPARATOR, -1);
    }

    //获取储存的系统语言
    public static String getSavedSysLanguage(Context context) {
        // Returns "" when no system tag was ever saved; splitting that gives a single part, so
        // callers that read parts[1] need saveCurrentSysLanguage to have run first.
        return normalizeLocaleTag(getLocalePrefs(context).getString(KEY_CURRENT_SYS_LANGUAGE, ""));
    }

    public static Context applyLocale(Context context, String language, String country) {
        // "Default" (nothing saved) keeps the locale on every API level, as updateLocale does
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !language.equals(DEFAULT_VALUE) && !country.equals(DEFAULT_VALUE)) {
            return applyLocaleApi24(context, language, country);
        } else {
            return updateLocale(context, language, country);
        }
    }

    /**
     * Skips all work when the first configured locale already has the same language and country,
     * returning the context unchanged. Otherwise it mutates the Resources' own configuration,
     * pushes it with updateConfiguration, and returns a context built from it, so callers must use
     * the returned context.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static Context applyLocaleApi24(Context context, String language, String country) {
        final Resources resources = context.getResources();
        final Configuration configuration = resources.getConfiguration();
        // 在7.0以上更新区域设置
        boolean changed = false;
        Locale currentLocale = null;
        // An empty locale list leaves currentLocale null, which always counts as a change.
        if (configuration.getLocales() != null && configuration.getLocales().size() != 0) {
            currentLocale = configuration.getLocales().get(0);
        }

        if (currentLocale != null && language.equals(currentLocale.getLanguage()) && country.equals(currentLocale.getCountry())) {
            changed = false;
        } else {
            changed = true;
        }
        if (changed) {
            Locale locale = new Locale(language, country);
            configuration.setLocale(locale);
            configuration.setLayoutDirection(locale);
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            // The new context carries the configuration; the caller's context is not swapped in
            // place.
            context = context.createConfigurationContext(configuration);
        }
        return context;
    }

    @SuppressWarnings("deprecation")
    public static Context updateLocale(Context context, String language, String country) {
        // Both parts must differ from the sentinel, e.g. ("Default","Default") returns the context
        // untouched.
        if (!language.equals(DEFAULT_VALUE) && !country.equals(DEFAULT_VALUE)) {
            final Locale locale = new Locale(language, country);
            final Resources resources = context.getResources();
            final Configuration configuration = resources.getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                configuration.setLocale(locale);
            } else {
                configuration.locale = locale;
            }
            if (Build.VERSION.SDK_INT >= 17) {
                configuration.setLayoutDirection(locale);
            }
            // This changes the shared Resources object in place, so the same context is returned
            // and already shows the new locale.
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return context;
    }

    /**
     * Stores whether the device locale changed since the last refresh; isLanguageChanged reads it
     * back and returns false until it is first written.
     */
    public static void setLanguageChanged(Context context, boolean changed) {
        SharedPreferences.Editor editor = getLocalePrefs(context).edit();
        editor.putBoolean(ACTION_LANGUAGE_CHANGED, changed);
        editor.apply();
    }

    public static boolean isLanguageChanged(Context context) {
        return getLocalePrefs(context).getBoolean(ACTION_LANGUAGE_CHANGED, false);
    }

    /**
     * With nothing saved the tag is "Default-Default", which splits into two sentinels and keeps
     * the current locale.
     */
    public static Context applyDefaultLanguage(Context context) {
        String countryLanguage = getSavedDefaultLanguage(context, DEFAULT_VALUE, DEFAULT_VALUE);
        final String[] parts = splitLocaleTag(countryLanguage);
        return applyLocale(context, parts[0], parts[1]);
    }

    /**
     * "en_US" becomes "en-US" and splits into ("en","US").
     */
    public static Context applyEnglishLocale(Context context) {
        final String[] parts = splitLocaleTag("en_US");
        return applyLocale(context, parts[0], parts[1]);
    }

    /**
     * 应用保存的系统语言
     */
    public static Context applySysLanguage(Context context) {
        // Relies on a saved system tag; see getSavedSysLanguage for the empty case.
        String sysLanguage = getSavedSysLanguage(context);
        final String[] parts = splitLocaleTag(sysLanguage);
        return applyLocale(context, parts[0], parts[1]);
    }

    /**
     * 更新当前的系统语言，并应用
     */
    public static Context refreshSysLanguage(Context context) {
        // The old tag must be read before saveCurrentSysLanguage overwrites it, or the comparison
        // below would always find them equal.
        String oldSysLang = getSavedSysLanguage(context);
        String sysLang = saveCurrentSysLanguage(context);

        final String[] parts = splitLocaleTag(sysLang);
        // Stores true only when the device tag changed, e.g. old "en-US" and new "zh-CN".
        setLanguageChanged(context, !TextUtils.equals(oldSysLang,sysLang));

        return applyLocale(context, parts[0], parts[1]);
    }

    /**
     * Below API 24, and for any other LocaleConfig mode, the context comes back unchanged.
     */
    public static Context wrapContext(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // In modifiable mode the follow-system flag, true by default, picks the saved system
            // tag over the user's saved tag.
            if (LocaleConfig.mode == LocaleConfig.LocaleMode.LANGUAGE_MODIFIABLE) {
                if (isFollowSysLanguage(context)) {
                    return applySysLanguage(context);//应用系统语言
                } else {
                    return applyDefaultLanguage(context);//应用修改后的语言
                }
            } else if (LocaleConfig.mode == LocaleConfig.LocaleMode.ENGLISH_ONLY) {
                context = applyEnglishLocale(context);
            }
        }
        return context;
    }

    /**
     * 保存当前的系统语言
     */
    public static String saveCurrentSysLanguage(Context context) {
        // Reads Resources.getSystem(), so it gets the device locale and not any locale this app
        // applied to its own resources. The tag is written with apply() and returned so the caller
        // can use it at once.
        SharedPreferences.Editor editor = getLocalePrefs(context).edit();
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 返回集合的第一个元素即为当前设备设定的语言。
            if (Resources.getSystem().getConfiguration().getLocales() == null
                    || Resources.getSystem().getConfiguration().getLocales().size() == 0) {
                locale = Locale.getDefault();//取默认系统语言
            } else {
                // The first entry of the system locale list is the device's preferred locale.
                locale = Resources.getSystem().getConfiguration().getLocales().get(0);
            }
        } else {
            locale = Resources.getSystem().getConfiguration().locale;
        }

        // A locale with no country gives a tag ending in the separator, e.g. "fr-"; splitLocaleTag
        // keeps the empty country.
        String tag = buildLocaleTag(locale.getLanguage(), locale.getCountry());
        editor.putString(KEY_CURRENT_SYS_LANGUAGE, tag);
        editor.apply();
        return tag;
    }

    public static String buildLocaleTag(String language, String country) {
        return StringUtil2.nullToEmpty(language) + TAG_SEPARATOR + StringUtil2.nullToEmpty(country);
    }

    /**
     * Returns a tag, not a Locale. English-only mode falls back to "en-US", following the system
     * gives the last saved device tag (or ""), and otherwise the user's saved tag or
     * "Default-Default".
     */
    public static String getCurrentLanguage(Context context) {
        String curLanguage = "";
        if (LocaleConfig.mode == LocaleConfig.LocaleMode.ENGLISH_ONLY) {
            curLanguage = getSavedDefaultLanguage(context, "en", "US");
        } else if (isFollowSysLanguage(context)) {
            curLanguage = getSavedSysLanguage(context);
        } else {
            curLanguage = getSavedDefaultLanguage(context, "", "");//返回当前保存的language/country
        }
        return curLanguage;
    }

    /**
     * A saved user tag always wins. The given language and country form the fallback only when
     * both are non-empty; otherwise the fallback is "Default-Default".
     */
    public static String getSavedDefaultLanguage(Context context, String language, String country) {
        final SharedPreferences prefs = getLocalePrefs(context);
        String locale = "";
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
            locale = prefs.getString(KEY_DEFAULT_LANGUAGE,
                    buildLocaleTag(language, country));
        } else {
            locale = prefs.getString(KEY_DEFAULT_LANGUAGE,
                    buildLocaleTag(DEFAULT_VALUE, DEFAULT_VALUE));
        }
        // Tags saved with underscores come back with the separator.
        return normalizeLocaleTag(locale);
    }

    /**
     * 保存用户指定的默认语言
     */
    public static void saveDefaultLanguage(Context context, String language, String country) {
        final SharedPreferences.Editor editor = getLocalePrefs(context).edit();
        // No check is made on the parts; null parts are stored as empty strings by buildLocaleTag.
        String tag = buildLocaleTag(language, country);
        editor.putString(KEY_DEFAULT_LANGUAGE, tag);
        editor.apply();
    }

    /**
     * 是否跟随系统语言
     */
    public static boolean isFollowSysLanguage(Context context) {
        // With nothing saved the app follows the system language.
        return getLocalePrefs(context).getBoolean(KEY_FOLLOW_SYS_LANGUAGE, true);
    }

    public static void setFollowSysLanguage(Context context, boolean isFollow) {
        final SharedPreferences.Editor editor = getLocalePrefs(context).edit();
        editor.putBoolean(KEY_FOLLOW_SYS_LANGUAGE, isFollow);
        editor.apply();
    }

    /**
     * Unlike splitLocaleTag, this split drops trailing empty parts, so "fr-" gives only ["fr"].
     */
    public static String[] splitNullSafeLocaleTag(String tag) {
        return normalizeLocaleTag(StringUtil2.nullToEmpty(tag)).split(TAG_SEPARATOR);
    }
}
