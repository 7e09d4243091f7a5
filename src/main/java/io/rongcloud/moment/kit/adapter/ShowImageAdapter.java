/*
 * Fills a three-column picture grid from a list of ImageModule, with square cells sized from the
 * RecyclerView's width. In select mode each cell shows a check box. A new check is refused once
 * SelectPicturesActivity's checked count reaches the limit; otherwise the model's flag flips and
 * the check listener gets the position, new state and count. A tap on the picture goes to the
 * click listener. The setters change list, limit and mode without redrawing, so the caller must
 * notify afterwards.
 */
package io.rongcloud.moment.kit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.activity.SelectPicturesActivity;
import io.rongcloud.moment.kit.views.AsyncImageView;

import java.util.List;

/**
 * The picture grid of the picker: one square cell per picture with a check box in select mode.
 * At most maxCheckedSize pictures can be checked at once (over all albums).
 */
public class ShowImageAdapter extends RecyclerView.Adapter<ShowImageAdapter.ViewHolder> {

    /**
     * A picture of the media store and whether it is checked; album lists share these objects.
     */
    public static class ImageModule {
        public final String uri;
        /**
         * The check state lives on the model, not on the view, so it survives recycling. Any other
         * album list holding the same object sees it too.
         */
        public boolean isChecked;

        public ImageModule(String uri) {
            this.uri = uri;
        }
    }

    public interface OnItemCheckChangedListener {
        void OnItemCheckChanged(View view, int position, boolean isChecked, int checkedSize, ImageModule model);
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position, ImageModule model);
    }

    /**
     * Not final, because setModuleListData swaps in another album's list.
     */
    private List<ImageModule> mData;
    private final Context mContext;
    private final RecyclerView mRecyclerView;
    /**
     * At most 9 checked pictures unless setMaxCheckedSize says otherwise.
     */
    private int mMaxCheckedSize = 9;
    private boolean mSelectMode;
    private OnItemCheckChangedListener mCheckListener;
    private OnItemClickListener mClickListener;

    public ShowImageAdapter(List<ImageModule> data, Context context, RecyclerView recyclerView) {
        mData = data;
        mContext = context;
        mRecyclerView = recyclerView;
    }

    public void setModuleListData(List<ImageModule> data) {
        mData = data;
    }

    public void setMaxCheckedSize(int maxCheckedSize) {
        mMaxCheckedSize = maxCheckedSize;
    }

    public void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
    }

    public void setOnItemCheckedListener(OnItemCheckChangedListener listener) {
        mCheckListener = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Before layout the RecyclerView's width is 0, so the screen width is used instead. At
        // 1080 px the cell is 360 px and the picture 356 px, centred with a 2 px border on each
        // side.
        int width = mRecyclerView.getWidth() > 0 ? mRecyclerView.getWidth() : mContext.getResources().getDisplayMetrics().widthPixels;
        int size = width / 3;
        FrameLayout cell = new FrameLayout(mContext);
        cell.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        AsyncImageView image = new AsyncImageView(mContext, null);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        cell.addView(image, new FrameLayout.LayoutParams(size - 4, size - 4, Gravity.CENTER));
        CheckBox check = new CheckBox(mContext);
        check.setId(R.id.rcm_check);
        cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
        return new ViewHolder(cell, image, check);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final ImageModule model = mData.get(position);
        holder.image.displayImage(model.uri);
        holder.check.setVisibility(mSelectMode ? View.VISIBLE : View.GONE);
        // The old listener is removed before restoring the state, so setting the state on a
        // recycled box fires nothing.
        holder.check.setOnCheckedChangeListener(null);
        holder.check.setChecked(model.isChecked);
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time because the bound position may be stale by
                // then. It is -1 when the holder is no longer bound.
                int index = holder.getAdapterPosition();
                // Only adding a check is limited; unchecking always goes through. The count comes
                // from the activity and covers all albums. With the limit at 9 and 9 checked, a
                // tenth tap is undone and the toast names the limit.
                if (!model.isChecked && SelectPicturesActivity.getCheckedCount() >= mMaxCheckedSize) {
                    // The CheckBox has already toggled itself before onClick runs, so it is set
                    // back to unchecked.
                    holder.check.setChecked(false);
                    Toast.makeText(mContext, "最多选择" + mMaxCheckedSize + "张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The model flips first, and the box is then set to match it. The listener
                // receives the count as the activity reports it after this change.
                model.isChecked = !model.isChecked;
                holder.check.setChecked(model.isChecked);
                if (mCheckListener != null) {
                    mCheckListener.OnItemCheckChanged(v, index, model.isChecked, SelectPicturesActivity.getCheckedCount(), model);
                }
            }
        });
        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mClickListener != null) {
                    mClickListener.onItemClick(v, holder.getAdapterPosition(), model);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list gives an empty grid.
        return mData == null ? 0 : mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final AsyncImageView image;
        final CheckBox check;

        ViewHolder(View itemView, AsyncImageView image, CheckBox check) {
            super(itemView);
            this.image = image;
            this.check = check;
        }
    }
}
