/*
 * Parses the body of an incoming extension message into a string map and routes it by its "type"
 * value, and for some types its "subtype", to roster, group, message-store and listener calls or
 * to one of three sub-dealers. handleMsg and handleMsgNoFeedback run nearly the same dispatch. The
 * first answers most types with sendFeedbackMessage, while the second never calls it directly.
 * Both share the sub-dealer fields of one instance and the static dealExtMsg23 for read-view
 * updates. In handleMsg a body whose map has no "type" gets only feedback; in handleMsgNoFeedback
 * it gets no action.
 */
package com.ralreno.oncon.api.core.im.dealer;

import com.ralreno.core.util.Log;
import com.ralreno.oncon.api.SIXmppGroupInfo;
import com.ralreno.oncon.api.SIXmppMessage;
import com.ralreno.oncon.api.SIXmppMessage.SourceType;
import com.ralreno.oncon.api.SIXmppThreadInfo.Type;
import com.ralreno.oncon.api.core.im.core.OnconIMMessage;
import com.ralreno.oncon.api.core.im.data.IMDataDB;
import com.ralreno.oncon.api.core.im.manager.ConnectionManager;
import com.ralreno.oncon.api.core.im.manager.GroupManager;
import com.ralreno.oncon.api.core.im.manager.MsgManager;
import com.ralreno.oncon.api.core.im.manager.RosterManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

import unnamed.DateUtil;

/**
 * Holds one instance of each sub-dealer, so every message routed to a sub-dealer from either
 * handler reaches the same object for the life of this dealer.
 */
public class ExtMsgDealer extends BaseMsgDealer {

    /**
     * Receives every type 22 message together with the raw packet and the parsed map.
     */
    public VideoConfMNGMsgDealer mVideoConfMNGMsgDealer = new VideoConfMNGMsgDealer();

    /**
     * Receives every type 6 message as a converted SIXmppMessage plus the raw packet.
     */
    public IntercomMNGMsgDealer mIntercomMNGMsgDealer = new IntercomMNGMsgDealer();

    /**
     * Receives type 1001 messages, but only for subtypes 8 through 12.
     */
    public LuckyPacketMsgDealer mLuckyPacketMsgDealer = new LuckyPacketMsgDealer();

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleMsg(Message message) {

        // The trimmed body is what parseExtMsg sees, so surrounding whitespace does not affect
        // parsing.
        String json = message.getBody().trim();
        HashMap<String, String> extMap = OnconIMMessage.parseExtMsg(json);

        // Every branch below reads "type" from the map again. Only this null check separates "no
        // type" from "unknown type": the first reaches the outer else and the second reaches the
        // inner else, and in handleMsg both end with feedback only.
        if (extMap.get("type") != null) {

            if ("0".equals(extMap.get("type"))) {// ------头像更新
                try {
                    // The "mobile" value holds entries separated by "&&", each entry being an id
                    // and a value joined by "#". For "123@srv#h1&&456#h2" the loop calls
                    // notifyRosterHeadUpdate("123","h1") and then ("456","h2"), keeping only the
                    // part of an id before "@".
                    String[] data = extMap.get("mobile").split("&&");
                    String[] temp;
                    for (String mm : data) {
                        temp = mm.split("#");
                        if (temp[0].indexOf("@") > -1) {
                            RosterManager.notifyRosterHeadUpdate(temp[0].split("@")[0], temp[1]);
                        } else {
                            RosterManager.notifyRosterHeadUpdate(temp[0], temp[1]);
                        }
                    }
                } catch (Exception e) {
                    // An entry without "#" makes temp[1] throw, which ends the loop at that entry.
                    // Earlier entries have already been notified, and later ones are skipped.
                    Log.error(e);
                }
                // Sent after the try block, so the message is acknowledged even when parsing the
                // entries failed.
                sendFeedbackMessage(message);

            } else if ("6".equals(extMap.get("type"))) {
                // 这里是对讲的消息

                SIXmppMessage slMessage = (SIXmppMessage) OnconIMMessage.createSIXmppMessageBySmackMessage(
                        message, SourceType.RECEIVE_MESSAGE);
                // Conversion happens here, so the intercom dealer gets both the converted message
                // and the raw packet.
                this.mIntercomMNGMsgDealer.handleMessage(slMessage, message);

                sendFeedbackMessage(message);

            } else if ("9".equals(extMap.get("type"))) {
                // Only subtypes 1, 2 and 3 are processed. Any other subtype of type 9 gets neither
                // handling nor feedback in this branch.
                if ("1".equals(extMap.get("subtype")) || "2".equals(extMap.get("subtype")) || "3".equals(extMap.get("subtype"))) {
                    SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);

                    setNewMsgFlag(slMessage);
                    // Stored as a one-to-one thread keyed by the sender, after setNewMsgFlag marks
                    // it. Unlike most branches, no sendFeedbackMessage follows. The final argument
                    // is true here, while handleMsgNoFeedback passes false.
                    handleReceivedMessage(slMessage.from, slMessage.from, slMessage, message, true, Type.P2P, true);
                }

            } else if ("10".equals(extMap.get("type"))) {
                SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);

                // Only listeners are notified, keyed by the sender; nothing in this branch writes
                // to IMDataDB.
                MsgManager.notifyReceiveMessage(slMessage.from, slMessage);
                sendFeedbackMessage(message);

            } else if ("15".equals(extMap.get("type"))) {

                if ("1".equals(extMap.get("subtype"))) { // ---------------------被加入群组

                    // A fresh GroupMNGMsgDealer is created for each join message, so no state
                    // carries over between joins.
                    GroupMNGMsgDealer gmDealer = new GroupMNGMsgDealer();
                    // Missing third-party keys are passed on as empty strings rather than null.
                    String thdappid = "";
                    String thdroomid = "";
                    if (extMap.containsKey("thdappid"))
                        thdappid = extMap.get("thdappid");
                    if (extMap.containsKey("thdroomid"))
                        thdroomid = extMap.get("thdroomid");
                    // The join is applied for the current connection's username before the notice
                    // is recorded, so the group exists locally when handleReceivedMessage runs.
                    gmDealer.handleJoinGroupMessage(extMap.get("groupId"), ConnectionManager.getInstance().getUsername(), null,
                            thdappid, thdroomid);

                    SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);
                    handleReceivedMessage(extMap.get("groupId"), extMap.get("groupId"), slMessage, message, true, Type.GROUP,
                            false);

                } else if ("2".equals(extMap.get("subtype"))) { // ---------------------------解散群

                    // The group record is looked up before anything else. An unknown group only
                    // gets feedback here, and nothing is destroyed.
                    SIXmppGroupInfo groupInfo = IMDataDB.getInstance().getGroupById(extMap.get("groupId"));
                    if (groupInfo == null) {
                        sendFeedbackMessage(message);
                    } else {
                        // The name is read before destroyGroup2 runs, so the appended name comes
                        // from the record as it was before that call.
                        String groupName = groupInfo.name;
                        GroupManager.getInstance().destroyGroup2(extMap.get("groupId"));

                        SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);
                        // The group name is appended to the text with a marker. A text "bye" in
                        // group "Team" becomes "bye|||groupname=Team".
                        slMessage.textContent = slMessage.textContent + "|||groupname=" + groupName;

                        handleReceivedMessage(extMap.get("groupId"), extMap.get("groupId"), slMessage, message, false, Type.GROUP,
                                false);
                    }

                } else if ("3".equals(extMap.get("subtype"))) { // ------------------------群组变更

                    // The role is compared without regard to case, so "OWNER" and "Owner" both
                    // match. Any other role changes nothing, but the notice below is still
                    // recorded.
                    if ("owner".equalsIgnoreCase(extMap.get("role"))) {
                        GroupManager.getInstance().setOwner(extMap.get("groupId"), extMap.get("userjid"));
                    } else if ("member".equalsIgnoreCase(extMap.get("role"))) {
                        GroupManager.getInstance().setMember(extMap.get("groupId"), extMap.get("userjid"));
                    }

                    SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);
                    handleReceivedMessage(extMap.get("groupId"), extMap.get("groupId"), slMessage, message, true, Type.GROUP,
                            false);

                }
                // Runs after whichever subtype branch was taken, and also for subtypes other than
                // 1 to 3, which get only this acknowledgement.
                sendFeedbackMessage(message);

            }
            else if ("21".equals(extMap.get("type"))) {
                SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);
                MsgManager.notifyReceiveMessage(slMessage.from, slMessage);
                sendFeedbackMessage(message);

            } else if ("22".equals(extMap.get("type"))) {// ------------------------------------回话管理消息

                // The video-conference dealer receives the raw packet and the parsed map. No
                // feedback is sent from this branch.
                mVideoConfMNGMsgDealer.handleVideoConfMessage(message, extMap);

                // 23为已读消息
            } else if ("23".equals(extMap.get("type"))) {
                // Errors inside dealExtMsg23 are swallowed there, so feedback below is always
                // reached.
                dealExtMsg23(extMap);

                sendFeedbackMessage(message);

                // 25为已读回执，更新已发送消息的已读状态
            } else if ("25".equals(extMap.get("type"))) {

                String operator = extMap.get("operator");
                String time = extMap.get("optime");

                // Marks as read the sent messages matching the operator and optime, and returns
                // the affected messages.
                List<SIXmppMessage> msgList = IMDataDB.getInstance().updateSendMsgReaded(operator, time);
                // optime must parse as a long. If it is missing or not numeric, parseLong throws
                // here, and the status notification and feedback below are skipped.
                Log.d("25:time:" + time + "," + DateUtil.formatTime(Long.parseLong(time)) + ";operator:" + operator
                        + ";msgSize:" + msgList.size());
                // Listeners hear about the change only when at least one message was updated.
                if (msgList.size() > 0) {
                    MsgManager.notifyStatusChanged(msgList);
                }

                sendFeedbackMessage(message);

            }
            // 31 紧急 催单消息，更新消息的催单状态为已送达
            else if ("31".equals(extMap.get("type"))) {


                String operator = "";
                String msgid = "";
                // Without an "operator" key, the sender's local part is used instead:
                // "alice@host/res" becomes "alice".
                if (extMap.containsKey("operator"))
                    operator = extMap.get("operator");
                else
                    operator = message.getFrom().toString().split("@")[0];
                if (extMap.containsKey("msgid"))
                    msgid = extMap.get("msgid");
                // The message is found by thread and id. A missing "msgid" stays "" and is passed
                // through as is.
                SIXmppMessage slMessage = IMDataDB.getInstance().queryMessageOfThreadById(operator, msgid);
                if (slMessage != null) {

                    // A repeated notice for a message already marked URGE_ARRIVED changes nothing
                    // and notifies no one. Only the first arrival updates both memory and
                    // IMDataDB.
                    if (slMessage.urgestatus != SIXmppMessage.UrgeStatus.URGE_ARRIVED) {
                        slMessage.urgestatus = SIXmppMessage.UrgeStatus.URGE_ARRIVED;
                        IMDataDB.getInstance().updateMessageUrgeStatus(operator, msgid,
                                SIXmppMessage.UrgeStatus.URGE_ARRIVED);
                        MsgManager.notifyStatusChanged(slMessage);
                    }
                }

                sendFeedbackMessage(message);

            } else if ("32".equals(extMap.get("type"))) {
                // Only subtypes 1 to 3 are forwarded. Any other subtype of type 32 gets no
                // feedback here.
                if ("1".equals(extMap.get("subtype")) || "2".equals(extMap.get("subtype")) || "3".equals(extMap.get("subtype"))) {

                    SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);

                    MsgManager.notifyReceiveMessage(slMessage.from, slMessage);
                    sendFeedbackMessage(message);

                }

            } else if ("34".equals(extMap.get("type")) || "35".equals(extMap.get("type")) || "36".equals(extMap.get("type"))
                    || "38".equals(extMap.get("type")) || "39".equals(extMap.get("type")) || "40".equals(extMap.get("type"))
                    || "41".equals(extMap.get("type")) || "44".equals(extMap.get("type")) || "55".equals(extMap.get("type"))
                    || "48".equals(extMap.get("type")) || "56".equals(extMap.get("type")) || "60".equals(extMap.get("type")) || "64".equals(extMap.get("type"))
                    || "66".equals(extMap.get("type")) || "67".equals(extMap.get("type")) ) {
                // Types passed straight to listeners.
                SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);
                // Each of these types is only converted and passed to listeners by sender, then
                // acknowledged.
                MsgManager.notifyReceiveMessage(slMessage.from, slMessage);
                sendFeedbackMessage(message);

            } else if ("37".equals(extMap.get("type"))) {

                // Type 37 is acknowledged without any other processing.
                sendFeedbackMessage(message);

            } else if ("70".equals(extMap.get("type"))) {

                // Type 70 is handled here in exactly the same way as the grouped list above.
                SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);
                MsgManager.notifyReceiveMessage(slMessage.from, slMessage);
                sendFeedbackMessage(message);
            }else if ("71".equals(extMap.get("type"))) {

                // Type 71 is handled the same way as type 70.
                SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);
                MsgManager.notifyReceiveMessage(slMessage.from, slMessage);
                sendFeedbackMessage(message);
            } else if ("1001".equals(extMap.get("type"))) {
                // Only subtypes 8 to 12 reach the lucky-packet dealer. No branch of type 1001
                // sends feedback here.
                if ("8".equals(extMap.get("subtype")) || "9".equals(extMap.get("subtype")) || "10".equals(extMap.get("subtype"))
                        || "11".equals(extMap.get("subtype")) || "12".equals(extMap.get("subtype"))) {
                    mLuckyPacketMsgDealer.handleMessage(message, extMap);
                }

            } else {
                // Types not listed above are acknowledged and otherwise dropped.
                sendFeedbackMessage(message);
            }

        } else {
            // A body whose map has no "type" entry is acknowledged only.
            sendFeedbackMessage(message);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void handleMsgNoFeedback(Message message) {

        // The dispatch mirrors handleMsg, but no branch calls sendFeedbackMessage.
        String json = message.getBody().trim();
        HashMap<String, String> extMap = OnconIMMessage.parseExtMsg(json);

        if (extMap.get("type") != null) {

            if ("0".equals(extMap.get("type"))) {// ------头像更新
                try {
                    String[] data = extMap.get("mobile").split("&&");
                    String[] temp;
                    for (String mm : data) {
                        temp = mm.split("#");
                        if (temp[0].indexOf("@") > -1) {
                            RosterManager.notifyRosterHeadUpdate(temp[0].split("@")[0], temp[1]);
                        } else {
                            RosterManager.notifyRosterHeadUpdate(temp[0], temp[1]);
                        }
                    }
                } catch (Exception e) {
                    // Unlike handleMsg, nothing is sent after a parse failure; the error is only
                    // logged.
                    Log.error(e);
                }

            } else if ("6".equals(extMap.get("type"))) {
                // 这里是对讲的消息

                SIXmppMessage slMessage = (SIXmppMessage) OnconIMMessage.createSIXmppMessageBySmackMessage(
                        message, SourceType.RECEIVE_MESSAGE);
                this.mIntercomMNGMsgDealer.handleMessage(slMessage, message);

            } else if ("9".equals(extMap.get("type"))) {
                if ("1".equals(extMap.get("subtype")) || "2".equals(extMap.get("subtype")) || "3".equals(extMap.get("subtype"))) {
                    SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);
                    setNewMsgFlag(slMessage);
                    // The same P2P routing as in handleMsg, except that the final argument is
                    // false.
                    handleReceivedMessage(slMessage.from, slMessage.from, slMessage, message, true, Type.P2P, false);
                }

            } else if ("10".equals(extMap.get("type"))) {
                SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);

                MsgManager.notifyReceiveMessage(slMessage.from, slMessage);

            } else if ("15".equals(extMap.get("type"))) {

                if ("1".equals(extMap.get("subtype"))) { // ---------------------被加入群组

                    GroupMNGMsgDealer gmDealer = new GroupMNGMsgDealer();
                    String thdappid = "";
                    String thdroomid = "";
                    if (extMap.containsKey("thdappid"))
                        thdappid = extMap.get("thdappid");
                    if (extMap.containsKey("thdroomid"))
                        thdroomid = extMap.get("thdroomid");
                    gmDealer.handleJoinGroupMessage(extMap.get("groupId"), ConnectionManager.getInstance().getUsername(), null,
                            thdappid, thdroomid);

                    SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);
                    handleReceivedMessage(extMap.get("groupId"), extMap.get("groupId"), slMessage, message, true, Type.GROUP,
                            false);
                } else if ("2".equals(extMap.get("subtype"))) { // ---------------------------解散群

                    // An unknown group still goes through destruction and recording here, and its
                    // appended name is "". A text "bye" becomes "bye|||groupname=".
                    String groupName = "";
                    SIXmppGroupInfo groupInfo = IMDataDB.getInstance().getGroupById(extMap.get("groupId"));
                    if (groupInfo != null) {
                        groupName = groupInfo.name;
                    }
                    // Called even when the group is not found locally, unlike handleMsg.
                    GroupManager.getInstance().destroyGroup2(extMap.get("groupId"));

                    SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);
                    slMessage.textContent = slMessage.textContent + "|||groupname=" + groupName;

                    handleReceivedMessage(extMap.get("groupId"), extMap.get("groupId"), slMessage, message, false, Type.GROUP,
                            false);
                    // Returns at once, so nothing after the type 15 branch runs for this subtype.
                    return;
                } else if ("3".equals(extMap.get("subtype"))) { // ------------------------群组变更

                    if ("owner".equalsIgnoreCase(extMap.get("role"))) {
                        GroupManager.getInstance().setOwner(extMap.get("groupId"), extMap.get("userjid"));
                    } else if ("member".equalsIgnoreCase(extMap.get("role"))) {
                        GroupManager.getInstance().setMember(extMap.get("groupId"), extMap.get("userjid"));
                    }
                    SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);
                    handleReceivedMessage(extMap.get("groupId"), extMap.get("groupId"), slMessage, message, true, Type.GROUP,
                            false);
                }

            }
            else if ("21".equals(extMap.get("type"))) {
                SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);
                MsgManager.notifyReceiveMessage(slMessage.from, slMessage);

            } else if ("22".equals(extMap.get("type"))) {// ------------------------------------回话管理消息

                // Given the same arguments as in handleMsg.
                mVideoConfMNGMsgDealer.handleVideoConfMessage(message, extMap);
                // 23为已读消息
            } else if ("23".equals(extMap.get("type"))) {
                // Same read-view update as in handleMsg; its exceptions are swallowed inside
                // dealExtMsg23.
                dealExtMsg23(extMap);

                // 25为已读回执，更新已发送消息的已读状态
            } else if ("25".equals(extMap.get("type"))) {

                String operator = extMap.get("operator");
                String time = extMap.get("optime");

                List<SIXmppMessage> msgList = IMDataDB.getInstance().updateSendMsgReaded(operator, time);
                // The same parseLong precondition on optime applies here as in handleMsg.
                Log.d("25:time:" + time + "," + DateUtil.formatTime(Long.parseLong(time)) + ";operator:" + operator
                        + ";msgSize:" + msgList.size());
                if (msgList.size() > 0) {
                    MsgManager.notifyStatusChanged(msgList);
                }
            }
            // 31 紧急 催单消息，更新消息的催单状态为已送达
            else if ("31".equals(extMap.get("type"))) {

                String operator = "";
                String msgid = "";
                if (extMap.containsKey("operator"))
                    operator = extMap.get("operator");
                else
                    operator = message.getFrom().toString().split("@")[0];
                if (extMap.containsKey("msgid"))
                    msgid = extMap.get("msgid");
                SIXmppMessage slMessage = IMDataDB.getInstance().queryMessageOfThreadById(operator, msgid);
                if (slMessage != null) {

                    if (slMessage.urgestatus != SIXmppMessage.UrgeStatus.URGE_ARRIVED) {
                        slMessage.urgestatus = SIXmppMessage.UrgeStatus.URGE_ARRIVED;
                        IMDataDB.getInstance().updateMessageUrgeStatus(operator, msgid,
                                SIXmppMessage.UrgeStatus.URGE_ARRIVED);
                        MsgManager.notifyStatusChanged(slMessage);
                    }
                }

            } else if ("32".equals(extMap.get("type"))) {
                if ("1".equals(extMap.get("subtype")) || "2".equals(extMap.get("subtype")) || "3".equals(extMap.get("subtype"))) {

                    SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);
                    MsgManager.notifyReceiveMessage(slMessage.from, slMessage);

                }

            } else if ("34".equals(extMap.get("type")) || "35".equals(extMap.get("type")) || "36".equals(extMap.get("type"))
                    || "38".equals(extMap.get("type")) || "39".equals(extMap.get("type")) || "40".equals(extMap.get("type"))
                    || "41".equals(extMap.get("type")) || "44".equals(extMap.get("type")) || "55".equals(extMap.get("type"))
                    || "48".equals(extMap.get("type")) || "56".equals(extMap.get("type")) || "60".equals(extMap.get("type")) || "64".equals(extMap.get("type"))
                    || "66".equals(extMap.get("type")) || "67".equals(extMap.get("type")) || "70".equals(extMap.get("type")) || "71".equals(extMap.get("type")) ) {
                // As in handleMsg (where 70 and 71 have branches of their own), without feedback.
                SIXmppMessage slMessage = OnconIMMessage.createSIXmppMessageBySmackMessage(message, SourceType.RECEIVE_MESSAGE);

                MsgManager.notifyReceiveMessage(slMessage.from, slMessage);

            } else if ("37".equals(extMap.get("type"))) {
                // 不需要处理
            } else if ("1001".equals(extMap.get("type"))) {
                if ("8".equals(extMap.get("subtype")) || "9".equals(extMap.get("subtype")) || "10".equals(extMap.get("subtype"))
                        || "11".equals(extMap.get("subtype")) || "12".equals(extMap.get("subtype"))) {
                    // Same subtype filter as in handleMsg. Other 1001 subtypes are ignored.
                    mLuckyPacketMsgDealer.handleMessage(message, extMap);
                }

            }

        }
    }

    /** 23类消息：更新接收消息的已查看状态并通知 */
    public static void dealExtMsg23(HashMap<String,String> extMap) {
        // Any exception is swallowed. A missing relation_id, a relation_id without "#", or a
        // non-numeric optime ends the method without updating or notifying anything.
        try {
            // The target is the second "#"-separated field: "g#peer" yields "peer", and any
            // further fields are ignored.
            String extTarget = extMap.get("relation_id").split("#")[1];
            String time = extMap.get("optime");
            // Marks received messages in that target thread as viewed up to optime, and returns
            // those messages.
            ArrayList<SIXmppMessage> msgList = IMDataDB.getInstance().updateRecvMsgView(extTarget, time);

            Log.d("23:time:" + time + "," + DateUtil.formatTime(Long.parseLong(time)) + ";relation_id:" + extTarget
                    + ";msgSize:" + msgList.size());

            // Listeners are told only when at least one message changed.
            if (msgList.size() > 0) {
                MsgManager.notifyViewMessage(extTarget, msgList);
            }
        } catch (Exception e) {
        }
    }

}
