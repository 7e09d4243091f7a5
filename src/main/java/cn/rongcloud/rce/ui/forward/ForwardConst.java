package cn.rongcloud.rce.ui.forward;

/**
 * Extras of the forwarding screens.
 */
public class ForwardConst {
    /** boolean: one message (FORWARD_MESSAGE) rather than a list (FORWARD_MESSAGE_LIST) */
    public static final String SINGLE_FORWARD = "singleForward";
    /** Message: the message to forward */
    public static final String FORWARD_MESSAGE = "forwardMessage";
    /** ArrayList of Message: the messages to forward, in their order */
    public static final String FORWARD_MESSAGE_LIST = "forwardMessageList";
    /** boolean: several targets may be picked */
    public static final String IS_MULTI_SELECT = "isMultiSelect";
    /** ArrayList of SelectedContactInfo: the targets picked so far */
    public static final String SELECTED_CONTACTS = "selectedContacts";
    /** ArrayList of String: the staff ids checked when the contact picker was left */
    public static final String SELECTED_BACK = "selectedBack";
    /** ArrayList of String: the ids taken off the picked targets */
    public static final String REMOVED = "removed";
    /** boolean: the picture comes from the work circle */
    public static final String IS_FROM_MOMENT = "isFromMoment";
    /** boolean: the picture is a group's QR code card */
    public static final String IS_FROM_QRCODE_GROUP = "isFromQRCodeGroup";
}
