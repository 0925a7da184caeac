/*
 * Carries one action string between text-selection popups; the receiver reads it through
 * getAction.
 */
package unnamed;

/**
 * 文字选择弹窗之间的事件，如 "dismissAllPop"、"dismissOperatePop"
 */
public class PopActionEvent {

    public String action;

    public PopActionEvent(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
