/*
 * Binds each circle post into a list row: portrait and name, reward, relative publish time,
 * mentioned people, text with emoji, a shared article, visibility range, delete button, like, tip
 * and comment counts, a photo grid and a comment block with likers and up to three comments. Each
 * bind builds fresh nested adapters for the photo grid and the comment list, and their child
 * clicks are forwarded through OnItemChildRecyclerClick together with the outer row's position,
 * read at click time. A tap on empty space in the grid is turned into an ordinary item click on
 * the outer row. The post fields are skipped when workO is null, while the comment block is still
 * worked out from the lists on the item.
 */
package com.calsalia.modulecircle.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.utils.glide.LxGlide;
import com.calsalia.modulebase.widgets.WaterMarkBg;
import com.calsalia.modulecircle.R;
import com.calsalia.modulecircle.emoji.EmojiMapping;
import com.calsalia.modulecircle.entity.CircleAtEntity;
import com.calsalia.modulecircle.entity.CircleCommentEntity;
import com.calsalia.modulecircle.entity.CircleFavorEntity;
import com.calsalia.modulecircle.entity.CircleListEntity;
import com.calsalia.modulecircle.entity.CirclePhotoEntity;
import com.calsalia.modulecircle.entity.WorkOEntity;
import com.calsalia.modulecircle.widgets.nineblock.SquareGridLayoutManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public class CircleAdapter extends BaseQuickAdapter<CircleListEntity, BaseViewHolder> {

    private static final int MAX_COMMENTS_COUNT = 3; // 圈子最多显示几条评论
    /**
     * Receiver for clicks inside the nested photo and comment lists; it stays null until
     * setOnItemChildRecyclerClick is called, and while it is null those clicks are dropped.
     */
    private OnItemChildRecyclerClick onItemChildRecyclerClick;

    public CircleAdapter(int layoutResId, @Nullable List<CircleListEntity> data) {
        super(layoutResId, data);
    }

    /**
     * Builds a new watermark drawable on every bind from the logged-in account, so a recycled row
     * always carries the current account text as its background.
     */
    private void setWaterMarkBg(View view) {
        List<String> markList = new ArrayList<>();
        markList.add(UserInfoManager.getTokenBean().getLxAccount());
        Drawable drawable = new WaterMarkBg(mContext, markList, -30, 15, "#00FFFFFF", "#50ECECEC");
        view.setBackground(drawable);
    }

    @Override
    protected void convert(BaseViewHolder helper, CircleListEntity item) {
        // 水印背景
        setWaterMarkBg(helper.getView(R.id.rl_circle_item_root));
        WorkOEntity workO = item.workO;
        if (workO != null) {
            // 头像
            helper.addOnClickListener(R.id.iv_circle_portrait);
            // Anonymous posts show the fixed anonymous image and disable the portrait so it stops
            // responding to taps; the else branch re-enables it because the view may come from a
            // recycled anonymous row.
            if (workO.isAnonymous == 1) { // 匿名时使用匿名的头像
                helper.setImageResource(R.id.iv_circle_portrait, R.mipmap.lx_circle_portrait_anonymous);
                helper.getView(R.id.iv_circle_portrait).setEnabled(false);
            } else {
                LxGlide.with(mContext)
                        .load(workO.headUrl)
                        .placeholder(R.mipmap.lx_circle_portrait_default)
                        .circleCrop()
                        .into((ImageView) helper.getView(R.id.iv_circle_portrait));
                helper.getView(R.id.iv_circle_portrait).setEnabled(true);
            }
            // 用户名称
            helper.setText(R.id.tv_circle_username, workO.isAnonymous == 1
                    ? "匿名" : workO.pubUserTrueName);
            // setGone shows a view only when its flag is true: the department line, which here
            // also carries pubUserTrueName, appears only for non-anonymous posts, and the reward
            // below appears only when longBi parses to a number above zero, so "0" hides it and
            // "5" shows "悬赏5".
            helper.setText(R.id.tv_circle_userdept, workO.pubUserTrueName)
                    .setGone(R.id.tv_circle_userdept, workO.isAnonymous != 1);
            // 悬赏
            helper.setText(R.id.tv_circle_reward, "悬赏" + workO.longBi)
                    .setGone(R.id.tv_circle_reward, StringUtils.canParseDouble(workO.longBi)
                            && Double.parseDouble(workO.longBi) > 0);
            // 发布时间
            helper.setText(R.id.tv_circle_time, formatTime(workO.pubTime));
            // @的人
            helper.setText(R.id.tv_circle_at, getCircleAt(workO.dwType, workO.dwObject))
                    .setGone(R.id.tv_circle_at, workO.dwType > -1);
            // 动态内容
            helper.setText(R.id.tv_circle_content, EmojiMapping.instance.getEmojiString(workO.pubWordsContent)).
                    setGone(R.id.tv_circle_content, !StringUtils.isNull(workO.pubWordsContent));
            // 转发文章链接
            helper.setGone(R.id.rl_circle_article_links, workO.isArticle == 1);
            if (workO.isArticle == 1) {
                // The icon view is hidden, and no image load is started, when articleIconUrl is
                // empty; the title is still bound.
                helper.setGone(R.id.iv_circle_article, !StringUtils.isNull(workO.articleIconUrl));
                if (!StringUtils.isNull(workO.articleIconUrl)) {
                    LxGlide.with(mContext)
                            .load(workO.articleIconUrl)
                            .placeholder(R.mipmap.lx_circle_article)
                            .into((ImageView) helper.getView(R.id.iv_circle_article));
                }
                helper.setText(R.id.tv_circle_article, workO.articleTitle);
                // Taps on the article block reach the adapter's item-child click listener, like
                // the other views registered with addOnClickListener.
                helper.addOnClickListener(R.id.rl_circle_article_links);
            }
            // 可见范围
            helper.setText(R.id.tv_circle_limits, "可见范围：" + workO.rangeName)
                    .setGone(R.id.tv_circle_limits, isVisibleLimits(workO.ranges));
            // 删除按钮
            helper.setGone(R.id.tv_circle_delete, workO.haveDeleteButton == 0)
                    .addOnClickListener(R.id.tv_circle_delete);
            // 点赞、打赏、评论
            helper.setImageResource(R.id.iv_circle_favor, workO.isZan == 1
                    ? R.mipmap.lx_circle_favor_selected : R.mipmap.lx_circle_favor);
            // Counts are joined with an empty string so setText receives a CharSequence; a bare
            // int would select the overload that treats it as a string resource id.
            helper.setText(R.id.tv_circle_tip, workO.dashangTotal + "").addOnClickListener(R.id.tv_circle_tip);
            // The like click is attached to the rl_circle_favor container, so the icon and the
            // count react together.
            helper.setText(R.id.tv_circle_favor, workO.zanTotal + "").addOnClickListener(R.id.rl_circle_favor);
            helper.setText(R.id.tv_circle_comment, workO.pinglunTotal + "").addOnClickListener(R.id.tv_circle_comment);
            // 9张图片
            List<CirclePhotoEntity> photoList = workO.pubImages;
            // A null or empty image list hides the grid and skips building the nested adapter.
            boolean hasImages = photoList != null && !photoList.isEmpty();
            helper.setGone(R.id.rv_circle_photo, hasImages);
            if (hasImages) {
                // A new photo adapter and layout manager are created on every bind, replacing
                // whatever a recycled row held; SquareGridLayoutManager places the images three
                // per row.
                CirclePhotoAdapter photoAdapter = new CirclePhotoAdapter(R.layout.item_circle_photo, photoList);
                RecyclerView photoRv = helper.getView(R.id.rv_circle_photo);
                photoRv.setHasFixedSize(true);
                // Nested scrolling is off so the grid does not scroll by itself inside the outer
                // list.
                photoRv.setNestedScrollingEnabled(false);
                GridLayoutManager layoutManager = new SquareGridLayoutManager(mContext, 3);
                photoRv.setLayoutManager(layoutManager);
                photoRv.setAdapter(photoAdapter);
                photoAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        // helper.getAdapterPosition() is read when the tap happens, so the parent
                        // position still fits if rows have moved since binding.
                        if (onItemChildRecyclerClick != null) {
                            onItemChildRecyclerClick.onItemClick(helper.getAdapterPosition(), adapter, view, position);
                        }
                    }
                });
                // The grid view is reused across binds, so the listener from the previous bind is
                // read back from the view tag and removed first; without this each rebind would
                // stack another listener and fire the outer click several times.
                Object oldTouchListener = photoRv.getTag(R.id.rv_circle_photo);
                if (oldTouchListener instanceof RecyclerView.OnItemTouchListener) {
                    photoRv.removeOnItemTouchListener((RecyclerView.OnItemTouchListener) oldTouchListener);
                }
                RecyclerView.OnItemTouchListener photoTouchListener = new RecyclerView.SimpleOnItemTouchListener() {
                    @Override
                    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                        // Only the finger-up event is checked; returning false for every other
                        // event leaves presses and scrolling to the grid and its children.
                        if (e.getAction() != MotionEvent.ACTION_UP) {
                            return false;
                        }
                        // An up event over no image, such as the blank cells after the last photo,
                        // is delivered as a click on the outer row, and returning true intercepts
                        // it so the grid handles it no further.
                        View childView = rv.findChildViewUnder(e.getX(), e.getY());
                        if (childView == null) {  // 点击空白处
                            getOnItemClickListener().onItemClick(CircleAdapter.this, null, helper.getAdapterPosition());
                            return true;
                        }
                        return false;
                    }
                };
                photoRv.addOnItemTouchListener(photoTouchListener);
                // Stored under the grid's own id so the next bind can find and remove it.
                photoRv.setTag(R.id.rv_circle_photo, photoTouchListener);
            }
        }
        // 评论
        boolean isVisibleComment = isVisibleCommentSection(item);
        // The comment block shows when any of the three flags holds: a mention still waiting for a
        // reply, at least one like, or at least one comment.
        boolean unreplied = unreplied(item);
        boolean haveFavor = haveFavor(item);
        boolean haveComment = haveComment(item);
        helper.setGone(R.id.rl_circle_comment, isVisibleComment);
        helper.setGone(R.id.tv_wait_at, unreplied);
        helper.setGone(R.id.tv_circle_favor_list, haveFavor);
        helper.setGone(R.id.rv_circle_comment, haveComment);
        // The more-comments link follows the raw list size, not how many comments pass the filter
        // below.
        helper.setGone(R.id.tv_more_comments, isVisibleMoreComments(item));
        if (isVisibleComment) {
            // The liker text is set even when there are no likes; in that case the view was hidden
            // just above.
            helper.setText(R.id.tv_circle_favor_list, getFavorList(item));
            if (haveComment) {
                // 只显示前三条
                List<CircleCommentEntity> subComments = new ArrayList<>();
                // Walks the list in order and keeps the first three non-null comments that have
                // content; skipped entries do not count, so in a list of five where the second is
                // empty, entries one, three and four are shown.
                for (int i = 0; i < item.pinglunList.size(); i++) {
                    CircleCommentEntity subComment = item.pinglunList.get(i);
                    // The size check comes before the add, so the sub-list never grows past
                    // MAX_COMMENTS_COUNT.
                    if (subComments.size() >= MAX_COMMENTS_COUNT) {
                        break;
                    }
                    if (subComment != null && !StringUtils.isNull(subComment.pinglunContent)) {
                        subComments.add(subComment);
                    }
                }
                CircleCommentAdapter commentAdapter = new CircleCommentAdapter(R.layout.item_circle_comment, subComments);
                RecyclerView commentRv = helper.getView(R.id.rv_circle_comment);
                commentRv.setHasFixedSize(true);
                commentRv.setNestedScrollingEnabled(false);
                commentRv.setLayoutManager(new LinearLayoutManager(mContext));
                commentRv.setAdapter(commentAdapter);
                commentAdapter.setOnItemChildClickListener(new OnItemChildClickListener() {
                    @Override
                    public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                        if (onItemChildRecyclerClick != null) {
                            onItemChildRecyclerClick.onItemClick(helper.getAdapterPosition(), adapter, view, position);
                        }
                    }
                });
                // The count in the link comes from the post's pinglunTotal, not from the size of
                // the loaded list.
                helper.setText(R.id.tv_more_comments, "查看全部" + item.workO.pinglunTotal + "条评论...");
            }
        }
    }

    /**
     * True only when more than MAX_COMMENTS_COUNT entries were loaded; for example four entries
     * show the link and three do not.
     */
    private boolean isVisibleMoreComments(CircleListEntity item) {
        return item != null && item.pinglunList != null && item.pinglunList.size() > MAX_COMMENTS_COUNT;
    }

    /**
     * Returns the liker line: up to four names joined by "、", then "...N人" when there are more
     * than four entries, where N is zanTotal, then "觉得赞". Six likers A to F with zanTotal 6 give
     * "A、B、C、D...6人觉得赞". A null item or zanList gives an empty string, and an empty list gives
     * just "觉得赞".
     */
    private String getFavorList(CircleListEntity item) {
        StringBuilder sb = null;
        if (item != null && item.zanList != null) {
            List<CircleFavorEntity> zanList = item.zanList;
            int favorListSize = zanList.size();
            int maxFavorCount = 4;
            if (favorListSize > maxFavorCount) {
                sb = appendFavorNames(maxFavorCount, zanList).append("..." + item.workO.zanTotal + "人");
            } else {
                sb = appendFavorNames(favorListSize, zanList);
            }
            sb.append("觉得赞");
        }
        return sb == null ? "" : sb.toString();
    }

    /**
     * favorCount must not exceed zanList.size(). A separator goes only between kept names.
     */
    private StringBuilder appendFavorNames(int favorCount, List<CircleFavorEntity> zanList) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < favorCount; i++) {
            CircleFavorEntity favor = zanList.get(i);
            // Null entries and empty names are skipped, so the entries A, null, B give "A、B".
            if (favor != null && !StringUtils.isNull(favor.zanUserTrueName)) {
                if (sb.length() > 0) {
                    sb.append("、");
                }
                sb.append(favor.zanUserTrueName);
            }
        }
        return sb;
    }

    private String getCircleAt(int dwType, List<CircleAtEntity> dwObjects) {
        if (dwObjects == null || dwObjects.isEmpty()) {
            return "";
        }
        if (dwType == 0) { // @人
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < dwObjects.size(); i++) {
                CircleAtEntity at = dwObjects.get(i);
                if (at != null && !StringUtils.isNull(at.true_name)) {
                    sb.append("@" + at.true_name);
                }
            }
            return sb.toString();
        } else if (dwType == 1) { // @群、部门
            CircleAtEntity group = dwObjects.get(0);
            if (group != null && !StringUtils.isNull(group.dept)) {
                return "@" + group.dept;
            }
        }
        return "";
    }

    private boolean isVisibleCommentSection(CircleListEntity item) {
        return unreplied(item) || haveFavor(item) || haveComment(item);
    }

    /**
     * True when the post mentions someone (dwType above -1) and isHd is 0; this drives the
     * waiting-for-reply marker.
     */
    private boolean unreplied(CircleListEntity item) {
        return item != null && item.workO != null // at人且未回复的情况
                && item.workO.dwType > -1 && item.workO.isHd == 0;
    }

    private boolean haveFavor(CircleListEntity item) {
        return item != null && item.zanList != null && !item.zanList.isEmpty();
    }

    private boolean haveComment(CircleListEntity item) {
        return item != null && item.pinglunList != null && !item.pinglunList.isEmpty();
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" time into a relative label by comparing it with the current
     * clock: under a minute gives "1分钟内", under an hour whole minutes, under a day whole hours,
     * over seven days the date part before the first space, and otherwise whole days. For example
     * a difference of 150000 ms gives 150000 / 60000 = 2, so "2分钟前".
     */
    private String formatTime(String pubTime) {
        String formatPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat format = new SimpleDateFormat(formatPattern);
        // If parsing fails pubTimeMill stays 0, so the difference spans decades and the seven-day
        // branch shows the date part of the raw string.
        long pubTimeMill = 0;
        try {
            pubTimeMill = format.parse(pubTime).getTime();
        } catch (ParseException e) {
        }
        long timeDiff = System.currentTimeMillis() - pubTimeMill;
        // The seven-day check comes before the day check so older posts show a date instead of a
        // day count; a difference that is not positive, such as a future time, matches no branch
        // and gives an empty string.
        if (timeDiff > 0 && timeDiff < 1000 * 60) {
            return "1分钟内";
        } else if (timeDiff > 1000 * 60 && timeDiff < 1000 * 60 * 60) {
            return timeDiff / (1000 * 60) + "分钟前";
        } else if (timeDiff > 1000 * 60 * 60 && timeDiff < 1000 * 60 * 60 * 24) {
            return timeDiff / (1000 * 60 * 60) + "小时前";
        } else if (timeDiff > (long) 7 * 1000 * 60 * 60 * 24) {
            return pubTime.substring(0, pubTime.indexOf(' '));
        } else if (timeDiff > 1000 * 60 * 60 * 24) {
            return timeDiff / (1000 * 60 * 60 * 24) + "天前";
        }
        return "";
    }

    /**
     * Replaces any earlier receiver; passing null stops forwarding of nested clicks.
     */
    public void setOnItemChildRecyclerClick(OnItemChildRecyclerClick onItemChildRecyclerClick) {
        this.onItemChildRecyclerClick = onItemChildRecyclerClick;
    }

    public interface OnItemChildRecyclerClick {
        /**
         * parentPosition is the outer row's adapter position, adapter is the nested photo or
         * comment adapter, and childPosition is the position inside that adapter.
         */
        void onItemClick(int parentPosition, BaseQuickAdapter adapter, View view, int childPosition);
    }

    // 可见范围不为0、-1、-2、-3时才显示
    private boolean isVisibleLimits(int ranges) {
        return ranges != 0
                && ranges != -1 &&
                ranges != -2 && ranges != -3;
    }
}
