package cn.rongcloud.rce.lib.conference.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A conference call as the server describes it: who started it, and the statuses of the staff
 * members and of the outside numbers in it.
 */
public class ConferenceCallInfo {
    private String initiator;
    @SerializedName("participants")
    private ArrayList<ConferenceCallParticipantStatusInfo> participantStatusList;
    @SerializedName("externals")
    private ArrayList<ConferenceCallParticipantStatusInfo> externalParticipantStatusList;

    public String getInitiator() {
        return initiator;
    }

    public ArrayList<ConferenceCallParticipantStatusInfo> getParticipantStatusList() {
        return participantStatusList;
    }

    public ArrayList<ConferenceCallParticipantStatusInfo> getExternalParticipantStatusList() {
        return externalParticipantStatusList;
    }
}
