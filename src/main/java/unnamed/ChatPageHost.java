/*
 * Lets a chat screen enter multi-select from one message position.
 */
package unnamed;

/**
 * 聊天界面：长按菜单选“多选”时进入多选模式
 */
public interface ChatPageHost {
    void onCopyMore(int position);
}
