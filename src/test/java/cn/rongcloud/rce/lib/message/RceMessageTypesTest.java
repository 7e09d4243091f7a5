/*
 * Each custom message type reads one JSON sample, and keeps must find the same fields three times:
 * after decoding the bytes, after decoding its own encode() output, and after a Parcel round trip
 * through the class's CREATOR. Fields are joined into one "|"-separated string, so a value lost or
 * changed on any path shows as a mismatch. The second test covers missing lists, unknown codes and
 * the red packet's "$".
 */
package cn.rongcloud.rce.lib.message;

import android.app.Application;
import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.function.Function;

import cn.rongcloud.rce.im.red.RedPacketMessage;
import cn.rongcloud.rce.lib.model.LastReceiverInfo;
import io.rong.imlib.model.MessageContent;

import static org.junit.Assert.assertEquals;

/** The app's message types read their fields from the server's JSON and keep them through encode() and a Parcel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RceMessageTypesTest {

    /**
     * The unchecked cast is of the reflective CREATOR value to a creator of T.
     */
    @SuppressWarnings("unchecked")
    private static <T extends MessageContent> void keeps(Class<T> type, String json, Function<T, String> fields, String expected)
            throws Exception {
        // Needs a public constructor taking byte[]; the (Object) cast keeps varargs from spreading
        // the array into separate arguments.
        T message = type.getConstructor(byte[].class).newInstance((Object) json.getBytes(StandardCharsets.UTF_8));
        assertEquals(expected, fields.apply(message));
        // Re-decoding encode()'s output catches a field written under a key that decoding does not
        // read.
        assertEquals(expected, fields.apply(type.getConstructor(byte[].class).newInstance((Object) message.encode())));
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        // Rewinds to the start; otherwise createFromParcel would read from where writing ended.
        parcel.setDataPosition(0);
        // CREATOR is a public static field, so get(null) needs no instance.
        T unparcelled = ((Parcelable.Creator<T>) type.getField("CREATOR").get(null)).createFromParcel(parcel);
        parcel.recycle();
        assertEquals(expected, fields.apply(unparcelled));
    }

    @Test
    public void fieldsSurviveEncodeAndParcel() throws Exception {
        // status 2 becomes APPROVED, and the numeric times print back as 1 and 2.
        keeps(ApprovalMessage.class, "{\"title\":\"请假\",\"content\":\"事假一天\",\"startTime\":1,\"endTime\":2,\"status\":2,\"extra\":\"https://a\"}",
                m -> m.getTitle() + "|" + m.getContent() + "|" + m.getStartTime() + "|" + m.getEndTime() + "|" + m.getStatus() + "|" + m.getExtra(),
                "请假|事假一天|1|2|APPROVED|https://a");
        // A status with no known meaning, 9, maps to UNKNOWN and stays that way on every path.
        keeps(ApprovalMessage.class, "{\"status\":9}", m -> String.valueOf(m.getStatus()), "UNKNOWN");
        // Mention type 1 reads as ALL, and the searchable words are a list holding the content.
        keeps(GroupNoticeMessage.class, "{\"content\":\"周五发版\",\"mentionedInfo\":{\"type\":1,\"userIdList\":[]}}",
                m -> m.getContent() + "|" + m.getMentionedInfo().getType() + "|" + m.getSearchableWord(), "周五发版|ALL|[周五发版]");
        // targetGroupId and targetGroupName come back through getGroupId and getGroupName.
        keeps(GroupCommandMessage.class, "{\"operatorId\":\"s002\",\"targetGroupId\":\"g1\",\"targetGroupName\":\"技术部\",\"type\":1,\"command\":\"portrait\"}",
                m -> m.getOperatorId() + "|" + m.getGroupId() + "|" + m.getGroupName() + "|" + m.getCommand(), "s002|g1|技术部|portrait");
        // The nested receiver object is read field by field, and joinInfo stays the string "{}"
        // rather than a parsed object.
        keeps(GroupJoinVerifyNotifyMessage.class, "{\"operatorId\":\"s003\",\"targetGroupId\":\"g1\",\"action\":1,\"lastReceiverInfo\":"
                        + "{\"groupId\":\"g1\",\"groupName\":\"技术部\",\"receiverId\":\"s010\",\"receiverName\":\"陈芳\",\"requesterId\":\"s003\","
                        + "\"requesterName\":\"李四\",\"joinInfo\":\"{}\"}}",
                m -> {
                    LastReceiverInfo info = m.getLastReceiverInfo();
                    return m.getActionType() + "|" + m.getGroupId() + "|" + info.getGroupName() + "|" + info.getReceiverName() + "|"
                            + info.getRequesterId() + "|" + info.getJoinInfo();
                }, "NEW_REQUEST|g1|技术部|陈芳|s003|{}");
        // With action 2 and no receiver info, the type is CLEAR_UNREAD and the info stays null
        // after encoding and parcelling.
        keeps(GroupJoinVerifyNotifyMessage.class, "{\"action\":2}", m -> m.getActionType() + "|" + m.getLastReceiverInfo(), "CLEAR_UNREAD|null");
        keeps(PresenceNotificationMessage.class, "{\"targetId\":\"s003\",\"title\":\"Login_Status_Mobile\",\"value\":\"busy\",\"updateDt\":5}",
                m -> m.getTargetId() + "|" + m.getTitle() + "|" + m.getValue() + "|" + m.getUpdateDt(), "s003|Login_Status_Mobile|busy|5");
        keeps(RCEDeviceMonitorMessage.class, "{\"name\":\"pc_lock_screen\",\"value\":\"true\"}", m -> m.getName() + "|" + m.getValue(),
                "pc_lock_screen|true");
        keeps(RCEMultiClientMessage.class, "{\"platform\":\"PC\",\"action\":\"login\"}", m -> m.getPlatform() + "|" + m.getAction(), "PC|login");
        keeps(TestMessage.class, "{\"content\":\"测试\"}", TestMessage::getContent, "测试");
        // action 1 reads as ACTION_REQUEST.
        keeps(FriendNotifyMessage.class, "{\"action\":1,\"operatorId\":\"s002\",\"requestId\":\"fr1\",\"content\":\"我是张三\"}",
                m -> m.getActionType() + "|" + m.getOperatorId() + "|" + m.getRequestId() + "|" + m.getContent(), "ACTION_REQUEST|s002|fr1|我是张三");
        // action 2 reads as ACTION_CONFIRM.
        keeps(PinNotifyMessage.class, "{\"action\":2,\"pinId\":\"p1\",\"operatorId\":\"s003\",\"content\":\"\"}",
                m -> m.getActionType() + "|" + m.getPinId() + "|" + m.getOperatorId(), "ACTION_CONFIRM|p1|s003");
    }

    /** A notice with no target users, an unknown service command and a red packet's "$" keep their meaning. */
    @Test
    public void leftOutAndUnusualPartsKeepTheirMeaning() throws Exception {
        // With no target lists in the JSON, both getters give empty lists rather than null, on all
        // three paths.
        keeps(GroupMemberChangedNotifyMessage.class, "{\"action\":4,\"operatorId\":\"s003\"}",
                m -> m.getActionType() + "|" + m.getTargetUserIds() + "|" + m.getTargetUserNames(), "ACTION_QUIT|[]|[]");
        // An unknown cmd_type gives a null info type, which String.valueOf prints as "null".
        keeps(PublicServiceInfoUpdateMessage.class, "{\"id\":\"ps1\",\"cmd_type\":99}", m -> String.valueOf(m.getInfoType()), "null");
        // Only the encode and decode round trip is checked here: content written with the
        // bracketed marker comes back as "$5".
        RedPacketMessage packet = new RedPacketMessage("{\"redPacketContent\":\"[/u24]5\"}".getBytes(StandardCharsets.UTF_8));
        assertEquals("$5", new RedPacketMessage(packet.encode()).getRedPacketContent());
    }
}
