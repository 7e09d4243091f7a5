package cn.rongcloud.rce.lib.conference;

/**
 * Who a conference participant is: a staff member (by user id) or an outside phone number.
 */
public enum ConferenceCallParticipantType {
    INTERNAL,
    EXTERNAL
}
