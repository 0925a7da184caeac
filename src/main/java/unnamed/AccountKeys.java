/*
 * String keys for entries kept in an account's extras attribute map.
 */
package unnamed;

/**
 * AccountData.extras 中的键
 */
public class AccountKeys {
    public static final String CLOUD_NAME = "cloud_name";
    public static final String KEY_ENTRANCE = "entrance";
    public static final String KEY_DATA = "data";
}
