/*
 * Shows one row for each AlbumDetail, built in code: a cover of 64 by 64 dp, then a name line with
 * the count and a check mark on the selected album. A tap marks only that album as selected,
 * redraws all rows and reports the album's key to the listener. The list is held by reference, so
 * the caller and the adapter see the same selected flags.
 */
package io.rongcloud.moment.kit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.activity.SelectPicturesActivity;
import io.rongcloud.moment.kit.views.AsyncImageView;

import java.util.List;

/**
 * The album list of the picker: cover, name and count of each album; the chosen one is marked.
 */
public class ShowAlbumsAdapter extends RecyclerView.Adapter<ShowAlbumsAdapter.ViewHolder> {

    /**
     * An album: its key (folder name, or all_images), picture count, cover and whether it is the
     * one shown.
     */
    public static class AlbumDetail {
        /**
         * The key is both the shown name and the tag the listener receives. The all-images key is
         * shown with a string resource instead.
         */
        final String key;
        /**
         * The count is text and is shown as given, inside parentheses.
         */
        final String count;
        final String coverUri;
        /**
         * This flag is not final because the click handler rewrites it on every album.
         */
        boolean selected;

        public AlbumDetail(String key, String count, String coverUri, boolean selected) {
            this.key = key;
            this.count = count;
            this.coverUri = coverUri;
            this.selected = selected;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String tag);
    }

    private final Context mContext;
    private final List<AlbumDetail> mAlbums;
    private final OnItemClickListener mListener;

    public ShowAlbumsAdapter(Context context, List<AlbumDetail> albums, OnItemClickListener listener) {
        mContext = context;
        mAlbums = albums;
        mListener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Density turns dp into pixels. At density 2.0 the 12 dp padding becomes 24 px and the
        // cover 128 px square.
        float density = mContext.getResources().getDisplayMetrics().density;
        LinearLayout row = new LinearLayout(mContext);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding((int) (12 * density), (int) (8 * density), (int) (12 * density), (int) (8 * density));
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        AsyncImageView cover = new AsyncImageView(mContext, null);
        cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        row.addView(cover, new LinearLayout.LayoutParams((int) (64 * density), (int) (64 * density)));
        TextView name = new TextView(mContext);
        name.setPadding((int) (12 * density), 0, 0, 0);
        // Width 0 with weight 1 lets the name fill the rest of the row after the cover.
        row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return new ViewHolder(row, cover, name);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final AlbumDetail album = mAlbums.get(position);
        holder.cover.displayImage(album.coverUri);
        String name = SelectPicturesActivity.ALL_IMAGES_HASH_KEY.equals(album.key)
                ? mContext.getString(R.string.rc_picture_all) : album.key;
        // For example, a selected folder "Camera" with count "42" reads "Camera (42)  ✓".
        holder.name.setText(name + " (" + album.count + ")" + (album.selected ? "  ✓" : ""));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Objects are compared by identity, so afterwards exactly the tapped album is
                // selected.
                for (AlbumDetail other : mAlbums) {
                    other.selected = other == album;
                }
                // A full redraw, because both the old and the new selected rows change and their
                // positions are not tracked.
                notifyDataSetChanged();
                if (mListener != null) {
                    mListener.onItemClick(v, album.key);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAlbums.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final AsyncImageView cover;
        final TextView name;

        ViewHolder(View itemView, AsyncImageView cover, TextView name) {
            super(itemView);
            this.cover = cover;
            this.name = name;
        }
    }
}
