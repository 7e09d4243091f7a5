/*
 * Shows a popup that lists other schedule types in a RecyclerView so the user can pick one.
 * initScheduleLayout fills the list. A tap on a selectable row first notifies the registered
 * listener, then marks that row as the only checked one and refreshes the list. Rows of the two
 * label types ignore taps, and dismissing the popup scrolls the list back to the top.
 */
package com.calsalia.schedule.widgets;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.schedule.R;
import com.calsalia.schedule.adapter.OtherScheduleAdapter;
import com.calsalia.schedule.entity.OtherTypeScheduleEntity;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;

/**
 * 其他日程类型选择弹窗
 */
public class OtherSchedulePopup extends BasePopupWindow implements View.OnClickListener{

    private int maskColor=0x88888888;
    private final RecyclerView recyclerView;
    private final OtherScheduleAdapter mOtherScheduleAdapter;
    private View rootView;
    private OnItemClickListener mOnItemClickListener;

    public OtherSchedulePopup(Activity context) {
        super(context);
        // The lookup needs the layout from onCreateContentView to be in place by the time the
        // super constructor returns.
        recyclerView=(RecyclerView) findViewById(R.id.popup_rv_other_schedule);
        mOtherScheduleAdapter = new OtherScheduleAdapter(context,R.layout.text_schedule_owner);
        mOtherScheduleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                List<OtherTypeScheduleEntity> data = adapter.getData();
                OtherTypeScheduleEntity entity=data.get(position);
                // Label rows (authorize and team) return before the listener fires or any check
                // state changes.
                if(entity.getScheduleType()==OtherTypeScheduleEntity.TYPE_LABEL_AUTHORIZE||entity.getScheduleType()==OtherTypeScheduleEntity.TYPE_LABEL_TEAM){//类型1、2不可选，且不能操作
                    return;
                }
                // The listener receives the entity before the checked flags are updated.
                if(mOnItemClickListener!=null){
                    mOnItemClickListener.onItemClick(entity);
                }
                // Clears every row and checks only the tapped position, so at most one row stays
                // checked.
                for(int i=0;i<data.size();i++){
                    OtherTypeScheduleEntity otherTypeScheduleEntity=data.get(i);
                    otherTypeScheduleEntity.setChecked(false);
                    if(position==i){
                        otherTypeScheduleEntity.setChecked(true);
                    }
                }
                entity.setChecked(true);
                mOtherScheduleAdapter.notifyDataSetChanged();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(mOtherScheduleAdapter);
    }
    @Override
    protected Animation onCreateShowAnimation() {
        // An empty, non-sharing set shows the popup with no visible animation.
        return new AnimationSet(false);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return null;
    }

    @Override
    public View onCreateContentView() {
        rootView = createPopupById(R.layout.popup_other_schedule);

        return rootView;
    }

    @Override
    public void onDismiss() {
        super.onDismiss();
        // Resets the scroll so the next showing starts at the first row.
        if (recyclerView != null) recyclerView.scrollToPosition(0);//回到顶部
    }


    public void initScheduleLayout(List<OtherTypeScheduleEntity> data) {
        // Replaces the whole list, and the checked flags come from the entities passed in.
        mOtherScheduleAdapter.replaceData(data);
    }

    @Override
    public void onClick(View v) {

    }

    public interface OnItemClickListener {
        void onItemClick(OtherTypeScheduleEntity info);
    }
    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener=onItemClickListener;
    }
}
