/*
 * Holds string constants the screens use as Intent extra keys, plus the scheme, host and query
 * parameter names of the in-app conversation link. A sender and its receiver must use the same
 * constant, since the key's text is all that ties them together.
 */
package cn.rongcloud.rce.ui.utils;

/**
 * Keys of the extras the screens pass each other, and the few fixed values they share.
 */
public class Const {
    // 会话
    public static final String TARGET_ID = "targetId";
    /**
     * Has the same text as conversationType below, so an extra and the link parameter share one
     * key text.
     */
    public static final String CONVERSATION_TYPE = "conversationType";
    public static final String TITLE = "title";
    /**
     * The picture screens store a whole Message under this key, and the pager reads it back.
     */
    public static final String MESSAGE = "Message";
    public static final String FILE_MESSAGE = "FileMessage";
    public static final String PROGRESS = "progress";
    public static final String URL = "url";
    public static final String ABOUT = "about";
    public static final String PUBLIC_SERVICE_NAME = "publicServiceName";

    // 用户
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String USER_ALIAS = "userAlias";
    public static final String USER_INFO = "userInfo";
    public static final String NAME = "name";
    public static final String ALIAS = "alias";
    public static final String PORTRAIT = "portrait";
    public static final String CONTACT = "contact";
    public static final String FAV_CONTACT_CHANGED = "favContactChanged";

    // 群组
    public static final String GROUP_ID = "groupId";
    public static final String GROUP_NAME = "groupName";
    public static final String GROUP_ALIAS = "groupAlias";
    public static final String GROUP_NOTICE = "groupNotice";
    public static final String GROUP_PORTRAIT = "groupPortrait";
    public static final String GROUP_MEMBER_SIZE = "groupMemberSize";
    public static final String GROUP_MUTE_TYPE = "groupMuteType";
    public static final String MEMBER_COUNT = "memberCount";
    public static final String ALL_MEMBER = "allMember";
    public static final String IS_SELECT = "isSelect";
    public static final String REMOVE = "remove";
    public static final String REQUEST_ID = "requestId";
    public static final String QR_CODE_TYPE = "qrCodeType";

    // 选人
    public static final String FROM_WHERE = "fromWhere";
    public static final String FROM_CONVERSATION = "fromConversation";
    public static final String FROM_CONFERENCE_CALL = "fromConferenceCall";
    public static final String ADD_MEMBERS = "addMembers";
    public static final String ADD_PHONE_CONTACTS = "addPhoneContacts";
    /**
     * Name and text differ: the key's text is "invitedUsers".
     */
    public static final String INVITED_MEMBERS = "invitedUsers";

    // 通话
    public static final String CALL_ACTION = "callAction";
    public static final String CALL_MEDIA_TYPE = "callMediaType";
    public static final String CONFERENCE_ACTION = "conferenceAction";
    public static final String HOST_ID = "hostId";
    public static final String CONFERENCE_INTERNAL_MEMBERS_STATUS = "conferenceInternalMembersStatus";
    public static final String CONFERENCE_EXTERNAL_MEMBERS_STATUS = "conferenceExternalMembersStatus";

    // 登录与锁屏
    public static final String RE_LOGIN = "reLogin";
    /**
     * The text carries an "is" prefix that the name lacks.
     */
    public static final String START_FROM_BACKGROUND = "isStartFromBackground";

    // 网页里打开会话的链接: rce://conversation?conversationType=1&id=xxx
    public static final String SCHEME = "rce";
    public static final String AUTHORITY = "conversation";
    /**
     * The link's query parameter for the conversation type.
     */
    public static final String conversationType = "conversationType";
    /**
     * The link's query parameter for the conversation's id.
     */
    public static final String ID = "id";
}
