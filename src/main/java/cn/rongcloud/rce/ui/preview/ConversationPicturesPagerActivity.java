/*
 * Shows a conversation's pictures one per page with zoom, or a single short video as a play icon.
 * onCreate reads the tapped message from the intent, then either shows it alone or asks for the
 * conversation's "RC:ImgMsg" history and hands the result to show. show fills the shared messages
 * list, finds the tapped item's index and attaches a fresh adapter. PicturesAdapter reads that
 * same list for every page, so the list changes only inside show, right before a new adapter is
 * set. The static pictureUri and display are also used by the grid screen.
 */
package cn.rongcloud.rce.ui.preview;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import cn.rongcloud.rce.R;
import cn.rongcloud.rce.lib.IMTask;
import cn.rongcloud.rce.ui.BaseActivity;
import cn.rongcloud.rce.ui.utils.Const;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.photoview.PhotoView;
import io.rong.photoview.PhotoViewAttacher;
import io.rong.sight.message.SightMessage;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 会话图片浏览: the pictures of the tapped picture's conversation, oldest first, one a page,
 * starting at the tapped one (Const.MESSAGE). A short video is shown alone; a tap plays it.
 */
public class ConversationPicturesPagerActivity extends BaseActivity {
    /**
     * Backs both the adapter and the title; only show changes it, and it does so before attaching
     * a new adapter.
     */
    private final List<Message> messages = new ArrayList<>();
    private ViewPager viewPager;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rce_activity_pictures_pager);
        viewPager = (ViewPager) findViewById(R.id.rce_view_pager);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The title counts from one: selecting index 2 of five pages gives "3/5".
                actionBar.setTitle((position + 1) + "/" + messages.size());
            }
        });
        final Message current = getIntent().getParcelableExtra(Const.MESSAGE);
        // A missing extra closes the screen before any query is made.
        if (current == null) {
            finish();
            return;
        }
        // A short video skips the picture query, so its page is the only one.
        if (current.getContent() instanceof SightMessage) {
            show(Collections.singletonList(current), current);
            return;
        }
        // The pager has no adapter and shows nothing until one of these callbacks reaches show.
        IMTask.IMLibApi.getHistoryMessages(current.getConversationType(), current.getTargetId(), "RC:ImgMsg", -1, Integer.MAX_VALUE,
                new RongIMClient.ResultCallback<List<Message>>() {
                    @Override
                    public void onSuccess(List<Message> list) {
                        List<Message> pictures = new ArrayList<>(list);
                        // Reversed to give the oldest-first order the pages use.
                        Collections.reverse(pictures);
                        show(pictures, current);
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // On failure the tapped picture is still shown, as a one-page pager.
                        show(Collections.singletonList(current), current);
                    }
                });
    }

    @Override
    public void onCreateActionBar(ActionBar actionBar) {
        super.onCreateActionBar(actionBar);
        actionBar.setBackDrawable(getResources().getDrawable(R.drawable.rce_ic_nav_back));
    }

    /**
     * The tapped message is found by its id; one not kept on the device is shown on its own.
     */
    private void show(List<Message> pictures, Message current) {
        messages.clear();
        messages.addAll(pictures);
        int position = -1;
        // There is no break, so if an id occurs twice the later index wins. Example: ids 5, 9, 12
        // with tapped id 9 give position 1 and the title "2/3".
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMessageId() == current.getMessageId()) {
                position = i;
            }
        }
        // The list is reset to the single message so the title reads "1/1".
        if (position < 0) {
            messages.clear();
            messages.add(current);
            position = 0;
        }
        // A new adapter each time, since the list it counts has just been replaced.
        viewPager.setAdapter(new PicturesAdapter());
        // false jumps straight to the page without the scroll animation.
        viewPager.setCurrentItem(position, false);
        // Set directly as well, so the first title does not depend on the page listener firing.
        actionBar.setTitle((position + 1) + "/" + messages.size());
    }

    /**
     * The picture on the device when its file is there, else the uploaded one.
     */
    static String pictureUri(ImageMessage image) {
        Uri local = image.getLocalUri();
        // The local copy is used only while its path still names a regular file; a deleted file
        // falls through to the network address.
        if (local != null && local.getPath() != null && new File(local.getPath()).isFile()) {
            return Uri.fromFile(new File(local.getPath())).toString();
        }
        // The full remote image comes first, else the thumbnail; with neither the result is null,
        // and display is handed that null as is.
        Uri uri = image.getRemoteUri() != null ? image.getRemoteUri() : image.getThumUri();
        return uri != null ? uri.toString() : null;
    }

    /**
     * Shared by both screens: the global loader is set up on first use with its default
     * configuration, built from the application context rather than the activity.
     */
    static void display(String uri, android.widget.ImageView view) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(view.getContext().getApplicationContext()));
        }
        loader.displayImage(uri, view);
    }

    private class PicturesAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // content is final because the tap listener below reads it later.
            final MessageContent content = messages.get(position).getContent();
            // A new PhotoView for each page; none are reused, since destroyItem drops the view.
            PhotoView photoView = new PhotoView(container.getContext());
            // Content that is neither a picture nor a video leaves a blank page.
            if (content instanceof ImageMessage) {
                display(pictureUri((ImageMessage) content), photoView);
            } else if (content instanceof SightMessage) {
                photoView.setImageResource(R.drawable.rce_ic_sight_play);
                photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                    @Override
                    public void onPhotoTap(View view, float x, float y) {
                        Uri video = ((SightMessage) content).getMediaUrl();
                        // A video without a media address ignores the tap.
                        if (video != null) {
                            startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(video, "video/*"));
                        }
                    }

                    @Override
                    public void onOutsidePhotoTap() {
                    }
                });
            }
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The view itself is the page's key, which is why isViewFromObject compares by
            // identity.
            return photoView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
