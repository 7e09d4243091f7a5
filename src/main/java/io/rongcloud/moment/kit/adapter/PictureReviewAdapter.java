/*
 * Feeds a RecyclerView of picture previews from a list of strings in which each entry is either an
 * image location or the ADD marker. onBindViewHolder and getItemViewType both test each entry
 * against ITEM_ADD. The marker shows a fixed add-picture drawable, and any other string is loaded
 * into a square of imageSize pixels. All rows inflate the same layout, and a tap on a row is
 * forwarded through the optional OnItemClickListener with the row's adapter position.
 */
package io.rongcloud.moment.kit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.views.AsyncImageView;

import java.util.List;

public class PictureReviewAdapter extends RecyclerView.Adapter<PictureReviewAdapter.ViewHolder> {

    public static final int TYPE_ADD = 101;
    public static final int TYPE_IMAGE = 100;
    public static final String ITEM_ADD = "ADD";
    private Context context;
    /**
     * Held by reference and not copied, so the owner's later changes show after a notify call.
     * Entries must be non-null, since each one is compared by calling equals on it.
     */
    private List<String> data;
    private int imageSize;
    private LayoutInflater mInflater;

    // data is passed into the constructor
    public PictureReviewAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Pixel size read once from a dimension resource and used as both width and height for
        // every image this adapter displays.
        imageSize = context.getResources().getDimensionPixelSize(R.dimen.moment_show_image_adapter_scale);
    }

    private OnItemClickListener clickListener;

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.rcm_moment_create_feed_item_preview, parent, false);
        ViewHolder holder = new ViewHolder(view);
        holder.imageView = (AsyncImageView) view.findViewById(R.id.image);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Exact, case-sensitive match against the marker; any other string is treated as an image
        // location.
        if (data.get(position).equals(ITEM_ADD)) {
            holder.imageView.setImageResource(R.drawable.rcm_create_feed_add_pic);
        } else {
            holder.imageView.displayImage(data.get(position), imageSize, imageSize);
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (!data.get(position).equals(ITEM_ADD)) {
            return TYPE_IMAGE;
        }
        return TYPE_ADD;
    }

    // stores and recycles views as they are scrolled off screen
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        AsyncImageView imageView;

        @Override
        public void onClick(View view) {
            // With no listener set, the tap is ignored. The position comes from
            // getAdapterPosition, so it reflects the current data rather than the position at bind
            // time.
            if (clickListener != null)
                clickListener.onItemClick(getAdapterPosition());
        }
    }

    // allows clicks events to be caught
    public void setClickListener(OnItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }
}
