/*
 * Opens the staff picker screen for a web page and returns the chosen people to the page's
 * JavaScript callback. The flow spans three calls that share state. onRegister stores the
 * Activity. handleMessage parses a "/pickerStaff" request, keeps its callback name and starts the
 * picker for a result. onResult later turns the selected ids into JSON for that kept callback. A
 * new request that arrives before the result replaces the kept callback.
 */
package com.calsalia.appcenter.maia.browser.handler;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.rongcloud.rce.lib.UserTask;
import cn.rongcloud.rce.lib.model.StaffInfo;
import cn.rongcloud.rce.ui.group.CreateGroupActivity;

import com.google.gson.Gson;
import com.calsalia.app.maia.base.entity.ResultMessage;
import com.calsalia.app.maia.webkit.Message;
import com.calsalia.appcenter.maia.browser.MaiaBrowserProviderImpl;
import com.calsalia.appcenter.maia.browser.bean.ContactData;
import com.calsalia.basiclib.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ContactsHandler extends AbsBridgeResultHandler {

    private static final String PATH_PICKERSTAFF = "/pickerStaff";
    /**
     * Ties the picker's result back to this handler; onResult ignores results carrying any other
     * code.
     */
    private static final  int REQUEST_CODE = 123;
    private Activity activity;
    /**
     * Set per request and read by onResult, which no longer has the request message.
     */
    private String callBack;


    public ContactsHandler(MaiaBrowserProviderImpl browser) {
        super(browser);
    }

    @Override
    void handleMessage(Message message) {
        String path = message.getPath();

        if (PATH_PICKERSTAFF.equals(path)) {
            Map<String, String> paramsMap = message.getQueryMap();

            // A request without query parameters is logged and dropped, so no picker opens and no
            // callback fires.
            if (paramsMap == null || paramsMap.size() == 0) {
                LogUtil.e(TAG, "queryMap is null.");
                return;
            }

            //默认1
            String limitStr = message.getQueryMap().get("limit");
            limitStr = TextUtils.isEmpty(limitStr) ? "1" : limitStr;
            // A non-numeric limit, or digits beyond int range, makes Integer.valueOf throw here.
            int limit = Integer.valueOf(limitStr);
            String includeSelfStr = message.getQueryMap().get("includeSelf");
            boolean includeSelf = false;
            if (!TextUtils.isEmpty(includeSelfStr)) {
                // Only an all-digit value equal to 1 turns this on: "1" and "01" do, "true" and
                // "2" do not.
                includeSelf = isNumeric(includeSelfStr) && Integer.valueOf(includeSelfStr) == 1;
            }
            callBack = message.getQueryMap().get(CALLBACK);
            staffPicker(limit, includeSelf);
        }
    }

    /**
     * 拉起组织架构
     *
     * @param limit       选择联系人数量限制
     * @param includeSelf 是否把自己加入结果
     */
    private void staffPicker(int limit, boolean includeSelf) {
        // A limit over 500 is logged and dropped without any reply to the page.
        if (limit > 500) {
            LogUtil.e(TAG, "超过最大人数限制.");
            return;
        }
        // limit < 1, 自动设置为1
        if (limit < 1) {
            limit = 1;
        }
        Intent intent = new Intent(activity, CreateGroupActivity.class);
        intent.putExtra("initialCheckedIds", new ArrayList<>());
        intent.putExtra("uncheckableIds", new ArrayList<>());

        if(includeSelf){
            intent.putExtra("selfCheckFlag", 2);
        }else{
            intent.putExtra("selfCheckFlag", 1);
        }
        intent.putExtra("limit", limit);

        // For example, limit 3 opens the picker in multiple mode, while limit 1, or a limit of 0
        // raised to 1, opens it in single mode.
        if (limit > 1) {
            intent.putExtra("selectedType", "multiple");
        } else {
            intent.putExtra("selectedType", "single");
        }
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static boolean isNumeric(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        // Scans from the last character to the first, and any non-digit ends the scan with false.
        for (int i = input.length(); --i >= 0; ) {
            if (!Character.isDigit(input.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onRegister(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(ResultMessage msg) {

        if (msg != null && REQUEST_CODE == msg.getRequestCode()) {
            Intent intent = msg.getData();

            ContactData contactData = new ContactData();
            List<ContactData.DataEntity> dataEntities = new ArrayList<>();
            // A result without data or without the "selectedIds" extra ends here without calling
            // the page back.
            ArrayList<String> selectedIds = intent == null ? null : intent.getStringArrayListExtra("selectedIds");
            if (selectedIds == null) {
                return;
            }
            for (String userId : selectedIds) {
                StaffInfo staffInfo = UserTask.getInstance().getStaffInfoFromDB(userId);

                // Each selected id is looked up in the local staff store; extra3 is sent to the
                // page as lxAccount alongside the name.
                String st_user_id = staffInfo.getExtra3();
                String name = staffInfo.getName();
                ContactData.DataEntity dataEntity = new ContactData.DataEntity();
                dataEntity.setName(name);
                dataEntity.setLxAccount(st_user_id);
                dataEntities.add(dataEntity);

            }
            contactData.setData(dataEntities);
            contactData.setMsg("success");
            contactData.setStatus("0");
            Gson gson = new Gson();
            String callBackResult = gson.toJson(contactData);
            callJsWithSuccessJsonData(callBack, callBackResult);

        }
    }
}
