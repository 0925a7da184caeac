package unnamed;

/** Answer of the company-list sync (DataSyncHelper.syncCompanyList, "LISTENER_SYNC_COMPANYLIST"). */
public interface CompanyListCallback {
    /** data of a successful result is the ArrayList of CompanyData now stored. */
    void onCompanyListResult(ApiResult result);
}
