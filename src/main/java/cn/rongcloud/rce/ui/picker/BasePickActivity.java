/*
 * Base screen for picking staff through the shared PickManager singleton. Launch helpers put
 * initially checked ids, uncheckable ids, a limit and a self-check flag into the intent, and
 * onCreate passes them to PickManager only on a fresh start. The activity registers as
 * PickManager's PickStaffListener: it refreshes the selected-count view on each pick and shows a
 * toast when the limit is exceeded. Confirming collects the checked ids, with or without the
 * user's own id depending on the flag, and hands them to the subclass, which also supplies the
 * content fragment. onDestroy shuts PickManager down unless state was saved for recreation.
 */
package cn.rongcloud.rce.ui.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.conference.model.PhoneContact;
import cn.rongcloud.rce.ui.picker.organization.PickedStaffListActivity;
import cn.rongcloud.rce.ui.searchx.BaseSearchableActivity;
import cn.rongcloud.rce.ui.searchx.SearchSupportActivity;

import com.calsalia.basiclib.utils.StatusBarUtils;
import com.calsalia.ecloud.aspect.AppAspect;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Subclasses supply the pick fragment and handle the confirmed id list; the selection state itself
 * lives in PickManager.
 */
public abstract class BasePickActivity extends BaseSearchableActivity implements PickStaffListener, View.OnClickListener, FragmentManager.OnBackStackChangedListener, SearchSupportActivity {
    /**
     * Request code for PickedStaffListActivity; a RESULT_OK from it confirms the selection
     * directly.
     */
    private static final int REQUEST_CODE_REMOVE_SELECTED = 0;

    /**
     * Intent extra keys written by buildStartPickIntent and read back by setupPickManager and
     * onCreate.
     */
    public static final String INITIAL_CHECKED_IDS = "initialCheckedIds";
    public static final String UN_CHECKABLE_IDS = "uncheckableIds";
    // 是否自我检查 数据
    public static final String SELF_CHECK_FLAG = "selfCheckFlag";
    public static final String LIMIT = "limit";
    public static final String PICKED_IDS = "pickedIds";

    private static final int MAX_LIMIT = 500;

    protected TextView countTextView;
    protected TextView confirmTextView;
    private PickManager pickManager;
    /**
     * Decides in onClickConfirmButton whether the list includes the user's own id; it is read from
     * the intent in onCreate.
     */
    private int selfCheckFlag = PickManager.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE;
    /**
     * True between onSaveInstanceState and the next onResume; while it is true, onDestroy keeps
     * PickManager's selection for the recreated activity.
     */
    private boolean isSaveInstance;


    /**
     * Starts a picker from any Context, with the extras built by buildStartPickIntent.
     */
    public static void startPickActivity(Context context, Class<? extends BasePickActivity> cls,
                                         ArrayList<String> initialCheckedIds, ArrayList<String> unCheckableIds,
                                         int limit, int selfCheckFlag) {
        Intent intent = buildStartPickIntent(context, cls, initialCheckedIds, unCheckableIds, limit, selfCheckFlag);
        context.startActivity(intent);
    }

    public static PickerBuilder newPickerBuilder() {
        return new PickerBuilder();
    }

    public static class PickerBuilder {
        private Class<? extends BasePickActivity> clazz;

        public PickerBuilder pickerClass() {
            return this;
        }

        public PickerBuilder limit() {
            return this;
        }

        public void pick() {

        }
    }

    /**
     * Same extras as startPickActivity, but the caller gets onActivityResult with requestCode.
     */
    public static void startPickActivityForResult(Activity context, Class<? extends BasePickActivity> cls,
                                                  int requestCode,
                                                  ArrayList<String> initialCheckedIds, ArrayList<String> unCheckableIds,
                                                  int limit, int selfCheckFlag) {
        Intent intent = buildStartPickIntent(context, cls, initialCheckedIds, unCheckableIds, limit, selfCheckFlag);
        context.startActivityForResult(intent, requestCode);
    }

    private static Intent buildStartPickIntent(Context context, Class<? extends BasePickActivity> cls,
                                               ArrayList<String> initialCheckedIds, ArrayList<String> unCheckableIds, int limit, int selfCheckFlag) {
        Intent intent = new Intent(context, cls);
        intent.putExtra(INITIAL_CHECKED_IDS, initialCheckedIds);
        intent.putExtra(UN_CHECKABLE_IDS, unCheckableIds);
        intent.putExtra(LIMIT, limit);
        intent.putExtra(SELF_CHECK_FLAG, selfCheckFlag);
        return intent;
    }

    /**
     * Static join point descriptions for the three lifecycle methods reported to AppAspect, built
     * once when the class loads.
     */
    private static JoinPoint.StaticPart onCreateJoinPoint = null;
    private static JoinPoint.StaticPart onResumeJoinPoint = null;
    private static JoinPoint.StaticPart onDestroyJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("BasePickActivity.java", BasePickActivity.class);

        onCreateJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onCreate", "cn.rongcloud.rce.ui.picker.BasePickActivity", "android.os.Bundle", "savedInstanceState", "", "void"), 124);
        onResumeJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onResume", "cn.rongcloud.rce.ui.picker.BasePickActivity", "", "", "", "void"), 161);
        onDestroyJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("4", "onDestroy", "cn.rongcloud.rce.ui.picker.BasePickActivity", "", "", "", "void"), 191);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The aspect's create hook runs before super.onCreate, its destroy hook also runs before
        // super, and its resume hook runs after super.onResume in a finally block.
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);
        super.onCreate(savedInstanceState);


        // No setContentView happens in this class, so these views must already exist once
        // super.onCreate returns.
        countTextView = (TextView) findViewById(R.id.selectedContactsCountTextView);
        countTextView.setOnClickListener(this);
        confirmTextView = (TextView) findViewById(R.id.confirmButton);
        confirmTextView.setOnClickListener(this);

        // On a fresh start the intent seeds PickManager. After recreation only the flag is read
        // again, because onDestroy left the singleton running when state was saved.
        pickManager = PickManager.getInstance();
        if (savedInstanceState == null) {
            setupPickManager(getIntent());
        } else {
            selfCheckFlag = getIntent().getIntExtra(SELF_CHECK_FLAG, PickManager.FLAG_SELF_UNCHECKABLE_AND_NOT_INCLUDE);
        }
        // Done on every create, so a recreated instance registers itself again.
        pickManager.setPickStaffListener(this);
        initBar();
    }

    private void initBar() {
        StatusBarUtils.setColor(this, Color.WHITE, 0);
        StatusBarUtils.setLightMode(this);
    }

    @Override
    protected void onResume() {
        JoinPoint joinPoint = Factory.makeJP(onResumeJoinPoint, this, this);
        try {
            super.onResume();
            // Clearing the flag here means a later destroy without a new save shuts PickManager
            // down.
            isSaveInstance = false;
            // Refreshes the count in case the selection changed on another screen, such as
            // PickedStaffListActivity.
            updateCountView();
        } finally {
            AppAspect.aspectOf().onActivityOnResumeAfter(joinPoint);
        }
    }


    private void setupPickManager(Intent intent) {
        ArrayList<String> pickedIdList = intent.getStringArrayListExtra(INITIAL_CHECKED_IDS);
        ArrayList<String> unCheckableIds = intent.getStringArrayListExtra(UN_CHECKABLE_IDS);
        // Without a LIMIT extra the limit is Integer.MAX_VALUE; absent id lists are passed on as
        // null.
        int limit = intent.getIntExtra(LIMIT, Integer.MAX_VALUE);
        selfCheckFlag = intent.getIntExtra(SELF_CHECK_FLAG, PickManager.FLAG_SELF_UNCHECKABLE_AND_NOT_INCLUDE);

        pickManager = PickManager.getInstance();
        initPickManager(pickedIdList, unCheckableIds, limit);
    }

    /**
     * Overridable hook, so subclasses can change the lists or the limit before
     * PickManager.startPick.
     */
    protected void initPickManager(ArrayList<String> initialCheckedIds, List<String> unCheckableIds, int limit) {
        pickManager.startPick(initialCheckedIds, unCheckableIds, limit,selfCheckFlag);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            isSaveInstance = true;
        }
    }

    @Override
    protected void onDestroy() {
        JoinPoint joinPoint = Factory.makeJP(onDestroyJoinPoint, this, this);
        AppAspect.aspectOf().onActivityOnDestroyBefore(joinPoint);
        super.onDestroy();
        // Skipped when state was saved, for example on rotation, so the recreated activity keeps
        // the current selection.
        if (!isSaveInstance) {
            onPickManagerShutDown();
        }
    }

    /**
     * Subclasses may override this to keep or extend the shutdown.
     */
    protected void onPickManagerShutDown() {
        pickManager.shutdownPick();
    }


    @Override
    protected int onResolveContentLayout() {
        return R.layout.rce_contactx_pick_ctivity;
    }

    @Override
    protected Fragment onResolveContentFragment() {
        // The base class's content fragment is whatever the subclass returns.
        return onResolvePickFragment();
    }

    protected abstract Fragment onResolvePickFragment();


    /**
     * 告诉本Activity最新的被选中的人员idList
     *
     * @param staffIds 最新的被选中的人员idList
     * @param isPick   用户是选中还是取消选中其中一人
     */
    @Override
    public void onPickStaff(List<String> staffIds, boolean isPick) {
        // Both parameters are ignored; the count is read again from PickManager.
        updateCountView();
    }

    @Override
    public void onPickStaffOverMaxLimit(int limit) {
        // limit is passed as the format argument of rce_pick_max_number.
        Toast.makeText(this, getString(R.string.rce_pick_max_number,limit), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onClick(View v) {
        // Both views use this activity as their listener; any other id goes to the base class
        // handler.
        if (v.getId() == R.id.selectedContactsCountTextView) {
            onPickSummaryViewClick();
        } else if (v.getId() == R.id.confirmButton) {
            onClickConfirmButton();
        } else {
            super.onClick(v);
        }
    }

    protected void updateCountView() {
        /**
         * 根据选择计数
         */
        Set<String> checkedStaffIds = pickManager.getCheckedStaffIds();
        // For example, 3 checked ids formats the count text with 3 and enables both views; 0
        // disables them.
        countTextView.setText(getString(R.string.rce_selected_contacts_count, checkedStaffIds.size()));
        updateCountEnable(checkedStaffIds.size());
    }

    protected void updateCountEnable(int count) {
        // Both branches set the same colours; they differ only in enabled state and in the confirm
        // button's background.
        if (count == 0) {
            countTextView.setEnabled(false);
            confirmTextView.setEnabled(false);
            countTextView.setTextColor(this.getResources().getColor(R.color.rce_gray));
            confirmTextView.setTextColor(this.getResources().getColor(R.color.white));
            confirmTextView.setBackgroundResource(R.drawable.rce_unselected_btn_bg);
        } else {
            countTextView.setEnabled(true);
            confirmTextView.setEnabled(true);
            countTextView.setTextColor(this.getResources().getColor(R.color.rce_gray));
            confirmTextView.setTextColor(this.getResources().getColor(R.color.white));
            confirmTextView.setBackgroundResource(R.drawable.rce_selected_btn_bg);
        }
    }

    protected void onPickSummaryViewClick() {
        startCheckedContactListActivity();
    }

    //已选的联系人事件响应
    private void startCheckedContactListActivity() {
        Set<String> checkedStaffIds = pickManager.getCheckedStaffIds();
        // When no one is checked the click does nothing, since there is no list to show.
        if (checkedStaffIds == null || checkedStaffIds.isEmpty()) {
            return;
        }
        Intent intent = new Intent(this, PickedStaffListActivity.class);
        // The result comes back in onActivityResult under REQUEST_CODE_REMOVE_SELECTED.
        startActivityForResult(intent, REQUEST_CODE_REMOVE_SELECTED);

    }

    public void onClickConfirmButton() {
        Set<String> checkedStaffIdsIncludeSelf = null;
        // Only FLAG_SELF_UNCHECKABLE_BUT_INCLUDE uses getCheckedStaffIdsIncludeSelf; every other
        // flag uses the checked ids alone.
        if (selfCheckFlag == PickManager.FLAG_SELF_UNCHECKABLE_BUT_INCLUDE) {
            checkedStaffIdsIncludeSelf = pickManager.getCheckedStaffIdsIncludeSelf();
        } else {
            checkedStaffIdsIncludeSelf = pickManager.getCheckedStaffIds();
        }

        // Copied into a list because the subclass callbacks take a List, not a Set.
        ArrayList<String> list = new ArrayList(checkedStaffIdsIncludeSelf);

        onClickConfirmButton(list);

        // Phone contacts that are not staff go to a second callback, called only when PickManager
        // returns a non-null list.
        ArrayList<PhoneContact> contaceExcludeStaff = PickManager.getInstance().getCheckedContaceExcludeStaff();
        if (contaceExcludeStaff != null) {
            onClickConfirmButton(list, contaceExcludeStaff);
        }
    }

    protected abstract void onClickConfirmButton(List<String> staffIds);

    /**
     * Does nothing by default; subclasses that pick phone contacts override it.
     */
    protected void onClickConfirmButton(List<String> list, ArrayList<PhoneContact> contaceExcludeStaff) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the picked-list screen confirms at once; other results return to picking,
        // where onResume refreshes the count.
        if (requestCode == REQUEST_CODE_REMOVE_SELECTED && resultCode == RESULT_OK) {
            onClickConfirmButton();
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    public int getSelfCheckFlag() {
        return selfCheckFlag;
    }
}
