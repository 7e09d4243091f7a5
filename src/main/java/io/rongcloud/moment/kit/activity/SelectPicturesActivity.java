/*
 * Lets the user pick device images from a three-column grid, optionally narrowed to a single
 * folder, up to a maximum count, and returns the chosen content URIs in the order they were
 * checked. onCreate wires up the toolbar views and calls initAdapter, which empties the static
 * album map and the ordered selection list. updatePictureItems then queries MediaStore and groups
 * each valid image under its parent folder name, plus an all-images entry. Check changes from the
 * grid adapter update the toolbar labels and orderCheckedList. The preview screen is started for a
 * result: on OK the ordered list is returned, and on cancel the grid and counts are refreshed.
 * mItemMap and orderCheckedList are public static, so they outlive an instance and can be reached
 * through the static accessors from other classes.
 */
package io.rongcloud.moment.kit.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calsalia.ecloud.aspect.AppAspect;

import io.rong.imageloader.core.ImageLoader;
import io.rongcloud.moment.R;
import io.rongcloud.moment.kit.adapter.ShowAlbumsAdapter;
import io.rongcloud.moment.kit.adapter.ShowAlbumsAdapter.AlbumDetail;
import io.rongcloud.moment.kit.adapter.ShowImageAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class SelectPicturesActivity extends BaseActivity implements View.OnClickListener,
        ShowImageAdapter.OnItemCheckChangedListener, ShowImageAdapter.OnItemClickListener, ShowAlbumsAdapter.OnItemClickListener {

    private static final String TAG = "SelectPicturesActivity";
    /**
     * Key in mItemMap for the list of every scanned image; it is also the album tag that is shown
     * with the localized "all" label.
     */
    public static final String ALL_IMAGES_HASH_KEY = "all_images";

    private static JoinPoint.StaticPart onCreateJoinPoint;
    private static JoinPoint.StaticPart onDestroyJoinPoint;

    /**
     * Request code shared by both ways of opening the preview screen, so onActivityResult handles
     * them the same way.
     */
    private static final int REQUEST_CODE_PREVIEW_PIC = 100;

    private RecyclerView mRecyclerView;
    private GridLayoutManager mGridLayoutManager;
    private ShowImageAdapter mImageAdapter;
    /**
     * Maps a folder name to the images in it, plus ALL_IMAGES_HASH_KEY to every image. Because it
     * is static, it is cleared in initAdapter and in onDestroy.
     */
    public static Map<String, List<ShowImageAdapter.ImageModule>> mItemMap = new HashMap<>();
    private ArrayList<AlbumDetail> mAlbumDetails = new ArrayList<AlbumDetail>();
    private TextView mSelectAlbums;
    private TextView mOptionButton;
    private TextView mActionBarTitle;
    private TextView tvPreview;
    private View mBottomBar;
    private View mBack;

    private PopupWindow mPopWindow;
    private ShowAlbumsAdapter mAlbumAdapter;

    private int maxCount;

    /**
     * Every valid image in query order; the grid starts on this list, and it is stored in mItemMap
     * under ALL_IMAGES_HASH_KEY.
     */
    private List<ShowImageAdapter.ImageModule> mImageAll = new ArrayList<ShowImageAdapter.ImageModule>();
    /**
     * Folder names in the order they are first seen during the scan.
     */
    private List<String> mCatalogList = new ArrayList<String>();

    /**
     * Checked URIs in the order they were checked, with no duplicates; this order is what
     * handleResult returns.
     */
    public static ArrayList<String> orderCheckedList = new ArrayList<String>();

    /**
     * mItemMap key of the list the grid is showing, passed to the preview screen with the clicked
     * position.
     */
    private String mCurrentAlbumKey = ALL_IMAGES_HASH_KEY;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("SelectPicturesActivity.java", SelectPicturesActivity.class);

        onCreateJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onCreate",
                        "io.rongcloud.moment.kit.activity.SelectPicturesActivity",
                        "android.os.Bundle", "savedInstanceState", "", "void"), 66);

        onDestroyJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("4", "onDestroy",
                        "io.rongcloud.moment.kit.activity.SelectPicturesActivity",
                        "", "", "", "void"), 224);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The aspect hook runs before super.onCreate, as in the other lifecycle method below.
        JoinPoint joinPoint = Factory.makeJP(onCreateJoinPoint, this, this, savedInstanceState);
        AppAspect.aspectOf().onActivityOnCreateBefore(joinPoint);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.rcm_activity_select_pictures);

        mRecyclerView = (RecyclerView) findViewById(R.id.recycle_view);
        mSelectAlbums = (TextView) findViewById(R.id.select_albums);

        mActionBarTitle = (TextView) findViewById(R.id.title);
        mOptionButton = (TextView) findViewById(R.id.text_view_action);

        mBottomBar = findViewById(R.id.bottom_bar);
        mBottomBar.setOnClickListener(this);

        mBack = findViewById(R.id.back);

        tvPreview = (TextView) findViewById(R.id.preview);
        tvPreview.setTextColor(getResources().getColorStateList(R.color.rcm_select_color_preview));
        // The preview label starts disabled and shows the zero-count text until updatePreviewCount
        // sees a checked image.
        tvPreview.setText(getResources().getString(R.string.rc_picture_preview_zero));
        tvPreview.setEnabled(false);
        tvPreview.setOnClickListener(this);

        mActionBarTitle.setText(R.string.rc_picture);
        mOptionButton.setText(R.string.rc_complete);
        mOptionButton.setVisibility(View.VISIBLE);
        mOptionButton.setOnClickListener(this);

        mSelectAlbums.setOnClickListener(this);
        mBack.setOnClickListener(this);

        initPopWindow();
        initAdapter();
    }

    /**
     * 初始化 PopWindow
     */
    private void initPopWindow() {
        // 相册列表的 PopWindow
        mPopWindow = new PopupWindow();
        // 让窗体获取焦点
        mPopWindow.setFocusable(true);
        // 点其他地方进行关闭
        mPopWindow.setOutsideTouchable(true);
    }

    /**
     * 初始化 Adapter
     */
    private void initAdapter() {
        // 清理之前选中的所有图片
        mItemMap.clear();
        // Both static containers may still hold a previous instance's data; the map has to be
        // empty here, or updatePictureItems returns at once without scanning.
        orderCheckedList.clear();

        // 初始化 GridLayoutManager
        mGridLayoutManager = new GridLayoutManager(this, 3);
        // 初始化 RecycleView 和 GridLayoutManager
        mRecyclerView.setLayoutManager(mGridLayoutManager);
        // 关闭 item 变化动画，选中时无动画
        ((SimpleItemAnimator) mRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        // 初始化图片 Adapter
        mImageAdapter = new ShowImageAdapter(mImageAll, this, mRecyclerView);
        // Selection limit, 9 when the extra is missing; it goes to the adapter and into the
        // "complete" label.
        maxCount = getIntent().getIntExtra("max_checked_size", 9);
        mImageAdapter.setMaxCheckedSize(maxCount);
        mRecyclerView.setAdapter(mImageAdapter);
        mImageAdapter.setOnItemCheckedListener(this);
        mImageAdapter.setOnItemClickListener(this);
        mImageAdapter.setSelectMode(true);

        // The album adapter holds mAlbumDetails, which stays empty until updatePictureItems fills
        // that same list.
        mAlbumAdapter = new ShowAlbumsAdapter(this, mAlbumDetails, this);

        // Runs after the grid adapter is attached, so the notifyDataSetChanged at the end of the
        // scan redraws the grid.
        updatePictureItems();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back) {
            setResult(RESULT_CANCELED);
            // Back reports RESULT_CANCELED with no data, whatever is checked.
            finish();

        } else if(v.getId() == R.id.text_view_action) { // 也就是完成操作
            // "Complete" returns orderCheckedList through handleResult.
            selectOrderDone();

        } else if(v.getId() == R.id.select_albums) {  // 点击选择相册按钮，显示或隐藏相册列表窗体
            if (mPopWindow.isShowing()){
                mPopWindow.dismiss();
            }else{
                popupAlbumsWindow(mBottomBar);
            }
        } else if(v.getId() == R.id.preview) {  // 点击预览按钮的操作
            Intent intent = new Intent(this, ImagePreviewActivity.class);
            // Only a preview flag is sent, with no position or album key, unlike a tap on a grid
            // item.
            intent.putExtra("is_only_preview", true);
            startActivityForResult(intent, REQUEST_CODE_PREVIEW_PIC);

        } else if(v.getId() == R.id.bottom_bar) {

        }
    }

    /**
     * 弹出相册列表
     */
    private void popupAlbumsWindow(View view) {
        // The content view is inflated again each time the popup opens, while the popup and the
        // album adapter are reused.
        View contentView = getLayoutInflater().inflate(R.layout.rcm_moment_picture_pop_albums_list, null);
        RecyclerView recyclerView = (RecyclerView) contentView.findViewById(R.id.album_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(mAlbumAdapter);

        // window 根布局
        View viewRoot = getWindow().getDecorView();
        int rootWidth = viewRoot.getWidth();
        int rootHeight = viewRoot.getHeight();

        // 将弹窗大小设置为根布局的 0.8 倍数
        int popHeight = (int) (0.8f * rootHeight);
        // Width is the full window width and height is 80 percent of it; for example, a 2000 px
        // tall window gives 1600 px.
        contentView.setLayoutParams(new ViewGroup.LayoutParams(rootWidth, popHeight));

        mPopWindow.setContentView(contentView);
        mPopWindow.setWidth(rootWidth);
        mPopWindow.setHeight(popHeight);
        // 底部导航 bar 高度
        int bottomBarHeight = view.getHeight();

        // With Gravity.TOP, the y offset puts the popup's bottom edge on the top of the bar. For
        // example, root 2000, popup 1600 and bar 100 give y = 300, so the popup spans 300 to 1900.
        mPopWindow.showAtLocation(viewRoot, Gravity.TOP, 0, rootHeight - popHeight - bottomBarHeight);
    }

    /**
     * 获取所有的图片列表
     */
    private void updatePictureItems() {
        // Returns early if the map already holds data; initAdapter clears it just before calling
        // this.
        if(mItemMap.size() != 0) {
            return;
        }

        // 扫描图片
        String[] projections = {
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_ADDED,
                MediaStore.Images.Media._ID};
        // The projection order fixes the column indices: 0 is the file path and 2 is the row id.
        // Rows are sorted by date taken, newest first.
        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projections, null, null, "datetaken DESC");
        if (cursor != null) {

            if (cursor.moveToFirst()) {
                do {
                    // 获取图片 path
                    String path = cursor.getString(0);
                    if (path == null) {
                        // A continue inside do-while still reaches the moveToNext condition, so
                        // skipped rows do not stall the loop.
                        continue;
                    }

                    File imgFile = new File(path);

                    int id = cursor.getInt(2);
                    // The returned value is a content URI built from the row id, not the file
                    // path; for example, id 42 becomes EXTERNAL_CONTENT_URI followed by "/42".
                    Uri imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id + "");

                    ShowImageAdapter.ImageModule module = new ShowImageAdapter.ImageModule(imageUri.toString());
                    // Missing or zero-length files are dropped before they are added to any list.
                    if(!imgFile.exists() || imgFile.length() == 0) {     // 去除无效图片
                        continue;
                    }

                    mImageAll.add(module);
                    // The last path segment before the file is the folder key. For
                    // "/sdcard/DCIM/Camera/a.jpg" the key is "Camera", and for "/a.jpg" nCut is 0,
                    // so the key is "/". A path with no slash is kept in all images but joins no
                    // folder.
                    int nCut = path.lastIndexOf("/");
                    if (nCut != -1) {
                        String parent = null;
                        if (nCut == 0) {      // 如果此目录在根目录下
                            parent = "/";
                        } else {
                            parent = path.substring(path.lastIndexOf("/", nCut - 1) + 1, nCut);
                        }
                        // Only the last folder name is the key, so folders with the same name
                        // under different paths share one album.
                        if (mItemMap.containsKey(parent)) {
                            mItemMap.get(parent).add(module);
                        } else {
                            List<ShowImageAdapter.ImageModule> tempList = new ArrayList<ShowImageAdapter.ImageModule>();
                            tempList.add(module);
                            mItemMap.put(parent, tempList);

                            // Recorded only the first time a folder is seen.
                            mCatalogList.add(parent);
                        }
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // The literal equals ALL_IMAGES_HASH_KEY. It is stored even when nothing was found, so
        // getCheckedModules always finds a list.
        mItemMap.put("all_images", mImageAll);
        mImageAdapter.notifyDataSetChanged();

        // With no images the album list stays empty; this also avoids get(0) on an empty list,
        // because every folder list holds at least one image.
        if (mImageAll.size() == 0) {
            return;
        }

        AlbumDetail allAlbum = null;
        // HashMap iteration order is unspecified, so folder albums come in no fixed order; the
        // all-images entry is held back and inserted at index 0.
        for (Map.Entry<String, List<ShowImageAdapter.ImageModule>> entry : mItemMap.entrySet()) {
            if (ALL_IMAGES_HASH_KEY.equals(entry.getKey())) {
                allAlbum = new AlbumDetail(entry.getKey(), String.valueOf(entry.getValue().size()),
                        entry.getValue().get(0).uri, true);
            } else {
                mAlbumDetails.add(new AlbumDetail(entry.getKey(), String.valueOf(entry.getValue().size()),
                        entry.getValue().get(0).uri, false));
            }
        }
        if (allAlbum != null) {
            mAlbumDetails.add(0, allAlbum);
        }
    }

    @Override
    protected void onDestroy() {
        JoinPoint joinPoint = Factory.makeJP(onDestroyJoinPoint, this, this);
        AppAspect.aspectOf().onActivityOnDestroyBefore(joinPoint);

        super.onDestroy();
        // Empties the static map so it does not keep this scan's modules after the activity is
        // gone.
        mItemMap.clear();
        ImageLoader.getInstance().clearMemoryCache();
    }


    @Override
    public void OnItemCheckChanged(View view, int position, boolean isChecked, int checkedSize, ShowImageAdapter.ImageModule model) {
        // The adapter supplies the count; then the ordered list is updated from the module's new
        // isChecked flag.
        updatePreviewCount(checkedSize);
        updateCheckListOrder(model);
    }

    /**
     * 更新选中列表（orderCheckedList）的顺序
     */
    public static void updateCheckListOrder(ShowImageAdapter.ImageModule model) {
        // The contains check keeps one entry per URI, and remove(Object) matches the URI by String
        // equality.
        if(model.isChecked) {
            if(!orderCheckedList.contains(model.uri)) {
                orderCheckedList.add(model.uri);
            }

        } else {
            if(orderCheckedList.contains(model.uri)) {
                orderCheckedList.remove(model.uri);
            }
        }
    }

    private void updatePreviewCount(int checkedSize) {
        // rc_complete_format takes the checked count and the limit, for example 3 and 9, while
        // rc_picture_preview takes only the count.
        String strComplete = getResources().getString(R.string.rc_complete_format);
        String strPreview = getResources().getString(R.string.rc_picture_preview);
        String strPreviewZero = getResources().getString(R.string.rc_picture_preview_zero);

        // A count of zero disables both the complete button and the preview label and restores
        // their plain texts.
        if(checkedSize > 0) {
            mOptionButton.setEnabled(true);
            mOptionButton.setText(String.format(strComplete, checkedSize, maxCount));
            mOptionButton.setTextColor(getResources().getColor(R.color.rcm_picsel_toolbar_send_text_normal));

            tvPreview.setEnabled(true);
            tvPreview.setText(String.format(strPreview, checkedSize));
        } else {
            mOptionButton.setEnabled(false);
            mOptionButton.setText(getResources().getString(R.string.rc_complete));
            mOptionButton.setTextColor(getResources().getColor(R.color.rcm_picsel_toolbar_send_text_disable));

            tvPreview.setEnabled(false);
            tvPreview.setText(strPreviewZero);
        }
    }

    /**
     * 照片列表点击事件，查看大图
     */
    @Override
    public void onItemClick(View view, int position, ShowImageAdapter.ImageModule model) {
        Intent intent = new Intent(this, ImagePreviewActivity.class);
        // The position is an index into the album currently shown, so the album key is sent with
        // it.
        intent.putExtra("current_index", position);
        intent.putExtra("max_checked_size", maxCount);
        intent.putExtra("current_album_key", mCurrentAlbumKey);
        startActivityForResult(intent, REQUEST_CODE_PREVIEW_PIC);
    }

    /**
     * 相册列表点击事件，加载不同的相册
     */
    @Override
    public void onItemClick(View view, String tag) {
        // The tag is an mItemMap key, and the grid is switched to that album's list.
        mCurrentAlbumKey = tag;
        mImageAdapter.setModuleListData(mItemMap.get(mCurrentAlbumKey));
        mImageAdapter.notifyDataSetChanged();
        mPopWindow.dismiss();

        String albumName = tag;
        if(tag.equals(ALL_IMAGES_HASH_KEY)) {
            albumName = getResources().getString(R.string.rc_picture_all);
        }
        mSelectAlbums.setText(albumName);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // OK from the preview finishes this screen with the current check order.
        if (resultCode == RESULT_OK) {
            if(requestCode == REQUEST_CODE_PREVIEW_PIC) {
                selectOrderDone();
            }

        } else if (resultCode == RESULT_CANCELED) {
            if(requestCode == REQUEST_CODE_PREVIEW_PIC) {
                // 更新 checkbox 的选中状态、选中数量、底部 bar 的状态
                mImageAdapter.notifyDataSetChanged();
                // The preview may have toggled checks on the shared modules, so the count is
                // recomputed from their isChecked flags.
                updatePreviewCount(getCheckedCount());
            }
        }
    }

    public static int getCheckedCount() {
        // Counts isChecked flags across all images rather than the size of orderCheckedList.
        return getCheckedModules().size();
    }

    public static List<ShowImageAdapter.ImageModule> getCheckedModules() {
        List<ShowImageAdapter.ImageModule> checked = new ArrayList<>();
        // This depends on the all-images entry, which updatePictureItems stores on every scan.
        List<ShowImageAdapter.ImageModule> all = mItemMap.get(ALL_IMAGES_HASH_KEY);
        for(ShowImageAdapter.ImageModule module:all) {
            if(module.isChecked) {
                checked.add(module);
            }
        }

        return checked;
    }

    private void selectOrderDone() {
        // The returned list is in check order, not grid order.
        handleResult(orderCheckedList);
    }

    private void handleResult(ArrayList<String> list) {
        // An empty selection is reported as a cancel with no intent; otherwise the URIs go back
        // under "key_select_images".
        if(list.size() == 0) {
            setResult(RESULT_CANCELED);
            finish();
        } else {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("key_select_images", list);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
