package unnamed;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.application.MyApplication;

/**
 * 通讯录同步 (切换语言后重取, 服务器按语言返回名称): sync_contacts, 成功后标记已同步.
 */
public class ContactSyncer {
    public String userId;

    public ContactSyncer(String userId) {
        this.userId = userId;
    }

    public void sync() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ApiResult r = new ApiRequest(MyApplication.getInstance()).post("sync_contacts",
                            ApiRequest.params("userid", userId, "language", MyApplication.getInstance().defaultLanguage));
                    if (r.isSuccess()) {
                        new ContactStore().setSyncFlag("1", userId);
                    }
                } catch (Throwable t) {
                    Log.error(t);
                }
            }
        }).start();
    }
}
