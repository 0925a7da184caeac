package unnamed;

import com.ralreno.oncon.data.PublicAccountData;

/**
 * 标题栏所在页面的回调：公众号信息同步后通知。默认不处理。
 */
public interface TitleClickListener {

    default void onPublicAccountChanged(PublicAccountData publicAccount) {
    }
}
