package cn.rongcloud.rce.lib.conference.model;

/**
 * Where a participant's line of a conference call stands, as the conference server reports it.
 */
public enum ConferenceCallParticipantStatus {
    DIALING,
    RINGING,
    CONNECTED,
    NOT_ANSWERED,
    DENIED,
    BUSY,
    POWER_OFF,
    OUT_OF_SERVICE,
    MUTE,
    UN_MUTE,
    HANG_UP,
    QUIT
}
