/*
 * Maps the simple class name of a screen to the label that AppAspect uses to start and end timed
 * tracking and to tag its render and lifetime logs. A screen is tracked only if its simple name is
 * a key here with a non-empty label. AppAspect looks labels up with getSimpleName() of the running
 * object, so keys must be simple names, not qualified ones. The map is filled once, by the static
 * initializer, when the class is first loaded, and is only read after that.
 */
package com.calsalia.ecloud.aspect;

import cn.rongcloud.rce.ui.chat.ChatActivity;
import cn.rongcloud.rce.ui.chat.GroupChatDetailActivity;
import cn.rongcloud.rce.ui.chat.PrivateChatDetailActivity;
import cn.rongcloud.rce.ui.contact.MyGroupActivity;
import cn.rongcloud.rce.ui.contactx.organization.OrganizationMemberActivity;
import cn.rongcloud.rce.ui.file.FileListActivity;
import cn.rongcloud.rce.ui.group.ChangeGroupNameActivity;
import cn.rongcloud.rce.ui.group.ConversationMessageSearchActivity;
import cn.rongcloud.rce.ui.group.GroupManagementActivity;
import cn.rongcloud.rce.ui.group.GroupNoticeActivity;
import cn.rongcloud.rce.ui.group.UpdateGroupAliasActivity;
import cn.rongcloud.rce.ui.group.search.activities.GroupMemberListEditActivity;
import cn.rongcloud.rce.ui.picker.portal.SimpleContactMultiPickActivity;
import cn.rongcloud.rce.ui.preview.ConversationPicturesPreviewActivity;
import cn.rongcloud.rce.ui.searchx.SearchCenterActivity;

import com.calsalia.ecloud.login.mvp.ui.LoginActivity;
import com.calsalia.ecloud.scan.QrMainActivity;
import com.calsalia.imagepicker.ui.ImageGridActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 页面统计时间输出对应代码标志类
 */
public class ActivityOrmLogLabel {
    /**
     * Keys carry no package, so two classes with the same simple name in different packages share
     * one entry and one label.
     */
    public static Map<String, String> map = new HashMap<>();

    static {
        // HashMap.put replaces any earlier value for the same key, so when a name is put more than
        // once the last put decides its label.
        map.put(LoginActivity.class.getSimpleName(), "LX_ANDROID_LOGIN_DURATION");                          //登录页面
        map.put(QrMainActivity.class.getSimpleName(), "LX_ANDROID_SCAN_DURATION");                          //扫描页面
        map.put(ImageGridActivity.class.getSimpleName(), "LX_ANDROID_SELECT_PIC_DURATION");                 //图片选择页面
        map.put(PrivateChatDetailActivity.class.getSimpleName(), "CHAT_SETTINGS");                          //私聊设置页面
        map.put(FileListActivity.class.getSimpleName(), "CHAT_FILE");                                       //聊天文件页面
        map.put(ConversationPicturesPreviewActivity.class.getSimpleName(), "CHAT_IMAGE");                   //聊天图片列表
        map.put(SearchCenterActivity.class.getSimpleName(), "CHAT_SEARCH");                                 //（私聊）搜索页面
        map.put(ChatActivity.class.getSimpleName(), "GROUP_CHAT");                                          //群会话界面
        map.put(GroupChatDetailActivity.class.getSimpleName(), "GROUP_SETTINGS");                           //群聊详情、设置页面
        map.put(GroupNoticeActivity.class.getSimpleName(), "GROUP_NOTICE");                                 //群公告
        // FileListActivity was put above with CHAT_FILE, and this put replaces it, so the map
        // holds GROUP_FILE. The same happens further down: ConversationPicturesPreviewActivity
        // ends with GROUP_IMAGE, GroupMemberListEditActivity with MY_SPACE_PAGE,
        // OrganizationMemberActivity with MY_DP and QrMainActivity with SCAN.
        map.put(FileListActivity.class.getSimpleName(), "GROUP_FILE");                                      //群文件列表
        map.put(ConversationPicturesPreviewActivity.class.getSimpleName(), "GROUP_IMAGE");                  //群图片列表
        map.put(ConversationMessageSearchActivity.class.getSimpleName(), "GROUP_SEARCH");                   //群搜索页面
        map.put(GroupMemberListEditActivity.class.getSimpleName(), "GROUP_MEMBERS");                        //群成员管理
        map.put(UpdateGroupAliasActivity.class.getSimpleName(), "NIKENAME");                                //群昵称修改
        map.put(ChangeGroupNameActivity.class.getSimpleName(), "GROUP_NAME");                               //群名称修改
        map.put(GroupMemberListEditActivity.class.getSimpleName(), "REMOVE_MEMBER");                        //移除群成员
        map.put(SimpleContactMultiPickActivity.class.getSimpleName(), "PICK_MEMBER");                       //群成员选择
        map.put(GroupManagementActivity.class.getSimpleName(), "GROUP_MANAGEMENT");                         //群管理
        // The key is a literal string, so it must equal the running class's getSimpleName()
        // exactly. Unlike the class literals above, the compiler does not check it.
        map.put("RContactDetailActivity", "USERINFO");                         //联系人详情
        map.put(OrganizationMemberActivity.class.getSimpleName(), "ORG_PAGE");                              //组织架构页面
        map.put(OrganizationMemberActivity.class.getSimpleName(), "MY_DP");                                 //我的部门页面
        map.put(MyGroupActivity.class.getSimpleName(), "FAVO_GROUP");                                       //我的群组页面
        map.put(GroupMemberListEditActivity.class.getSimpleName(), "MY_SPACE_PAGE");                        //我的空间页面
        map.put(QrMainActivity.class.getSimpleName(), "SCAN");                                              //扫码中心入口
        //工作台埋点代码标志
        map.put("WorkNoticeListActivity", "NOTIFICATIONS");                                                 //工作通知列表
        map.put("WorkQuickConfigDialog", "QUICKENTRY");                                                     //工作快捷配置页面
        map.put("WorkNoticeManagerActivity", "SETTINGS");                                                   //通知管理页面
        map.put("UserCenterActivity", "MY_USERINFO");                                                       //工作人员信息
        map.put("AppEditActivity", "FAVO_APP");                                                             //工作收藏列表
        map.put("AppScoreListActivity", "APPCENTER_LIST");                                                  //应用中心列表
    }
}
