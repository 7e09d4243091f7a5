/*
 * Drives a paged feed of posts in a RecyclerView with pull-to-refresh and load-more, and handles
 * taps on posts, likes, tips, deletions, comments and photos. initRecyclerView must run first,
 * because it creates the list and adapter that every request callback fills. Before the user
 * leaves for another screen, each tap handler records in requestSpec what should be reloaded on
 * return. onResume then calls requestData, which reads that spec to skip, re-fetch a single post,
 * restart at page one, or fetch the current page. Network calls go through the model on an IO
 * thread and update the shared list and adapter on the main thread, and a successful first page is
 * also cached for refreshUiByCache.
 */
package com.calsalia.modulecircle.mvp.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.calsalia.basiclib.base.mvp.BasePresenter;
import com.calsalia.basiclib.review.utils.EncodeUtils;
import com.calsalia.basiclib.utils.ACache;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.modulebase.aspect.BuryStatisticsUtil;
import com.calsalia.modulebase.constant.APIConstantNet;
import com.calsalia.modulebase.data.net.DefaultSubscriber;
import com.calsalia.modulebase.data.net.HttpResponseBody;
import com.calsalia.modulebase.data.net.SchemaRouter;
import com.calsalia.modulebase.data.userinfo.UserInfoManager;
import com.calsalia.modulebase.router.SchemeUtil;
import com.calsalia.modulebase.widgets.loading.PullDownLoadingView;
import com.calsalia.modulecircle.R;
import com.calsalia.modulecircle.adapter.CircleAdapter;
import com.calsalia.modulecircle.adapter.CirclePhotoAdapter;
import com.calsalia.modulecircle.entity.CircleCommentEntity;
import com.calsalia.modulecircle.entity.CircleFavorEntity;
import com.calsalia.modulecircle.entity.CircleListEntity;
import com.calsalia.modulecircle.entity.CircleListResponse;
import com.calsalia.modulecircle.entity.CirclePhotoEntity;
import com.calsalia.modulecircle.entity.CirclePreviewEntity;
import com.calsalia.modulecircle.mvp.contract.CircleContract;
import com.calsalia.modulecircle.mvp.model.CircleModel;
import com.calsalia.modulecircle.widgets.CircleItemDecoration;
import com.calsalia.modulecircle.widgets.LongbiDialog;
import com.calsalia.modulecircle.widgets.nineblock.CirclePhotoPreView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.DefaultRefreshFooterCreator;
import com.scwang.smartrefresh.layout.api.DefaultRefreshHeaderCreator;
import com.scwang.smartrefresh.layout.api.RefreshFooter;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CirclePresenter extends BasePresenter<CircleModel, CircleContract.View> {
    /**
     * Page numbers start at 1. isRefresh treats page 1 as a pull-to-refresh, so page 1 responses
     * replace the list and later pages append to it.
     */
    private final int PAGE_INIT = 1;//默认第一页
    /**
     * Next page to request. Load-more increments it before the request, and a failed load-more
     * decrements it again so that the same page is retried.
     */
    private int page = PAGE_INIT;
    /**
     * Number of posts asked for per page.
     */
    private final int pageSize = 10;
    /**
     * Marks no particular post; requestData's single-item branch only acts on an index that is
     * inside the list.
     */
    private final int UNSPECIFIED_POS = -1;
    //请求数据结果处理
    private int requestSpec = RequestSpec.makeRequestSpec(UNSPECIFIED_POS, RequestSpec.REQUEST_BY_PAGE);
    /**
     * Packs a post index and a reload mode into one int, with the mode in the top three bits and
     * the position in the low 29 bits. The initial value uses REQUEST_BY_PAGE, so the first
     * requestData loads the current page.
     */
    static class RequestSpec {
        /**
         * In this mode requestData returns at once with no network call.
         */
        static final int WITHOUT_REQUEST = 0x00000000;// 无须刷新
        static final int REQUEST_BY_PAGE = 0x20000000;// 指定页
        /**
         * Re-fetches only the post at the packed position and replaces it in place.
         */
        static final int REQUEST_ONE_ITEM = 0x40000000;// 只刷新某个item
        /**
         * Scrolls the list to the top, resets page to 1 and reloads the first page.
         */
        static final int REQUEST_FIRST_PAGE = 0x60000000;// 刷新第一页

        /**
         * Selects the top three bits, which hold the mode.
         */
        private static final int MODE_MASK = 0xE0000000;
        private static final int MODE_SHIFT = 29;

        /**
         * Masks the position to 29 bits and the mode to the top 3 bits before OR-ing them, so
         * neither can spill into the other. For example, position 5 with REQUEST_ONE_ITEM gives
         * 0x40000005.
         */
        static int makeRequestSpec(int pos, int mode) {
            return pos & 0x1FFFFFFF | (mode & MODE_MASK);
        }

        /**
         * Keeps only the mode bits, so the result compares directly with the mode constants.
         */
        static int getMode(int spec) {
            return spec & MODE_MASK;
        }

        /**
         * Returns the low 29 bits, which are never negative; an index packed from -1 comes back as
         * 0x1FFFFFFF.
         */
        static int getPosition(int spec) {
            return spec & 0x1FFFFFFF;
        }

    }

    /**
     * Cache built from the view's context; it holds the last successful first-page response under
     * the key "workCircleList".
     */
    private ACache mCache;
    private LinearLayoutManager circleLayoutManager;
    /**
     * Backing list shared by the adapter and every callback. It is changed in place and followed
     * by notifyDataSetChanged, so the adapter keeps the same instance.
     */
    private List<CircleListEntity> circleListEntities;
    private CircleAdapter circleAdapter;

    public CirclePresenter(CircleModel model, CircleContract.View v) {
        super(model, v);
        mCache = ACache.get(v.getContext());

    }

    /**
     * Creates the list, adapter and layout manager and wires every listener. Call it once before
     * requestData or refreshUiByCache, because those use the list and adapter created here.
     */
    public void initRecyclerView() {
        circleListEntities = new ArrayList<>();
        circleAdapter = new CircleAdapter(R.layout.item_circle, circleListEntities);
        circleLayoutManager = new LinearLayoutManager(mView.getContext());
        mView.getRecyclerView().setLayoutManager(circleLayoutManager);
        mView.getRecyclerView().addItemDecoration(new CircleItemDecoration());
        mView.getRecyclerView().setAdapter(circleAdapter);
        mView.getRefreshLayout().setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                // Advances page and fetches it right away, then sets the spec to WITHOUT_REQUEST
                // so the next onResume does not fetch that page again. The reset is safe because
                // requestData reads the spec before its network call starts.
                requestSpec = RequestSpec.makeRequestSpec(UNSPECIFIED_POS, RequestSpec.REQUEST_BY_PAGE);
                page++;
                requestData(false);
                requestSpec = RequestSpec.makeRequestSpec(UNSPECIFIED_POS, RequestSpec.WITHOUT_REQUEST);
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Pull-to-refresh goes back to page 1; the spec stays REQUEST_BY_PAGE, so a later
                // onResume reloads page 1 as well.
                requestSpec = RequestSpec.makeRequestSpec(UNSPECIFIED_POS, RequestSpec.REQUEST_BY_PAGE);
                page = PAGE_INIT;
                requestData(false);
            }
        });

        circleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Remembers the tapped post so that, when the user comes back from the detail
                // page, onResume re-fetches only that post and shows any changes made there.
                requestSpec = RequestSpec.makeRequestSpec(position, RequestSpec.REQUEST_ONE_ITEM);
                CircleListEntity circleListEntity = (CircleListEntity) adapter.getItem(position);
                // Builds the detail path plus the post's dataKey, URL-encodes it as a whole and
                // appends it to the H5 base address.
                String url = APIConstantNet.base_app_h5web_add + EncodeUtils.urlEncode(APIConstantNet.work_circle_url_detail + "dataKey=" + circleListEntity.workO.dataKey);
                SchemeUtil.openCommonURI(mView.getContext(), url, "", "1", false);
            }
        });

        circleAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
                CircleListEntity circleListEntity = (CircleListEntity) adapter.getItem(position);
                // Posts without a workO, dataKey or publisher name ignore every child tap.
                if (circleListEntity == null || circleListEntity.workO == null
                        || StringUtils.isNull(circleListEntity.workO.dataKey) || StringUtils.isNull(circleListEntity.workO.pubUserName)) {
                    return;
                }
                if (view.getId() == R.id.iv_circle_portrait) {
                    // Opening a contact profile changes nothing in the feed, so nothing is
                    // reloaded on return.
                    requestSpec = RequestSpec.makeRequestSpec(UNSPECIFIED_POS, RequestSpec.WITHOUT_REQUEST);
                    ARouter.getInstance().build("/RContact/contactDetailActivity")
                            .withString("key_lx_account", circleListEntity.workO.pubUserName).navigation();
                } else if (view.getId() == R.id.tv_circle_delete) {
                    // Leaves requestSpec as it is; the dialog removes the post itself once the
                    // server confirms.
                    showDeleteDialog(adapter, circleListEntity, position);
                } else if (view.getId() == R.id.rl_circle_article_links) {//文章,website
                    requestSpec = RequestSpec.makeRequestSpec(UNSPECIFIED_POS, RequestSpec.WITHOUT_REQUEST);
                    String articleLinkUrl;
                    if (!StringUtils.isNull(circleListEntity.workO.articleUrl) && circleListEntity.workO.articleUrl.startsWith("lflx://browser")) {
                        articleLinkUrl = circleListEntity.workO.articleUrl;
                    } else {
                        articleLinkUrl = APIConstantNet.base_app_h5web_add + EncodeUtils.urlEncode(circleListEntity.workO.articleUrl);
                    }
                    if (StringUtils.isNotNull(articleLinkUrl)) {
                        SchemeUtil.openCommonURI(mView.getContext(), articleLinkUrl, "", "1", false);
                    }
                } else if (view.getId() == R.id.rl_circle_favor) {
                    // Plays the like animation and records the statistic before the request. It
                    // then disables the button so repeated taps cannot send overlapping like and
                    // unlike requests; both callbacks enable it again.
                    onClickFavor(view.findViewById(R.id.iv_circle_favor));
                    view.setEnabled(false);
                    // The action follows the current state: a liked post (isZan 1) sends DELETE,
                    // and anything else sends ADD.
                    mModel.favorWorkCircle(circleListEntity.workO.dataKey,
                                           circleListEntity.workO.pubUserName,
                                           circleListEntity.workO.isZan == 1 ? "DELETE" : "ADD")
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new DefaultSubscriber<HttpResponseBody<CircleFavorEntity>>(true) {
                                @Override
                                public void onSuccess(HttpResponseBody<CircleFavorEntity> resp) {
                                    view.setEnabled(true);
                                    CircleFavorEntity circleFavorEntity = resp.getData();
                                    // Unlike clears the flag, lowers the count and removes the
                                    // first liker whose zanUserName matches the name the server
                                    // returned; with no returned name, nothing is removed.
                                    if (circleListEntity.workO.isZan == 1) {// 取消点赞
                                        circleListEntity.workO.isZan = 0;
                                        circleListEntity.workO.zanTotal--;
                                        for (int i = 0, len = circleListEntity.zanList != null ? circleListEntity.zanList.size() : 0; i < len; i++) {
                                            if (circleFavorEntity != null && !StringUtils.isNull(circleFavorEntity.zanUserName)
                                                    && circleListEntity.zanList.get(i) != null
                                                    && circleFavorEntity.zanUserName.equals(circleListEntity.zanList.get(i).zanUserName)) {
                                                circleListEntity.zanList.remove(i);
                                                break;
                                            }
                                        }
                                    } else {//点赞
                                        // Like sets the flag, raises the count and puts the
                                        // returned liker at the head of zanList, creating the list
                                        // when it is null.
                                        circleListEntity.workO.isZan = 1;
                                        circleListEntity.workO.zanTotal++;
                                        if (circleListEntity.zanList == null) {
                                            circleListEntity.zanList = new ArrayList<>();
                                        }
                                        circleListEntity.zanList.add(0, circleFavorEntity);
                                    }
                                    // The post is updated locally rather than re-fetched.
                                    adapter.notifyDataSetChanged();
                                }

                                @Override
                                public void onFail(String msg) {
                                    super.onFail(msg);
                                    view.setEnabled(true);
                                }
                            });

                } else if (view.getId() == R.id.tv_circle_tip) {
                    // Compares the signed-in account with the publisher, because users may not tip
                    // their own posts.
                    if (UserInfoManager.getTokenBean().getLxAccount().equals(circleListEntity.workO.pubUserName)) {
                        Toast.makeText(mView.getContext(), "不能打赏自己！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // The dialog shows the publisher's name and avatar and reports the chosen coin
                    // amount through onReward.
                    LongbiDialog dialog = new LongbiDialog(mView.getContext(), circleListEntity.workO.pubUserTrueName, circleListEntity.workO.headUrl, new LongbiDialog.GiveRewardListener() {
                        @Override
                        public void onReward(String coinCount) {
                            // Sends the post key, the amount, the tipper's account and the
                            // publisher. The local tip count goes up by one only on success.
                            mModel.tipWorkCircle(circleListEntity.workO.dataKey, coinCount,
                                    UserInfoManager.getTokenBean().getLxAccount(), circleListEntity.workO.pubUserName)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(new DefaultSubscriber<HttpResponseBody>(true) {
                                        @Override
                                        public void onSuccess(HttpResponseBody httpResponseBody) {
                                            circleListEntity.workO.dashangTotal++;
                                            adapter.notifyDataSetChanged();
                                            onClickTip();
                                        }

                                        @Override
                                        public void onFail(String msg) {
                                            super.onFail(msg);
                                        }
                                    });
                        }
                    });
                    dialog.show();
                } else if (view.getId() == R.id.tv_circle_comment) {

                    // As with a tap on the post itself, only this post is re-fetched after the
                    // comment page closes.
                    requestSpec = RequestSpec.makeRequestSpec(position, RequestSpec.REQUEST_ONE_ITEM);
                    String commentUrl = APIConstantNet.base_app_h5web_add + EncodeUtils.urlEncode(APIConstantNet.work_circle_url_comment + "dataKey=" + circleListEntity.workO.dataKey);
                    // Records the comment statistic, then opens the page.
                    onClickComment(commentUrl);
                }
            }
        });

        circleAdapter.setOnItemChildRecyclerClick(new CircleAdapter.OnItemChildRecyclerClick() {
            @Override
            public void onItemClick(int parentPosition, final BaseQuickAdapter itemAdapter, View view, final int childPosition) {
                // Photo taps inside the nested photo grid open a full-screen preview.
                if (view.getId() == R.id.iv_circle_photo) {
                    if (itemAdapter instanceof CirclePhotoAdapter) {
                        List<CirclePhotoEntity> photos = itemAdapter.getData();
                        if (photos != null && photos.size() > 0) {
                            List<CirclePreviewEntity> previewUrls = new ArrayList<>();
                            for (int i = 0, len = photos.size(); i < len; i++) {
                                CirclePhotoEntity circlePhotoEntity = photos.get(i);
                                // Photos with no src are left out. The rest keep their grid index
                                // i for both position and getItemRect, so the preview can start
                                // from the thumbnail's on-screen rect.
                                if (circlePhotoEntity != null && !StringUtils.isNull(circlePhotoEntity.src)) {
                                    CirclePreviewEntity circlePreviewEntity = new CirclePreviewEntity();
                                    circlePreviewEntity.rect = ((CirclePhotoAdapter) itemAdapter).getItemRect(i);
                                    circlePreviewEntity.position = i;
                                    // Thumbnail and full-size URLs differ only by the "icon/"
                                    // folder between src and the file name.
                                    circlePreviewEntity.smallImageUrl = circlePhotoEntity.srcHost + circlePhotoEntity.src + "icon/" + circlePhotoEntity.name;
                                    circlePreviewEntity.originalImageUrl = circlePhotoEntity.srcHost + circlePhotoEntity.src + circlePhotoEntity.name;
                                    previewUrls.add(circlePreviewEntity);
                                }
                            }
                            // childPosition is the tapped photo's index in the grid and is passed
                            // as the starting photo.
                            new CirclePhotoPreView(mView.getContext()).openPreview(previewUrls, childPosition);
                        }
                    }
                } else if (view.getId() == R.id.tv_comment_content) {// 评论
                    // Tapping your own comment (isSelf 1) offers to delete it; tapping anyone
                    // else's opens a reply page.
                    CircleCommentEntity circleCommentEntity = (CircleCommentEntity) itemAdapter.getData().get(childPosition);
                    if (circleCommentEntity.isSelf == 1) {
                        new AlertDialog.Builder(mView.getContext())
                                .setTitle("删除评论")
                                .setMessage("您确定要删除这条评论吗？")
                                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        // The server identifies the comment by the post key,
                                        // comment id, tip flag and creation time.
                                        mModel.deleteWorkComment(circleCommentEntity.dataKey, circleCommentEntity.id,
                                                circleCommentEntity.isDashang, circleCommentEntity.createTime).observeOn(AndroidSchedulers.mainThread())
                                                .subscribeOn(Schedulers.io())
                                                .subscribe(new DefaultSubscriber<HttpResponseBody<CircleCommentEntity>>(true) {
                                                    @Override
                                                    public void onSuccess(HttpResponseBody<CircleCommentEntity> commentEntityHttpResponseBody) {
                                                        // parentPosition is the index of the outer post, so after a
                                                        // deletion only that post is fetched again.
                                                        requestSpec = RequestSpec.makeRequestSpec(parentPosition, RequestSpec.REQUEST_ONE_ITEM);
                                                        // The post is fetched at once rather than on resume,
                                                        // because the feed stays in front after the dialog
                                                        // closes.
                                                        requestData(false);
                                                        Toast.makeText(mView.getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                    }
                                })
                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                }).show();
                    } else {
                        // After a reply, onResume re-fetches only the post that holds the comment.
                        requestSpec = RequestSpec.makeRequestSpec(parentPosition, RequestSpec.REQUEST_ONE_ITEM);
                        String commentReplyUrl;
                        try {
                            // A reply to a top-level comment uses that comment's id as
                            // firstPingLunId, and a reply inside a thread keeps the thread's
                            // firstPingLunId. The display name is encoded on its own here, and the
                            // whole query is encoded again on the next line.
                            commentReplyUrl = APIConstantNet.work_circle_url_reply + "dataKey=" + circleCommentEntity.dataKey + "&isPinglunReply=1&firstPingLunId="
                                    + (TextUtils.isEmpty(circleCommentEntity.firstPingLunId) ? circleCommentEntity.id : circleCommentEntity.firstPingLunId)
                                    + "&pinglunId=" + circleCommentEntity.pinglunId + "&replyUserName=" + circleCommentEntity.pinglunUserName
                                    + "&replyTrueUserName=" + EncodeUtils.urlEncode(circleCommentEntity.pinglunTrueUserName);
                            commentReplyUrl = APIConstantNet.base_app_h5web_add + EncodeUtils.urlEncode(commentReplyUrl);
                        } catch (Exception e) {
                            // If building the address throws, null is what gets passed to
                            // openCommonURI.
                            commentReplyUrl = null;
                            e.printStackTrace();
                        }
                        SchemeUtil.openCommonURI(mView.getContext(), commentReplyUrl, "", "1", false);
                    }
                }
            }
        });
    }

    // 加载缓存
    public void refreshUiByCache() {
        // Shows the cached first-page response without a network call. It does nothing when
        // nothing is cached or when initRecyclerView has not yet created the adapter.
        CircleListResponse cacheData = (CircleListResponse) mCache.getAsObject("workCircleList");
        if (cacheData != null && circleAdapter != null) {
            //结束刷新状态
            if (isRefresh()) {
                // Ends whichever loading state matches the current page.
                finishRefresh();
            } else {
                finishLoadMore();
            }

            // On page 1 the cached posts replace the list; on a later page they are appended after
            // what is already shown.
            if (isRefresh()) {
                circleListEntities.clear();
            }
            List<CircleListEntity> dataItems = cacheData.getData();
            if (dataItems != null && dataItems.size() > 0) {
                circleListEntities.addAll(dataItems);
            }
            circleAdapter.notifyDataSetChanged();
        }
    }


    /**
     * @param refreshData true 表示强制请求网络最新数据，false 进入页面加载缓存
     *                    每次请求的是page+pageSize拼装的数据
     */
    public void requestData(boolean refreshData) {
        // Reads the mode left by the last action. This runs from pull-to-refresh, load-more,
        // onResume and after a comment is deleted. refreshData is passed negated as the model's
        // third argument.
        int mode = RequestSpec.getMode(requestSpec);
        if (mode == RequestSpec.WITHOUT_REQUEST) {
            return;
        } else if (mode == RequestSpec.REQUEST_ONE_ITEM) {
            // Stores the index in a field so that requestItem's callback fills the same slot. The
            // call is skipped when the index is past the end or the post lacks workO or dataKey.
            currentPos = RequestSpec.getPosition(requestSpec);
            if (currentPos > UNSPECIFIED_POS && circleListEntities.size() > currentPos
                    && circleListEntities.get(currentPos) != null && circleListEntities.get(currentPos).workO != null
                    && StringUtils.isNotNull(circleListEntities.get(currentPos).workO.dataKey)) {
                requestItem(circleListEntities.get(currentPos).workO.dataKey);
            }
            // Single-item mode never touches page or the list request.
            return;
        } else if (mode == RequestSpec.REQUEST_FIRST_PAGE) {
            // A new post appears at the top of the feed, so the list scrolls up and page resets
            // before falling through to the normal page request.
            mView.getRecyclerView().smoothScrollToPosition(0);
            page = PAGE_INIT;
        }

        // Both REQUEST_BY_PAGE and REQUEST_FIRST_PAGE reach this request.
        mModel.getWorkCircleList(page, pageSize, !refreshData)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber<CircleListResponse>(true) {
                    @Override
                    public void onSuccess(CircleListResponse circleListResponse) {
                        //结束刷新状态
                        if (isRefresh()) {
                            // isRefresh reads page when the response arrives: page 1 ends the
                            // refresh animation, and any other page ends load-more.
                            finishRefresh();
                        } else {
                            finishLoadMore();
                        }

                        // Code "0" is the success case.
                        if ("0".equals(circleListResponse.getCode())) {
                            // Only code "0" updates the cache, under the same key refreshUiByCache
                            // reads. Only the first page is cached.
                            if (isRefresh()) {
                                mCache.put("workCircleList", circleListResponse);
                                circleListEntities.clear();
                            }
                            List<CircleListEntity> dataItems = circleListResponse.getData();
                            if (dataItems != null && dataItems.size() > 0) {
                                circleListEntities.addAll(dataItems);
                            }
                            circleAdapter.notifyDataSetChanged();
                        } else  if ("EU7006".equals(circleListResponse.getCode())) { //没有工作圈权限
                            // Hides the feed and the publish button and shows the permission view
                            // instead.
                            noPermiss();
                        } else {
                            // Any other code goes through this subscriber's own onFail, which ends
                            // the loading state and rolls back page on a later page. SchemaRouter
                            // then handles the code, schema and message.
                            onFail(circleListResponse.getMsg());
                            SchemaRouter.nav(circleListResponse.getCode(), circleListResponse.getSchema(), circleListResponse.getMsg());
                        }
                    }

                    @Override
                    public void onFail(String errMsg) {
                        super.onFail(errMsg);
                        //结束刷新状态
                        if (isRefresh()) {
                            finishRefresh();
                        } else {
                            finishLoadMore();
                            // Undoes the increment from onLoadMore so the next load-more asks for
                            // the same page. For example, if page 3 fails, page goes back to 2 and
                            // the next load-more requests 3 again.
                            page--;
                        }
                    }
                });
    }

    private void finishRefresh() {
        // The null checks make a callback that arrives after the view is gone do nothing.
        if (mView != null && mView.getRefreshLayout() != null) {
            mView.getRefreshLayout().finishRefresh();
        }
    }

    private void finishLoadMore() {
        if (mView != null && mView.getRefreshLayout() != null) {
            mView.getRefreshLayout().finishLoadMore();
        }
    }

    private void noPermiss() {
        if (mView != null) {
            // Shown when the server answers EU7006.
            mView.getRefreshLayout().setVisibility(View.GONE);
            mView.getCirclePubView().setVisibility(View.GONE);
            mView.getPermissionView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fetches one post by dataKey and puts it at currentPos, which is read when the response
     * arrives, not when the request is made.
     */
    private void requestItem(final String dataKey) {
        mModel.getWorkCircleItem(dataKey).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DefaultSubscriber<HttpResponseBody<CircleListEntity>>(true) {
                    @Override
                    public void onSuccess(HttpResponseBody<CircleListEntity> resp) {
                        CircleListEntity circleListEntity = resp.getData();
                        // Removing and adding at the same index replaces the post without shifting
                        // the posts around it.
                        circleListEntities.remove(currentPos);
                        circleListEntities.add(currentPos, circleListEntity);
                        circleAdapter.notifyDataSetChanged();
                    }
                });
    }


    /**
     * Refresh and load-more are told apart only by the page number: page 1 counts as a refresh.
     */
    private boolean isRefresh() {
        return page == PAGE_INIT;
    }

    /************
     * 埋点 评论
     **************/
    private void onClickComment(String url) {
        // Records the comment click statistic before opening the page.
        BuryStatisticsUtil.onDynamicClick("WKC_COMMENT");
        SchemeUtil.openCommonURI(mView.getContext(), url, "", "1", false);

    }

    /************
     * 埋点 点赞
     **************/
    private void onClickFavor(View iv_circle_favor) {
        BuryStatisticsUtil.onDynamicClick("WKC_UPVOTE");
        // anim_like plays on the icon passed in, not on the whole row.
        iv_circle_favor.startAnimation(AnimationUtils.loadAnimation(mView.getContext(), R.anim.anim_like));
    }

    /************
     * 埋点 打赏
     **************/
    private void onClickTip() {
        BuryStatisticsUtil.onDynamicClick("WKC_REWARD");
        // Called only after a successful tip, so the statistic counts completed tips.
        Toast.makeText(mView.getContext(), "打赏成功", Toast.LENGTH_SHORT).show();
    }

    /************
     * 埋点 发布
     **************/
    public void onClickPub() {
        // Records the statistic and sets REQUEST_FIRST_PAGE. When the publish page closes,
        // onResume then scrolls to the top and reloads page 1 to show the new post.
        BuryStatisticsUtil.onDynamicClick("WKC_POST");
        requestSpec = RequestSpec.makeRequestSpec(UNSPECIFIED_POS, RequestSpec.REQUEST_FIRST_PAGE);
        String publishedUrl = APIConstantNet.base_app_h5web_add + EncodeUtils.urlEncode(APIConstantNet.work_circle_url_pub);
        SchemeUtil.openCommonURI(mView.getContext(), publishedUrl, "", "1", false);
    }

    /********双击标题滚动到顶部*********/
    private long firstClickTime = 0, secondClickTime = 0;

    /**
     * Two taps less than 500 ms apart scroll the list to the top. For example, taps at 1000 ms and
     * 1300 ms differ by 300, so the list scrolls; taps at 1000 and 1700 differ by 700, so the
     * second tap just becomes the new first tap.
     */
    public void onClickTitle() {
        if (firstClickTime > 0) {
            secondClickTime = System.currentTimeMillis();
            if (secondClickTime - firstClickTime < 500) {
                // Clearing the first tap means a third quick tap starts a new pair instead of
                // scrolling again.
                firstClickTime = 0;
                mView.getRecyclerView().smoothScrollToPosition(0);
                return;
            }
        }
        firstClickTime = System.currentTimeMillis();
    }


    /**
     * Index of the post being re-fetched in single-item mode. requestData sets it, and
     * requestItem's callback reads it.
     */
    private int currentPos = UNSPECIFIED_POS;

    // 删除
    private void showDeleteDialog(final BaseQuickAdapter adapter, final CircleListEntity entity, final int position) {
        // Asks for confirmation; the post is removed locally only after the server delete
        // succeeds.
        AlertDialog.Builder builder = new AlertDialog.Builder(mView.getContext());
        builder.setTitle("删除")
                .setMessage("您确定要删除吗？")
                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mModel.deleteWorkCircle(entity.workO.dataKey)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(new DefaultSubscriber<HttpResponseBody>(true) {
                                    @Override
                                    public void onSuccess(HttpResponseBody httpResponseBody) {
                                        // position was captured when the delete button was tapped,
                                        // and the post at that index is removed from the shared
                                        // list.
                                        circleListEntities.remove(position);
                                        adapter.notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFail(String msg) {
                                        super.onFail(msg);
                                    }
                                });
                    }
                }).setNegativeButton("放弃", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    /**
     * Called when the screen returns to the front. What gets reloaded depends on the spec left by
     * the last action, and WITHOUT_REQUEST makes this call do nothing.
     */
    public void onResume() {
        //刷新最新的数据
        requestData(false);
    }

    public void onPause() {

    }

    static {//统一设置下拉刷新样式和上拉加载样式
        // Sets static defaults for every SmartRefreshLayout created after this class loads. The
        // header is a PullDownLoadingView on a transparent background, and the footer is a
        // ClassicsFooter with its drawable size set to 20.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @Override
            public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
                layout.setPrimaryColorsId(android.R.color.transparent);
                return new PullDownLoadingView(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @Override
            public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
                return new ClassicsFooter(context).setDrawableSize(20);
            }
        });
    }
}
