/*
 * Extends the base feed row by filling the ll_images container with one AsyncImageView for each
 * picture uri of the moment. The base class binds the shared parts first. The picture views are
 * then rebuilt from scratch, so a recycled row keeps nothing from its last moment. Tapping a
 * picture opens ScanPicturesActivity with the full list and the tapped uri.
 */
package io.rongcloud.moment.kit.adapter.viewholder;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.activity.ScanPicturesActivity;
import io.rongcloud.moment.kit.adapter.MomentItemModel;
import io.rongcloud.moment.kit.views.AsyncImageView;

import java.util.ArrayList;

/**
 * A row of the public moments: the base row and the moment's pictures; a tap on a picture shows
 * them all full screen, starting with that one.
 */
public class PublicFeedViewHolder extends BaseFeedViewHolder {

    private final ViewGroup mImages;

    public PublicFeedViewHolder(View itemView) {
        super(itemView);
        mImages = (ViewGroup) itemView.findViewById(R.id.ll_images);
    }

    @Override
    public void bindView(MomentItemModel item) {
        super.bindView(item);
        // An ArrayList copy, because putStringArrayListExtra takes an ArrayList. The click
        // handlers capture this copy.
        final ArrayList<String> images = new ArrayList<>(item.getFeedBean().getContentBean().getImages());
        // Holders are recycled, so the previous moment's pictures must be removed before adding
        // new ones.
        mImages.removeAllViews();
        mImages.setVisibility(images.isEmpty() ? View.GONE : View.VISIBLE);
        // Each picture is limited to the same square of this dimension.
        int size = context.getResources().getDimensionPixelSize(R.dimen.moment_show_image_adapter_scale);
        for (final String uri : images) {
            AsyncImageView image = (AsyncImageView) LayoutInflater.from(context)
                    .inflate(R.layout.rcm_moment_create_feed_item_preview, mImages, false).findViewById(R.id.image);
            ((ViewGroup) image.getParent()).removeView(image);
            image.displayImage(uri, size, size);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Extras: "image_uri_all" holds every picture of the moment,
                    // "image_uri_current" the tapped one.
                    context.startActivity(new Intent(context, ScanPicturesActivity.class)
                            .putStringArrayListExtra("image_uri_all", images).putExtra("image_uri_current", uri));
                }
            });
            mImages.addView(image);
        }
    }
}
