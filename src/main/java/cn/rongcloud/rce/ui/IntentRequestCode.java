/*
 * Central table of int request codes that activities pass to startActivityForResult and compare in
 * onActivityResult. Values are grouped in blocks of ten per feature area. All are distinct, small
 * and non-negative, which keeps them within the lower 16 bits that FragmentActivity allows.
 */
package cn.rongcloud.rce.ui;

public class IntentRequestCode {

    /**
     * ①新建群聊 — 具体value取值
     */
    public static final int GROUP_CREATE = 0;

    /**
     * 聊天背景
     */
    public static final int CHAT_BACKGROUND = 10;

    /**
     * ③多人讨论组页Adapter — 具体value取值
     */
    public static final int CHAT_GROUP_CREATE = 20;

    /**
     * 退出群组
     */
    public static final int CHAT_GROUP_QUIT = 21;

    /**
     * 单聊发起群聊
     */
    public static final int CHAT_PRIVATE_TO_GROUP = 22;

    /**
     * ④群组成员页Adapter — 具体value取值
     */
    public static final int GROUP_REMOVE_MEMBER = 30;

    /**
     * Continues the group-member block at 30 to 32.
     */
    public static final int GROUP_CHANGE_NAME = 31;

    public static final int GROUP_ADD_MEMBER = 32;

    /**
     * 完善个人信息
     */
    public static final int SET_UPDATE_PERSONAL_INFO = 40;

    /**
     * Continues the personal-information block that starts at 40 and runs through 45.
     */
    public static final int SET_STAFF_INFO = 41;

    public static final int SET_STAFF_ALIAS = 42;

    //查看详情
    public static final int VIEW_USER_DETAIL = 43;

    /**手机通讯录**/
    public static final int PHONE_CONTACTS = 45;

    /**通讯录==列表--->跳转搜索详情页**/
    public static final int SEARCH_ADD_CONTACT = 50;

    /**通讯录==列表--->跳转 选择联系人**/
    public static final int SELECT_CONTACT = 51;

    /**通讯录==列表--->跳转 选择好友**/
    public static final int SELECT_FRIEND = 52;

    /**通讯录==列表--->跳 撤销批量转发**/
    public static final int RECALL_BACK = 53;

    /**通讯录===跳转 查看详情**/
    public static final int SEARCH_DETAIL = 54;

    /**通讯录===跳转 选择联系人**/
    public static final int ADD_GROUP_MEMBER = 55;

    /**通讯录===跳转 选择联系人**/
    public static final int SELECT_ADD_MEMBER = 56;

    /**
     * The 60s block holds only these two codes.
     */
    public static final int REMOVE_ITEMS = 60;

    public static final int REMOVED_OK = 61;

    /**
     * 转发
     */
    public static final int FORWARD_SUCCESS = 82;
    /**
     * The forwarding codes continue the 80s block, which also holds RESULT_BACK and
     * SELECT_CONTACT_CARD_BY_SEARCH at 80 and 81 below. A new code here must avoid 80 through 87.
     */
    public static final int FORWARD_RECALL_BACK = 83;
    public static final int TO_FORWARD_SELECT_ACTIVITY = 84;
    public static final int FORWARD_BACK_FROM_GROUP = 85;
    public static final int FORWARD_SUCCESS_RETURN = 86;
    public static final int FORWARD_BACK_NULL = 87;
    public static final int RESULT_BACK = 80;
    public static final int SELECT_CONTACT_CARD_BY_SEARCH = 81;

    /**
     * The 70s block mixes forwarding targets (70 to 74) with two group codes at 75 and 76.
     */
    public static final int FORWARD_GROUP = 70;
    public static final int FORWARD_SELECTED=71;
    public static final int FORWARD_NEW_GROUP=72;
    public static final int FORWARD_MORE_CONTACT=73;
    public static final int FORWARD_NEW_CONTACT=74;
    public static final int GROUP_UPDATE_ALIAS = 75;
    public static final int GROUP_SELECT_MUTE_LIST = 76;

    /**
     * Group-management codes use 90 to 93 and 95.
     */
    public static final int GROUP_MANAGEMENT = 90;
    public static final int CREATE_GROUP_NOTICE = 91;
    public static final int TRANSFER_GROUP_OWNER = 92;
    public static final int TRANSFER_GROUP_OWNER_SEARCH = 93;
    public static final int REQUEST_SELECT_OTHER_COMPANY_MEMBER = 95;
}
