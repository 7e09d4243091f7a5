/* Stand-in for the call library (not served by any registry): the signalling between the sides of a call, sent
 * through the IM client as a private message that is neither stored nor counted. JSON {kind, callId,
 * conversationType, targetId, mediaType, callerId, userIds, connectedIds, reason, extra}. Kinds: invite (to an
 * invited user: the call and everyone in it), ringing, accept, leave (with the reason: cancel, reject, hangup,
 * busy, no_response), invited (to the others: userIds were added). */
package io.rong.calllib;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "SI:CallSignal", flag = 0)
public class CallSignalMessage extends MessageContent {
    static final String INVITE = "invite";
    static final String RINGING = "ringing";
    static final String ACCEPT = "accept";
    static final String LEAVE = "leave";
    static final String INVITED = "invited";

    String kind;
    String callId;
    String conversationType;
    String targetId;
    String mediaType;
    String callerId;
    List<String> userIds = new ArrayList<>();
    List<String> connectedIds = new ArrayList<>();
    String reason;
    String extra;

    CallSignalMessage(String kind, String callId) {
        this.kind = kind;
        this.callId = callId;
    }

    public CallSignalMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, StandardCharsets.UTF_8));
            kind = json.optString("kind");
            callId = json.optString("callId");
            conversationType = json.optString("conversationType", null);
            targetId = json.optString("targetId", null);
            mediaType = json.optString("mediaType", null);
            callerId = json.optString("callerId", null);
            userIds = list(json.optJSONArray("userIds"));
            connectedIds = list(json.optJSONArray("connectedIds"));
            reason = json.optString("reason", null);
            extra = json.optString("extra", null);
        } catch (JSONException e) {
            kind = "";
        }
    }

    @Override
    public byte[] encode() {
        try {
            JSONObject json = new JSONObject().put("kind", kind).put("callId", callId)
                    .putOpt("conversationType", conversationType).putOpt("targetId", targetId).putOpt("mediaType", mediaType)
                    .putOpt("callerId", callerId).put("userIds", new JSONArray(userIds)).put("connectedIds", new JSONArray(connectedIds))
                    .putOpt("reason", reason).putOpt("extra", extra);
            return json.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> list(JSONArray array) {
        List<String> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
