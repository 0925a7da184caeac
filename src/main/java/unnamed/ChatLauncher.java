/*
 * Opens a chat screen for an id, picking the group or one-to-one activity from the id's prefix.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.ralreno.oncon.app.im.ui.IMGroupMessageListActivity;
import com.ralreno.oncon.app.im.ui.IMMessageListActivity;

/**
 * 打开聊天界面：以 "gz" 开头的是群组（IMGroupMessageListActivity），其余为单聊（IMMessageListActivity），
 * 会话 ID 放在 extra "data"。
 */
public class ChatLauncher {

    public static void launch(Context context, String chatId) {
        launchWithEnterCode(context, chatId, null);
    }

    public static void launchWithEnterCode(Context context, String chatId, String enterCode) {
        // A null or empty id starts nothing.
        if (TextUtils.isEmpty(chatId)) {
            return;
        }
        // Example: "gzabc" opens the group activity, and "abc" opens the one-to-one activity.
        Class<?> target = chatId.startsWith("gz") ? IMGroupMessageListActivity.class : IMMessageListActivity.class;
        Intent intent = new Intent(context, target);
        intent.putExtra("data", chatId);
        if (!TextUtils.isEmpty(enterCode)) {
            intent.putExtra("enter_code", enterCode);
        }
        // Starting an activity from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * The mobile number is used as the chat id unchanged.
     */
    public static void startChat(Context context, String mobile) {
        launch(context, mobile);
    }

    public static void launchChat(Context context, String userId) {
        launch(context, userId);
    }
}
