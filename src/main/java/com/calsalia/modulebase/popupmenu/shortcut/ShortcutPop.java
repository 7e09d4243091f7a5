/*
 * A razerdp BasePopupWindow that shows a three-column grid of shortcut entries. A Builder collects
 * the data provider, animations, gravity, vertical offset and item-click listener, and build()
 * passes it to the private constructor. The constructor applies these settings and fills the
 * RecyclerView from the provider's list. When shown, the popup is placed at fixed coordinates
 * instead of against the anchor view.
 */
package com.calsalia.modulebase.popupmenu.shortcut;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.basiclib.utils.DensityUtil;
import com.calsalia.basiclib.utils.DeviceInfoUtils;
import com.calsalia.componentservice.R;

import razerdp.basepopup.BasePopupWindow;

public class ShortcutPop extends BasePopupWindow {

    /**
     * Set in onCreateContentView and read by inflatePop, so inflatePop relies on the content view
     * having been created by the time the constructor reaches it.
     */
    private View rootView;

    @Override
    public View onCreateContentView() {
        rootView = createPopupById(R.layout.layout_popup_shortcutwindow);

        return rootView;
    }

    /**
     * Collects the popup settings; each setter returns the builder so calls can chain. Fields left
     * unset keep Java defaults: gravity 0, offsetY 0, and null animations, listener and provider.
     */
    public static final class Builder {
        private Context context;
        private IShortcutPopListDataProvider dataProvider;
        private Animation showAnimation;
        private Animation dismissAnimation;
        private int popGravity;
        private BaseQuickAdapter.OnItemClickListener listener;
        /**
         * Kept in dp; the constructor converts it to pixels with dp2px.
         */
        private float offsetY;
        public Builder(Context context) {
            this.context = context;
        }

        private Context getContext() {
            return context;
        }

        public Builder setListener(BaseQuickAdapter.OnItemClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setOffsetY(float offsetY) {
            this.offsetY = offsetY;
            return this;
        }


        public Animation getShowAnimation() {
            return showAnimation;
        }
        public Builder setShowAnimation(Animation showAnimation) {
            this.showAnimation = showAnimation;
            return this;
        }

        public Animation getDismissAnimation() {
            return dismissAnimation;
        }
        public Builder setDismissAnimation(Animation dismissAnimation) {
            this.dismissAnimation = dismissAnimation;
            return this;
        }

        public Builder setGravity(int gravity) {
            this.popGravity = gravity;
            return this;
        }
        public int getPopGravity() {
            return popGravity;
        }

        public Builder setDataProvider(IShortcutPopListDataProvider dataProvider) {
            this.dataProvider = dataProvider;
            return this;
        }
        /**
         * setDataProvider must have been called first, because the constructor calls getData on
         * the provider without checking it for null.
         */
        public ShortcutPop build() {
            return new ShortcutPop(this);
        }
    }
    /**
     * Vertical spacing in dp, added to 44 dp when the y coordinate for showPopupWindow is
     * computed.
     */
    private static final int YOFFSET = 40;
    /**
     * mBuilder and mContext are assigned before dp2px and inflatePop run, because dp2px reads
     * mContext and inflatePop reads both.
     */
    private ShortcutPop(Builder builder) {
        super(builder.getContext());
        mBuilder = builder;
        this.mContext = builder.getContext();
        setPopupGravity(mBuilder.getPopGravity());
        // Example: with offsetY 10 and density 3.0, dp2px gives (int)(30 + 0.5) = 30, so the
        // offset is 30 px.
        setOffsetY((int) dp2px(builder.offsetY));
        setShowAnimation(mBuilder.getShowAnimation());
        setDismissAnimation(mBuilder.getDismissAnimation());
        inflatePop();
    }

    @Override
    public void showPopupWindow(View anchor) {
        View contentView = getPopupWindow().getContentView();
        DeviceInfoUtils.getScreenHeight(anchor.getContext());
        DeviceInfoUtils.getScreenWidth(anchor.getContext());
        contentView.measure(0, 0);
        contentView.getMeasuredHeight();
        contentView.getMeasuredWidth();
        // The popup ignores the anchor's position: x is 100 and y is DensityUtil.dip2px of 44 plus
        // dip2px of YOFFSET (40).
        super.showPopupWindow(100, DensityUtil.dip2px(getContext(), 44.0f) + DensityUtil.dip2px((float) YOFFSET));
    }

    /**
     * These fields have no initialisers. An initialiser would run after super() returns and
     * overwrite any value set during it.
     */
    private Builder mBuilder;
    private Context mContext;
    /**
     * Binds the provider's list to the grid once, at construction. Items loaded into the provider
     * later do not appear in this popup.
     */
    private void inflatePop() {
        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.shortcut_list);
        // Three columns: for example, 5 entries fill one full row and a second row of 2.
        GridLayoutManager mLayoutManager = new GridLayoutManager(mContext, 3);
        rv.setLayoutManager(mLayoutManager);
        ShortcutPopListAdapter adapter = new ShortcutPopListAdapter(R.layout.layout_pop_list_item,mBuilder.dataProvider.getData());
        rv.setAdapter(adapter);
        // A null listener, which is what you get when setListener was never called, leaves items
        // without a click action.
        adapter.setOnItemClickListener(mBuilder.listener);

    }

    /**
     * Returns null here; the animations in use are the ones the constructor passed to
     * setShowAnimation and setDismissAnimation from the builder.
     */
    @Override
    protected Animation onCreateShowAnimation() {
        return null;
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return null;
    }

    // dp 转 px
    public float dp2px(float dipValue) {
        // Multiplies by the screen density and adds 0.5 before the int cast, rounding to the
        // nearest pixel. For example, 40 dp at density 2.75 gives 110.5, which becomes 110.
        float density = mContext.getResources().getDisplayMetrics().density;
        return (int) (dipValue * density + 0.5f);
    }
}
