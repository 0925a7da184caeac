/*
 * Receives conference changes at three levels: the whole conference list, a single conference
 * object, and events for one conference id such as messages, member changes and status changes.
 * Every method has an empty default body, so an implementer overrides only the callbacks it needs.
 */
package unnamed;

import java.util.List;

/** Listener of the live conference state that ConfManager sends; every callback defaults to nothing. */
public interface ConfListener {
    default void onConfListChanged(List<ConfInfo> confList) {
    }

    default void onConfUpdated(ConfInfo conf) {
    }

    default void onConfRemoved(String confId) {
    }

    default void onConfEnded(String confId) {
    }

    default void onConfMessage(String confId, String message) {
    }

    default void onConfEvent(String confId, String event, List<ConfMember> members) {
    }

    default void onConfMembersChanged(String confId, String members, List<ConfMember> memberList) {
    }

    default void onConfStatusChanged(String confId, String status) {
    }

    default void onConfsChanged(List<ConfInfo> confList) {
    }

    default void onConfChanged(ConfInfo conf) {
    }
}
