/*
 * Handles the "/native" bridge path by taking the "url" query value, URL-decoding it and
 * dispatching on its prefix. A decoded URL can open a conversation, launch the group-creation
 * picker, build a staff-picker intent, or go to SchemeUtil.openCommonURI for anything else. Each
 * branch reads its own parameters from the decoded URL's query through getQueryMap and checks
 * numbers with isNumeric. Picker limits are clamped to 1..500 before use, and every launch is made
 * from the top activity that ActivityManager reports.
 */
package com.calsalia.appcenter.maia.browser.handler;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.ui.group.CreateGroupActivity;
import cn.rongcloud.rce.ui.picker.BasePickActivity;

import com.calsalia.app.maia.webkit.Message;
import com.calsalia.appcenter.maia.browser.MaiaBrowserProviderImpl;
import com.calsalia.basiclib.base.ActivityManager;
import com.calsalia.basiclib.review.utils.EncodeUtils;
import com.calsalia.basiclib.utils.LogUtil;
import com.calsalia.modulebase.router.SchemeUtil;

import io.rong.imlib.model.Conversation;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NativeHandler extends AbsBridgeHandler {
    private static final String PATH_NATIVE = "/native";
    private static final String PARAM_URL = "url";

    public NativeHandler(MaiaBrowserProviderImpl provider) {
        super(provider);
    }

    @Override
    void handleMessage(final Message message) {
        if (PATH_NATIVE.equals(message.getPath())) {
            Map<String, String> paramsMap = message.getQueryMap();
            // A message with no query parameters is ignored without a log entry.
            if (paramsMap == null || paramsMap.size() <= 0) {
                return;
            }
            String targetUrl = paramsMap.get(PARAM_URL);
            if (TextUtils.isEmpty(targetUrl)) {
                LogUtil.e("Browser", "targetUrl is null.");
                return;
            }
            // The url value arrives percent-encoded, and only after decoding can getQueryMap split
            // its inner query.
            String decodeStr = EncodeUtils.urlDecode(targetUrl);
            // Branches are chosen by prefix in order, so the first match wins, and anything
            // matching none of the three prefixes falls through to the generic URI router.
            if (decodeStr.startsWith("lflx://startChat")) { //发起会话
                Map<String, String> decodeMap = getQueryMap(decodeStr);
                if (decodeMap == null) {
                    LogUtil.e("Browser", "参数解析异常。");
                    return;
                }
                String startTargetId = decodeMap.get("targetId");
                String startTitle = decodeMap.get("title");
                String startConversationType = decodeMap.get("conversationType");
                // isNumeric rejects null, empty and signed strings such as "-1", so
                // Integer.valueOf below sees only digit strings, and toChat then drops any type
                // other than 1 or 3.
                if (!isNumeric(startConversationType)) {
                    LogUtil.e("Browser", "不合法的 conversationType。");
                    return;
                }
                toChat(startTargetId, startTitle, Integer.valueOf(startConversationType));
            } else if (decodeStr.startsWith("lflx://createChat")) { //多人会话
                Map<String, String> createMap = getQueryMap(decodeStr);
                // Unlike pickerStaff, a createChat URL whose query cannot be parsed still opens
                // the picker, using limit 1 and includeSelf false.
                if (createMap == null) {
                    createChat(1,false);
                    return;
                }
                String limit = createMap.get("limit");
                // A missing or non-numeric limit falls back to "1", so "limit=abc" gives 1, while
                // "limit=0" passes here and createChat raises it to 1.
                if (!isNumeric(limit)) {
                    limit = "1";
                }
                String includeSelf = createMap.get("includeSelf");
                boolean includeSelfValue = false;
                // Only a value that parses to 1 enables includeSelf, so "1" and "01" give true
                // while "0", "2" or "yes" leave it false.
                if (!TextUtils.isEmpty(includeSelf) && isNumeric(includeSelf)) {
                    int num = Integer.valueOf(includeSelf);
                    if (num == 1) {
                        includeSelfValue = true;
                    }
                }
                createChat(Integer.valueOf(limit), includeSelfValue);
            }else if(decodeStr.startsWith("lflx://pickerStaff")){
                Map<String, String> createMap = getQueryMap(decodeStr);
                // A pickerStaff URL whose query cannot be parsed ends the request without a log
                // entry.
                if (createMap == null) {
                    return;
                }
                String limit = createMap.get("limit");
                if (!isNumeric(limit)) {
                    limit = "1";
                }
                String includeSelf = createMap.get("includeSelf");
                boolean includeSelfValue = false;
                if (!TextUtils.isEmpty(includeSelf) && isNumeric(includeSelf)) {
                    int num = Integer.valueOf(includeSelf);
                    if (num == 1) {
                        includeSelfValue = true;
                    }
                }
                staffPicker(Integer.valueOf(limit), includeSelfValue);
            }else {
                // Any other decoded URL goes to the common scheme router, launched from the
                // current top activity with the flag true.
                SchemeUtil.openCommonURI(ActivityManager.getActivityManager().getTop(), decodeStr, true);
            }
        }
    }

    /**
     * Builds a CreateGroupActivity intent with empty pre-checked and uncheckable id lists,
     * selfCheckFlag 2 and the clamped limit; a limit above 500 is logged and refused, and one
     * below 1 becomes 1.
     */
    private void staffPicker(int limitValue,boolean includeSelfValue) {
        final String TAG = "Browser";
        if (limitValue > 500) {
            LogUtil.e(TAG, "超过最大人数限制.");
            return;
        }
        if (limitValue < 1) {
            limitValue = 1;
        }
        // TODO: 返回值
        Activity top = ActivityManager.getActivityManager().getTop();
        Intent intent = new Intent(top, CreateGroupActivity.class);
        intent.putExtra("initialCheckedIds", new ArrayList<String>());
        intent.putExtra("uncheckableIds", new ArrayList<String>());
        intent.putExtra("selfCheckFlag", 2);
        intent.putExtra("limit", limitValue);
        // selectedType is "multiple" only for a limit over 1, so the default limit of 1 gives
        // "single".
        if(limitValue > 1){
            intent.putExtra("selectedType", "multiple");
        }else{
            intent.putExtra("selectedType", "single");
        }
    }

    /**
     * Walks from the last character back to the first and returns false at the first non-digit, so
     * "12a" and "-5" fail while "007" passes; Character.isDigit also accepts non-ASCII Unicode
     * digits.
     */
    private static boolean isNumeric(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        for (int i = str.length(); --i >= 0; ) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns null for empty input or for a string that java.net.URI cannot parse, and otherwise a
     * map that may be empty. Pairs split on "&" and then "=", and a pair is kept only if it yields
     * exactly two parts, so "a", "a=" and "a=b=c" are dropped; a repeated key keeps its last
     * value.
     */
    private Map<String, String> getQueryMap(String decodeUrl) {
        if (TextUtils.isEmpty(decodeUrl)) {
            return null;
        }
        Map<String, String> decodeMap = null;
        try {
            URI uri = new URI(decodeUrl);
            String decodeQuery = uri.getQuery();
            // A query starting with "/", such as "?/targetId=7", loses that slash so the key
            // becomes "targetId", but a lone "/" is kept because the length must exceed 1.
            if (!TextUtils.isEmpty(decodeQuery) && decodeQuery.length() > 1 && decodeQuery.startsWith("/")) {
                decodeQuery = decodeQuery.substring(1);
            }
            decodeMap = new HashMap<>();
            if (TextUtils.isEmpty(decodeQuery)) {
                return decodeMap;
            }
            // A query with a single pair takes this shortcut, which gives the same result as the
            // loop below.
            if(!decodeQuery.contains("&")){
                String[] decodeArr = decodeQuery.split("=");
                if (decodeArr.length == 2) {
                    decodeMap.put(decodeArr[0], decodeArr[1]);
                }
                return decodeMap;
            }
            String[] decodeQueryArr = decodeQuery.split("&");
            for (String s : decodeQueryArr) {
                String[] decodeArr = s.split("=");
                if (decodeArr.length == 2) {
                    decodeMap.put(decodeArr[0], decodeArr[1]);
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return decodeMap;
    }

    /**
     * Maps type 1 to PRIVATE and type 3 to GROUP, and any other value returns without opening
     * anything; targetId and title are passed on unchecked and may be null.
     */
    private void toChat(String targetId, String title, int conversationTypeValue) {
        Activity top = ActivityManager.getActivityManager().getTop();
        Conversation.ConversationType currentConversationType = null;
        switch (conversationTypeValue) {
            case 1:
                currentConversationType = Conversation.ConversationType.PRIVATE;
                break;
            case 3:
                currentConversationType = Conversation.ConversationType.GROUP;
                break;
            default:
                break;
        }
        if (currentConversationType == null) {
            return;
        }
        IMTask.IMKitApi.startConversation(top, currentConversationType, targetId, title);
    }

    /**
     * Applies the same limit rule as staffPicker, so 0 becomes 1 and 501 is refused, then starts
     * the picker with null for both list arguments and a final argument of 1.
     */
    private void createChat(int limitValue,boolean includeSelfValue) {
        final String TAG = "Browser";
        if (limitValue > 500) {
            LogUtil.e(TAG, "超过最大人数限制.");
            return;
        }
        if (limitValue < 1) {
            limitValue = 1;
        }
        // TODO: 返回值
        BasePickActivity.startPickActivity(ActivityManager.getActivityManager().getTop(), CreateGroupActivity.class,
                null, null, limitValue, 1);
    }
}
