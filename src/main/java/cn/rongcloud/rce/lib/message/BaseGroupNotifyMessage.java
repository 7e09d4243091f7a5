/*
 * Both constructors go through parse(), which keeps the raw text and copies the common fields out
 * of it. encode() and writeToParcel return that same text, so a message rebuilt from bytes or from
 * a Parcel has the same fields. Subclasses read their own keys from encode() or their bytes after
 * this constructor runs.
 */
package cn.rongcloud.rce.lib.message;

import android.os.Parcel;

import org.json.JSONException;
import org.json.JSONObject;

import cn.rongcloud.rce.lib.model.GroupInfo;

import io.rong.imlib.model.MessageContent;

/**
 * The common part of the group notices the server sends: who did it in which group. The JSON the
 * message came with is kept whole, so encode() gives back the subclasses' fields as well.
 */
public abstract class BaseGroupNotifyMessage extends MessageContent {
    private String json;
    private String operatorId;
    private String operatorName;
    private String groupId;
    private String groupName;
    private GroupInfo.GroupType groupType;
    private String extra;

    public BaseGroupNotifyMessage(byte[] data) {
        parse(new String(data));
    }

    protected BaseGroupNotifyMessage(Parcel parcel) {
        parse(parcel.readString());
    }

    private void parse(String jsonStr) {
        // A null string from the Parcel becomes "{}", so encode() and writeToParcel always have
        // text to return.
        json = jsonStr == null ? "{}" : jsonStr;
        try {
            JSONObject jsonObj = new JSONObject(json);
            operatorId = jsonObj.optString("operatorId");
            operatorName = jsonObj.optString("operatorName");
            // The group id and name come from "targetGroupId" and "targetGroupName".
            groupId = jsonObj.optString("targetGroupId");
            groupName = jsonObj.optString("targetGroupName");
            groupType = GroupInfo.GroupType.valueOf(jsonObj.optInt("type"));
            // An absent "extra" stays null, while the other strings become "".
            extra = jsonObj.optString("extra", null);
        } catch (JSONException e) {
            // When the text is not JSON, the fields stay null, but json keeps the text, so
            // encode() still returns it as received.
            e.printStackTrace();
        }
    }

    public String getOperatorId() {
        return operatorId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public GroupInfo.GroupType getGroupType() {
        return groupType;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public byte[] encode() {
        return json.getBytes();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(json);
    }
}
