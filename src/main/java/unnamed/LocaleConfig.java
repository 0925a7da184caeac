package unnamed;

/** How the app picks its language: user-selectable (default), or English only. */
public class LocaleConfig {

    public enum LocaleMode {
        /** 跟随系统或用户选择的语言 */
        LANGUAGE_MODIFIABLE,
        /** 只用英文 */
        ENGLISH_ONLY
    }

    public static final LocaleMode mode = LocaleMode.LANGUAGE_MODIFIABLE;

    /** The same mode, under the name the preferences read it by. */
    public static final LocaleMode currentMode = mode;
}
