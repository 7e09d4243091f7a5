package cn.rongcloud.rce.lib.conference;

/**
 * How the user learned of a conference: invited just now (RECEIVED), or found still going after
 * connecting again (RESUME).
 */
public enum ConferenceCallReceivedType {
    RECEIVED,
    RESUME
}
