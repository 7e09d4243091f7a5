/*
 * Grid adapter for the shortcut popup. For each ShortcutPopListBean it writes the name into the
 * text view and loads the icon into the image view through GlideImageUtil.
 */
package com.calsalia.modulebase.popupmenu.shortcut;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.componentservice.R;
import com.calsalia.modulebase.utils.GlideImageUtil;

import java.util.List;

public class ShortcutPopListAdapter  extends BaseQuickAdapter<ShortcutPopListBean, BaseViewHolder> {
    public ShortcutPopListAdapter(int layoutResId) {
        super(layoutResId);
    }

    /**
     * ShortcutPop passes the provider's list here, so the adapter shows whatever that list holds
     * when the popup is built.
     */
    public ShortcutPopListAdapter(int layoutResId, @Nullable List<ShortcutPopListBean> data) {
        super(layoutResId, data);
    }

    /**
     * Called once for each visible cell. The app_menu_default mipmap is passed to loadImage
     * together with the icon value, and mContext is the context field BaseQuickAdapter provides.
     */
    @Override
    protected void convert(BaseViewHolder helper, ShortcutPopListBean item) {
        ImageView imageView = (ImageView) helper.getView(R.id.shortcut_list_img);
        helper.setText(R.id.shortcut_list_tv,item.getName());
        GlideImageUtil.getInstance().loadImage(mContext,item.getIcon(),imageView,R.mipmap.app_menu_default);
    }

}
