/*
 * Binds photo thumbnails into the grid and reports the on-screen bounds of a cell. The
 * RecyclerView is captured when the adapter attaches and is read by getItemRect, so getItemRect
 * works only after attachment.
 */
package com.calsalia.modulecircle.adapter;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.modulebase.utils.glide.LxGlide;
import com.calsalia.modulecircle.R;
import com.calsalia.modulecircle.entity.CirclePhotoEntity;
import com.calsalia.modulecircle.entity.OriginalRect;

import java.util.List;

public class CirclePhotoAdapter extends BaseQuickAdapter<CirclePhotoEntity, BaseViewHolder> {

    /**
     * Set by onAttachedToRecyclerView and null before that; getItemRect depends on it.
     */
    private RecyclerView recyclerView;

    public CirclePhotoAdapter(int layoutResId, @Nullable List<CirclePhotoEntity> data) {
        super(layoutResId, data);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    protected void convert(BaseViewHolder helper, CirclePhotoEntity item) {
        // The URL is a plain concatenation of srcHost, src, "icon/" and name; no separator is
        // inserted anywhere else.
        String imgUrl = item.srcHost + item.src + "icon/" + item.name;
        LxGlide.with(mContext)
                .load(imgUrl)
                .roundCorner()
                .listener(new RequestListener() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target target, boolean isFirstResource) {
                        // Failures are only printed; returning false from both callbacks lets
                        // Glide go on to show the error image or the loaded picture itself.
                        if (e != null) {
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .placeholder(R.mipmap.lx_circle_photo_default)
                .error(R.mipmap.lx_circle_photo_error)
                .into((ImageView) helper.getView(R.id.iv_circle_photo));
        // Photo taps reach the item-child click listener that CircleAdapter forwards with the
        // parent row's position.
        helper.addOnClickListener(R.id.iv_circle_photo);
    }

    public OriginalRect getItemRect(int position) {
        // position indexes the RecyclerView's current child views, not the adapter data; when an
        // item root is a layout with children, its first child is measured instead of the
        // container.
        View rootView = recyclerView.getChildAt(position);
        if (rootView instanceof ViewGroup){
            ViewGroup rootLayout = (ViewGroup) rootView;
            if (rootLayout.getChildCount() > 0){
                rootView = rootLayout.getChildAt(0);
            }
        }
        OriginalRect rect = new OriginalRect();
        int localtion[] = new int[2];
        // Left and top are window coordinates from getLocationInWindow, and width and height are
        // the last measured size; a cell at x 40, y 300 measured at 200 by 200 gives the rect 40,
        // 300, 200, 200.
        rootView.getLocationInWindow(localtion);
        rect.left = localtion[0];
        rect.top = localtion[1];
        rect.width = rootView.getMeasuredWidth();
        rect.height = rootView.getMeasuredHeight();
        return rect;
    }
}
