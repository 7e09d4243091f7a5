/*
 * Loads image bitmaps off the UI thread, either as MediaStore thumbnails by image id or decoded
 * from a file path, stores each in an ImageCache, then sets it on the ImageView in the host view
 * whose tag equals that id or path. Each load runs as its own ImageLoadTask, registered in
 * taskVector so cancel() can stop it. When built with a data list and a GridView, a scroll
 * listener loads only the visible positions: once on the first scroll callback that reports
 * visible items, then whenever scrolling comes to rest. Callers may pass an ImageLoadListener,
 * which hears of success or failure after the view is updated.
 */
package com.calsalia.ecloud.im.multimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.calsalia.ecloud.utils.ImageUtil;

import java.util.List;
import java.util.Vector;

/**
 * 异步下载图片类

 *
 */
class AsyncImageLoader
{
    /**
     * 图片缓存器
     */
    private final ImageCache cache;

    /**
     * 用于存放所有任务
     */
    private final Vector<ImageLoadTask> taskVector = new Vector<ImageLoadTask>();

    /**
     * 上下文对象
     */
    private final Context context;

    /**
     * 外部视图
     */
    private final View view;

    /**
     * Visible window last reported by onScroll; onScrollStateChanged reuses it when scrolling
     * stops.
     */
    private int mFirstVisibleItem;
    private int mVisibleItemCount;
    /**
     * Guards the one-time initial load in onScroll, so the first screen loads without waiting for
     * a scroll to end.
     */
    private boolean isFirstEnterThisActivity = true;
    public static final boolean USE_TOUCHIMAGEVIEW = true;
    /**
     * Chooses whether loadImages reads imageIds or imagePaths; set only by the list constructor.
     */
    private int loadType;
    private List<Long> imageIds;
    private List<String> imagePaths;
    private ImageLoadListener imageLoadListener;

    /**
     * 构造方法
     *
     * @param context   上下文环境
     * @param view      需要刷新图片的Grid视图
     * @param loadType  加载方式
     */
    public AsyncImageLoader(Context context, View view, int loadType)
    {
        this.context = context;
        this.view = view;
        cache = new ImageCache(loadType);
    }

    /**
     * Keeps dataList as ids or paths according to loadType; the unchecked cast means the list must
     * really hold Long or String items, or a ClassCastException surfaces later in loadImages. The
     * scroll listener is attached only when view is a GridView.
     */
    public AsyncImageLoader(Context context, View view, List<?> dataList, int loadType)
    {
        this.context = context;
        this.view = view;
        cache = new ImageCache(loadType);
        this.loadType = loadType;
        if (loadType == ImageCache.LOAD_BY_ID ) {
            this.imageIds = (List<Long> )dataList;
        }else if (loadType == ImageCache.LOAD_BY_PATH){
            this.imagePaths = (List<String>) dataList;
        }

        /**
         *  这个流程，待改进
         */
        if (view instanceof GridView) {
            ((GridView ) view).setOnScrollListener(new ViewScrollerListener());
        }
    }


    public void setImageLoadListener(ImageLoadListener imageLoadListener){
        this.imageLoadListener = imageLoadListener;
    }

    /**
     * 加载图片
     * @param id        图片id
     */
    public void loadImage(long id)
    {
        // No listener here, so the result only reaches the ImageView tagged with this id.
        ImageLoadTask task = new ImageLoadTask(id, null, ImageCache.LOAD_BY_ID);
        task.execute();
    }

    /**
     * Used by loadImages so list-driven loads report to the listener set through
     * setImageLoadListener.
     */
    private void loadImage(long id, ImageLoadListener imageLoadListener){
        ImageLoadTask task = new ImageLoadTask(id, imageLoadListener, ImageCache.LOAD_BY_ID);
        task.execute();
    }



    public void loadImage(String imagePath){
        ImageLoadTask task = new ImageLoadTask(imagePath, null, ImageCache.LOAD_BY_PATH);
        task.execute();
    }

    public void loadImage(String imagePath,ImageLoadListener imageLoadListener){
        ImageLoadTask task = new ImageLoadTask(imagePath, imageLoadListener, ImageCache.LOAD_BY_PATH);
        task.execute();
    }
    /**
     * 加载图片组
     *
     */
    private void loadImages(int start, int size)
    {

        // Loads positions start to start+size-1, e.g. start 4 and size 6 load indices 4 to 9,
        // starting one task per position.
        for(int i = start; i < start + size ; i++)
        {
            if (loadType == ImageCache.LOAD_BY_ID) {
                loadImage(imageIds.get(i), imageLoadListener);
            } else if (loadType == ImageCache.LOAD_BY_PATH) {
                loadImage(imagePaths.get(i), imageLoadListener);
            }
        }
    }

    /**
     * 取消所有任务
     *
     */
    public void cancel()
    {
        // Only tasks that have reached onPreExecute are in the vector; cancel(true) also asks for
        // the running thread to be interrupted.
        for (ImageLoadTask task : taskVector)
        {
            if (!task.isCancelled())
            {
                task.cancel(true);
            }
        }
    }


    /**
     * Called on the UI thread from onPostExecute: onSuccess with the bitmap, or onFail when none
     * was produced.
     */
    public interface ImageLoadListener{
        public void onSuccess(Bitmap bitmap);
        public void onFail();
    }

    /**
     * ListView的滚动监听类
     *
     */
    private class ViewScrollerListener implements android.widget.AbsListView.OnScrollListener
    {
        /**
         * 滚动状态改变的事件：静止状态（SCROLL_STATE_IDLE）时加载当前可见的图片
         */
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
            switch(scrollState)
            {
                case SCROLL_STATE_TOUCH_SCROLL:
                    break;

                case SCROLL_STATE_IDLE:
                    // Loads the window recorded by the latest onScroll once movement stops; touch
                    // scrolling and flinging start nothing, so rows that pass by quickly get no
                    // tasks.
                    loadImages(mFirstVisibleItem , mVisibleItemCount);
                    break;
                case SCROLL_STATE_FLING:

                    break;
                default:
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
        	/**
        	 * 当用户第一次进入页面，如何触发图片加载的动作
        	 */
            mFirstVisibleItem = firstVisibleItem;
            mVisibleItemCount = visibleItemCount;
            
            // The first callback with visible items triggers the initial load, e.g. first 0 and
            // count 12 load positions 0 to 11; later loads wait for SCROLL_STATE_IDLE.
            if (isFirstEnterThisActivity && visibleItemCount > 0) {
            	loadImages(firstVisibleItem, visibleItemCount);
            	isFirstEnterThisActivity = false;
            }
        }
    }

    /**
     * 异步下载图片任务
     *
     */
    private class ImageLoadTask extends AsyncTask<Long, Void, Bitmap>
    {
        /**
         * The id constructor leaves imagePath null and the path constructor leaves imageid 0;
         * loadType says which one is meaningful.
         */
        private long imageid;
        private String imagePath;
        private final int loadType;
        private final ImageLoadListener listener;

        ImageLoadTask(long imageid, ImageLoadListener listener, int loadType){
            this.imageid = imageid;
            this.loadType = loadType;
            this.listener = listener;
        }

        ImageLoadTask(String imagePath, ImageLoadListener listener, int loadType){
            this.imagePath = imagePath;
            this.loadType = loadType;
            this.listener = listener;
        }

        @Override
        protected void onCancelled()
        {
            super.onCancelled();
        }

        @Override
        protected void onPreExecute()
        {
            // Runs on the UI thread before doInBackground, so the task is registered for cancel()
            // before any work starts.
            taskVector.add(this);
        }

        @Override
        protected Bitmap doInBackground(Long... params)
        {
            Bitmap bitmap = null;

            try
            {
            	// Thumbnails are fetched at MINI_KIND size in RGB_565, two bytes per pixel,
            	// without dithering; a non-null result is cached under the id so later
            	// getBitmapFromMemCache(long) calls skip the query.
            	if (loadType == ImageCache.LOAD_BY_ID ) {
            		// 从资源管理器中加载图片索引，再将图片加载放到内存中
            		 BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                     bmOptions.inDither = false;                     //Disable Dithering mode
                     bmOptions.inPreferredConfig = Bitmap.Config.RGB_565;
                     System.out.println("1 image======>>" );
                     bitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), imageid, MediaStore.Images.Thumbnails.MINI_KIND, bmOptions);
                     System.out.println("2 image======>>" );
                     if (bitmap != null) {
                    	 cache.addBitmapToMemoryCache(imageid, bitmap);
                     }
            	} else if( ImageCache.LOAD_BY_PATH == loadType ) {
            		//通过imagePath 显示图片
            		bitmap = ImageUtil.decodeImage(imagePath);
            		// Path loads are cached under the path string, read back through
            		// getBitmapFromMemCache(String).
            		if (bitmap != null) {
                   	 	cache.addBitmapToMemoryCache(imagePath, bitmap);
                   }

            	}
            }
            catch (Exception e) {
            	// Any failure leaves bitmap null, which the listener sees as onFail.
            	e.printStackTrace();
			}

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            ImageView imageView = null;
            ImageView default_pop_img = null;
        	if (loadType == ImageCache.LOAD_BY_ID) {
        		// Lookup uses the tag set by the adapter; if the cell was rebound to another id
        		// meanwhile, no view matches and the bitmap is not shown.
        		imageView = (ImageView) view.findViewWithTag(imageid);
        		// The placeholder's tag is the id with "default" appended, e.g. 42 becomes
        		// "42default".
        		default_pop_img = (ImageView)view.findViewWithTag(imageid + "default");
        	}else  if( ImageCache.LOAD_BY_PATH == loadType ) {
        		imageView = (ImageView) view.findViewWithTag(imagePath);

        	}

            if(imageView != null)
            {
            	// A null result clears the image.
            	imageView.setImageBitmap(result);
            }

            if (default_pop_img != null) {
            	default_pop_img.setVisibility(View.GONE);
            }

            if (listener != null){
                if (result != null) {
                    listener.onSuccess(result);
                }else {
                    listener.onFail();
                }
            }
        }
    }


    /**
     * Cache reads let the adapter show a bitmap at once and skip starting a task.
     */
    public Bitmap getBitmapFromMemCache(long key) {
        return cache.getBitmapFromMemCache(key);
    }

    public Bitmap getBitmapFromMemCache(String key) {
        return cache.getBitmapFromMemCache(key);
    }

    public void clearCache() {
        cache.clearCache();
    }
}
