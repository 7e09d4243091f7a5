/*
 * Binds each OtherTypeScheduleEntity into a row made of a container view and one text view,
 * listing schedule owners. The constructor converts the dp sizes to pixels once and prepares the
 * selection drawable. BaseQuickAdapter then calls convert for each row. Label rows (self, team
 * label, authorize label) sit one indent further left and use 16sp text. Team and authorize
 * entries use the full left margin and 15sp text. A checked item shows the drawable at the right
 * of its text.
 */
package com.calsalia.schedule.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.imagepicker.util.Utils;
import com.calsalia.schedule.R;
import com.calsalia.schedule.entity.OtherTypeScheduleEntity;

public class OtherScheduleAdapter extends BaseQuickAdapter<OtherTypeScheduleEntity, BaseViewHolder> {
  /**
   * Pixel values are computed in the constructor. Label rows subtract indent from the left margin:
   * 35dp - 10dp gives 25dp, against 35dp for entry rows.
   */
  private int paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0, indent = 0;
  /**
   * selected drawable
   */
  private final Drawable mTextRightDrawable;


  public OtherScheduleAdapter(Context context, int layoutResId) {
    super(layoutResId);
    paddingLeft = Utils.dp2px(context, 35);
    paddingTop = Utils.dp2px(context, 10);
    paddingRight = Utils.dp2px(context, 15);
    paddingBottom = Utils.dp2px(context, 10);
    indent = Utils.dp2px(context, 10);
    //selected
    mTextRightDrawable = context.getResources().getDrawable(R.mipmap.sd_item_select);
    // setCompoundDrawables draws nothing unless the drawable has bounds, so they are set here
    // once. The width is the intrinsic width and the height is the minimum height.
    mTextRightDrawable.setBounds(0, 0, mTextRightDrawable.getIntrinsicWidth(), mTextRightDrawable.getMinimumHeight());

  }

  @SuppressLint("SetTextI18n")
  @Override
  protected void convert(BaseViewHolder helper, OtherTypeScheduleEntity item) {
    LinearLayout mLlScheduleOwner = helper.getView(R.id.rl_schedule_owner);
    TextView textView = helper.getView(R.id.text_schedule_owner);
    // Rows are recycled, so the background and the right drawable are reset before each bind.
    // Without this, a gray or checked look from an earlier item would carry over.
    mLlScheduleOwner.setBackgroundColor(Color.WHITE);
    textView.setCompoundDrawables(null, null, null, null);
    if (item.isChecked()) {
      textView.setCompoundDrawables(null, null, mTextRightDrawable, null);
    }
    // Fresh params are made on every bind and only their margins differ by type.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    switch (item.getScheduleType()) {
      case OtherTypeScheduleEntity.TYPE_SELF:
        layoutParams.setMargins(paddingLeft - indent, paddingTop, paddingRight, paddingBottom);
        textView.setLayoutParams(layoutParams);
        textView.setText(item.getLabelName().trim());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        break;
      case OtherTypeScheduleEntity.TYPE_LABEL_TEAM:
        layoutParams.setMargins(paddingLeft - indent, paddingTop, paddingRight, paddingBottom);
        textView.setLayoutParams(layoutParams);
        textView.setText(item.getLabelName().trim());
        // Team-label and authorize-label rows get a light gray background instead of the white set
        // above.
        mLlScheduleOwner.setBackgroundColor(Color.parseColor("#F7F7F7"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        break;
      case OtherTypeScheduleEntity.TYPE_LABEL_AUTHORIZE:
        layoutParams.setMargins(paddingLeft - indent, paddingTop, paddingRight, paddingBottom);
        textView.setLayoutParams(layoutParams);
        textView.setText(item.getLabelName().trim());
        mLlScheduleOwner.setBackgroundColor(Color.parseColor("#F7F7F7"));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        break;
      case OtherTypeScheduleEntity.TYPE_TEAM:
        layoutParams.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Team entries show the trimmed name of their team calendar rather than the label name.
        textView.setText(item.getTeamCalendar().getCalendarName().trim());
        break;
      case OtherTypeScheduleEntity.TYPE_AUTHORIZE:
        layoutParams.setMargins(paddingLeft, paddingTop, paddingRight, paddingBottom);
        textView.setLayoutParams(layoutParams);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Type 0 appends a "view only" marker to the person's name. Type 1 shows the name alone.
        if (item.getType() == 0) {
          textView.setText(item.getAuthorizeCalendar().getShqPersonTureName().trim() + " (仅查看)");
        } else if (item.getType() == 1) {
          textView.setText(item.getAuthorizeCalendar().getShqPersonTureName().trim());
        }
        break;
    }

  }

}
