/*
 * Shared call constants: the resume-conference intent action and the selection and conference size
 * limits.
 */
package cn.rongcloud.rce.ui.call;

public class CallConst {
    public static final String ACTION_RESUME_CONFERENCE_CALL = "cn.rongcloud.rce.intent.RESUME_CONFERENCE_CALL";
    public static final int VOIP_MAX_SELECT_COUNT = 9;
    public static final int CONFERENCE_MAX_PERSON = 16;
}
