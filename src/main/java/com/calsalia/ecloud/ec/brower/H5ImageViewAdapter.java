/*
 * Shows a list of image sources as full-screen ViewPager pages, each with a save button.
 * instantiateItem treats an entry as a URL when CommonUtils.checkUrl accepts it and fetches it
 * through a lazily created Volley queue; otherwise it decodes the entry as a local file,
 * downsampled and capped at 2048 pixels per side. Either way the bitmap goes through getWaterMark
 * before display, and only a non-null result gets a click listener that saves it to the system
 * gallery on a background task. One caller-supplied ProgressBar is shared by all pages and shows
 * while a network fetch is pending, and tapping any image finishes the host activity.
 */
package com.calsalia.ecloud.ec.brower;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.calsalia.basiclib.utils.StringUtils;
import com.calsalia.basiclib.utils.time.TimeUtils;
import com.calsalia.ecloud.ECloudApp;
import com.calsalia.ecloud.R;
import com.calsalia.ecloud.model.LoginInfo;
import com.calsalia.ecloud.utils.CommonUtils;
import com.calsalia.ecloud.utils.FileHelper;
import com.calsalia.modulebase.widgets.TouchImageView;
import com.calsalia.modulebase.widgets.WaterMarkBitmap;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * @desc 全屏图片浏览适配器
 */
class H5ImageViewAdapter extends PagerAdapter {

    private final Context mContext;
    private List<String> mPaths;
    private final LayoutInflater inflater;
    /**
     * Owned by the caller and shared by every page: each network request shows it, and either
     * Volley callback hides it again.
     */
    private final ProgressBar progressBar;
    /**
     * Replaced by each save; onPostExecute dismisses whichever dialog it holds at that moment.
     */
    private ProgressDialog progressDialog;
    /**
     * Only the exact value "y" turns the watermark on in getWaterMark; any other value, including
     * null, leaves images unchanged.
     */
    private final String waterMark;
    /**
     * Created on the first network image and reused for every later request.
     */
    private RequestQueue mQueue;


    /**
     * @desc 点击监听
     */
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        // Casts the tapped view's context to Activity, so the pages must live in an Activity; a
        // tap on any image closes the whole viewer.
        @Override
        public void onClick(View v) {
            ((Activity) v.getContext()).finish();
        }
    };

    public H5ImageViewAdapter(Context context, List<String> paths, ProgressBar progressBar, String waterMark) {
        this.mContext = context;
        this.mPaths = paths;
        this.progressBar = progressBar;
        this.waterMark = waterMark;
        inflater = LayoutInflater.from(context);
    }
    
    /**
     * Swaps the backing list, and getCount and instantiateItem read the new list from then on;
     * nothing here tells the pager that the data changed.
     */
    public void change(List<String> paths){
    	this.mPaths = paths;
    }

    @Override
    public int getCount() {
        return mPaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page itself as the key object, so a plain identity
        // check matches a page to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.item_pager_image, container, false);
        TouchImageView imageView = (TouchImageView) imageLayout
                .findViewById(R.id.image);
        ImageView downloadimage = (ImageView) imageLayout
                .findViewById(R.id.downloadimage);
        imageView.setOnClickListener(mOnClickListener);
        ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
        // The per-page spinner stays hidden, because loading is shown on the shared progressBar
        // instead.
        spinner.setVisibility(View.GONE);
        downloadimage.setVisibility(View.VISIBLE);

        try {
            if (CommonUtils.checkUrl(mPaths.get(position))) {
                String title = "";
                if (mPaths.get(position).lastIndexOf("/") != -1) {
                    title = mPaths.get(position).substring(mPaths.get(position).lastIndexOf("/") + 1);
                }
                getHttpImg(mPaths.get(position), imageView, title, downloadimage);
            } else {
                // Local entry: decodeImage downsamples the file, and the file name becomes the
                // save title.
                Bitmap bitmap = decodeImage(mPaths.get(position));
                String title = new File(mPaths.get(position)).getName();
                Bitmap mbitmap = getWaterMark(mContext,bitmap);
                imageView.setImageBitmap(mbitmap);
                // A failed decode leaves the save button without a listener, so tapping it does
                // nothing.
                if(mbitmap != null){
                    if (!StringUtils.isNull(title)) {
                        downloadimage.setOnClickListener(new ImageLoadListener(mbitmap, title));
                    }
                }
            }

        } catch (Exception e) {
            // Any failure while loading still lets the page be added below, just without an image
            // or a save action.
            e.printStackTrace();
        }

        ((ViewPager) container).addView(imageLayout, 0);
        return imageLayout;
    }

    /**
     * Decodes the Base64 text from getTxtString into a bitmap. When the file cannot be read,
     * getTxtString returns null, the decode throws, and the catch makes this method return null.
     */
    public Bitmap stringtoBitmap() {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            bitmapArray = Base64.decode(getTxtString(), Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            Log.i("ln", "转换失败");
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * 读取内存文件返回字符
     */
    private String getTxtString() {
        // Lines are joined with no separator, so a single Base64 payload that is split over
        // several lines comes back as one string.
        StringBuffer bfFile = new StringBuffer();
        String fileName = FileHelper.ecloud_root
                + "base.txt";
        File file = new File(fileName);
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            String tempString = null;
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {//未实现文本换行
                bfFile.append(tempString);
            }
            reader.close();
            return bfFile.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    private Bitmap compressImage(Bitmap bitmap){

        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        // The first pass runs at quality 100, and the loop's first pass runs at 100 again before
        // dropping to 90, 80 and so on. The check uses integer KB, e.g. 150 KB at 100, then 95 KB
        // at 90, stops after the pass at quality 90.
        int options = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        while (baos.toByteArray().length / 1024 > 100) { //循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset();//重置baos即清空baos
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }

        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        // Decoding the JPEG bytes back yields a bitmap that carries the quality loss.
        Bitmap newBitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片

        try {
            baos.close();
            isBm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return newBitmap;
    }

    /**
     * Two-step shrink: first sample the image down toward a 480x800 box, then hand it to
     * compressImage for the size-bounded quality loop.
     */
    private Bitmap comp(Bitmap image) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        if (baos.toByteArray().length / 1024 > 1024) {//判断如果图片大于1M,进行压缩避免在生成图片（BitmapFactory.decodeStream）时溢出
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, 50, baos);//这里压缩50%，把压缩后的数据存放到baos中
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        Bitmap bitmap = null;
        // This bounds-only decode fills outWidth and outHeight without allocating any pixels.
        BitmapFactory.decodeStream(isBm, null, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 800f;//这里设置高度为800f
        float ww = 480f;//这里设置宽度为480f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        // Example: 1920x1080 is wider than tall and over 480, so be = (int)(1920/480) = 4; a
        // square image matches neither branch and stays at 1.
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0) be = 1;
        newOpts.inSampleSize = be;//设置缩放比例
        //重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
        try {
            baos.close();
            isBm.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return compressImage(bitmap);//压缩好比例大小后再进行质量压缩
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }


    /**
     * @param path 原始图片路径
     * @desc 对原始图片进行压缩
     */
    private Bitmap decodeImage(String path) {
        // Decodes the file through its descriptor, sampling at half size for files of 512000 bytes
        // or more, then scales it so neither side exceeds 2048. If the file cannot be opened or
        // decoded, res stays null and null is returned.
        Bitmap res = null;
        File file = new File(path);
        long size = file.length();
        FileInputStream fFileInputStream = null;
        try {
            fFileInputStream = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inDither = false;
        opt.inPurgeable = true;                /////设置使位图能够清除和重新使用的位图，可以加大阈值
        opt.inInputShareable = true;            //设置解码器如果无法直接共享存储，则进行深复制，深copy后就不会干扰x原位图
        // Gives the decoder a 32 KB scratch buffer.
        opt.inTempStorage = new byte[32 * 1024];
        // 设置图片为缩小到的原来的1/2
        opt.inSampleSize = size >= 512000 ? 2 : 1;
        try {
            if (fFileInputStream != null)
                res = BitmapFactory.decodeFileDescriptor(fFileInputStream.getFD(), null, opt);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fFileInputStream != null)
                    fFileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (res != null) {
            int width = res.getWidth();
            int height = res.getHeight();
            float ratio = 1.0f * width / height;

            // Width drops in steps of 10 and height follows the aspect ratio, e.g. 2050x1000
            // (ratio 2.05) becomes 2040x995 after one step.
            while (width > 2048) {
                width -= 10;
                height = (int) (1.0f * width / ratio);
            }
            // Height then drops in steps of 100, e.g. 1000x2100 becomes 952x2000, so a tall image
            // can end up as much as 99 pixels under the cap.
            while (height > 2048) {
                height -= 100;
                width = (int) (1.0f * height * ratio);
            }
            return Bitmap.createScaledBitmap(res, width, height, true);
        }
        return res;
    }

    /**
     * @param url       地址
     * @param imageView 展示图片
     * @desc 获取网络图片
     */
    private void getHttpImg(String url, final ImageView imageView, final String savefileName, final ImageView downloadImage) {
        // The bar is shown before the request is queued, and Volley runs both callbacks on the
        // main thread, where they hide it.
        progressBar.setVisibility(View.VISIBLE);
        // A maxWidth and maxHeight of 0 let Volley keep the full decoded size, and RGB_565 uses
        // two bytes per pixel.
        ImageRequest request = new ImageRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        progressBar.setVisibility(View.GONE);

                        Bitmap mWaterMark = getWaterMark(mContext, bitmap);
                        imageView.setImageBitmap(mWaterMark);
                        if (mWaterMark != null && !StringUtils.isNull(savefileName)) {
                            downloadImage.setOnClickListener(new ImageLoadListener(mWaterMark, savefileName));
                        }
                    }
                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                // On failure the page shows a placeholder, and the save button gets no listener.
                imageView.setImageResource(R.drawable.default_image_icon);
            }
        });

        //获取RequestQueue
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(mContext);
        }
        //添加到RequestQueue里面执行
        mQueue.add(request);
    }

    /**
     * Holds the watermarked bitmap and the title of one page, so that the save button saves
     * exactly what the page shows.
     */
    class ImageLoadListener implements View.OnClickListener {

        private final Bitmap mBitmap;
        private final String saveTitle;

        ImageLoadListener(Bitmap bitmap, String title) {
            mBitmap = bitmap;
            saveTitle = title;
        }

        @Override
        public void onClick(View v) {
            saveImage(mBitmap, saveTitle);
        }
    }

    /**
     * Returns with a toast when no SD card is mounted or getSDFreeSize is under 2; otherwise it
     * shows a blocking dialog and inserts the bitmap into MediaStore off the main thread.
     */
    private void saveImage(final Bitmap mBitmap, final String saveTitle) {
        //判断SD卡存在不存在
        if (!FileHelper.isSDCardMounted()) {
            Toast.makeText(mContext, R.string.no_insert_sdcard, Toast.LENGTH_SHORT).show();
            return;
        }

        //判断空间
        if (FileHelper.getSDFreeSize() < 2) {
            Toast.makeText(mContext, R.string.no_enough_space, Toast.LENGTH_SHORT).show();
            return;
        }

        // The final false makes the dialog non-cancelable, so it stays up until onPostExecute
        // dismisses it.
        progressDialog = ProgressDialog.show(mContext, null, mContext.getString(R.string.saving_photos), false, false);

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {

                //将图片保存到系统相册中
                String saveUrl = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), mBitmap, saveTitle, "");

                //插入图片到相册
                if (!StringUtils.isNull(saveUrl)) {
                    // The scan broadcast carries the content URI that insertImage returned.
                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                    intent.setData(Uri.parse(saveUrl));
                    mContext.sendBroadcast(intent);
                }
                // A null result from insertImage reaches onPostExecute and selects the failure
                // toast.
                return saveUrl;
            }

            @Override
            protected void onPostExecute(String saveUrl) {
                super.onPostExecute(saveUrl);
                // onPostExecute runs on the UI thread, which is why the dialog and the toasts are
                // handled here and not in doInBackground.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                if (!TextUtils.isEmpty(saveUrl)) {
                    Toast.makeText(mContext, R.string.saved_photos, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext, R.string.saved_photos_fail, Toast.LENGTH_SHORT).show();
                }
            }
        }.execute();
    }

    /**
     * Builds the text from the user code, the current time and a resource string, separated by
     * spaces, and passes it with -45 to WaterMarkBitmap. Returns source unchanged when the flag is
     * off, nobody is logged in, or the watermark comes back null.
     */
    private Bitmap getWaterMark(Context context, Bitmap source) {
        Bitmap resultMap = null;
        if ("y".equals(waterMark)) {
            LoginInfo loginInfo = ECloudApp.i().getLoginInfo();
            if (loginInfo != null) {
                StringBuilder sb = new StringBuilder();
                sb.append(StringUtils.repNull(loginInfo.getUsercode()))
                        .append(" ")
                        .append(TimeUtils.date2String24(new Date()))
                        .append(" ")
                        .append(context.getResources().getString(R.string.watermark_info));
                WaterMarkBitmap mWaterMarkBitmap = new WaterMarkBitmap(sb.toString(), -45);
                resultMap = mWaterMarkBitmap.createWatermark(context, source);
            }
            if (resultMap != null) {
                return resultMap;
            }
        }
        return source;
    }

}
