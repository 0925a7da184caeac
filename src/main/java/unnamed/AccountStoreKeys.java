package unnamed;

/**
 * ObjectLoader 中保存 AccountData 的键
 */
public class AccountStoreKeys {
    public static final String ACCOUNT_DATA = "account_data";
    public static final String ACCOUNT_DATA_KEY = ACCOUNT_DATA;
}
