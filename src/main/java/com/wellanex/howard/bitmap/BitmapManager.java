/*
 * Loads bitmaps in two ways. Static helpers decode local resources or files with a bounds-only
 * pass, a computed sample size and a fallback default picture. A lazily created singleton drives
 * Glide to fetch URLs either into an ImageView or into a plain callback. Every display and load
 * overload funnels into one of the private doDisplay methods or into displayLanternSlide640, each
 * of which picks a target size, requests a bitmap with the source data cached on disk, and relays
 * Glide's start, failure, ready and clear events to an optional BitmapCallBack. saveImage chains
 * that callback path to saveBitmap, which writes a JPEG, and then to refresh, which registers the
 * file with the media store on a worker thread and reports back through the instance's Handler.
 */
package com.wellanex.howard.bitmap;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.wellanex.howard.R;
import com.wellanex.howard.base.BaseApplication;
import com.wellanex.howard.utils.DensityUtils;
import com.wellanex.howard.utils.OLog;
import com.wellanex.howard.utils.StringUtils;
import com.wellanex.howard.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapManager {

    /**
     * Decodes in two passes. With inJustDecodeBounds set, the first decodeResource call fills only
     * outWidth and outHeight and allocates no pixels, and caculateInSampleSize turns those sizes
     * into a shrink factor for the real decode.
     */
    public static Bitmap getSampleBitmap(Context context,int resourcesId,int needWidth, int needHeight){
        Bitmap bm = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(),resourcesId,options);
        // inJustDecodeBounds has to be switched back to false after this, or the second call would
        // again return no bitmap.
        options.inSampleSize = caculateInSampleSize(context,options, needWidth, needHeight);
        options.inJustDecodeBounds=false;
        // 核心就是这行代码，将图片作为RGB565的模式来解码，能够为图片节省大量的内存
        options.inPreferredConfig=Bitmap.Config.RGB_565;
        //处理内存溢出
        try {
            // At RGB_565 each pixel takes 2 bytes instead of 4, so a 1000 x 800 result needs
            // 1,600,000 bytes instead of 3,200,000. An OutOfMemoryError here is logged and
            // swallowed, leaving bm null so the default picture is used.
            bm = BitmapFactory.decodeResource(context.getResources(),resourcesId,options);
        } catch (OutOfMemoryError e) {
            OLog.e(context.getClass().getSimpleName(),"error:" + e.toString());
        }
        //如果还是为空，说明解码失败
        if(bm == null){
            //解码失败，则加载默认的图片资源
            bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.cs_pub_default_pic,
                    new BitmapFactory.Options());
            // The default picture was decoded with fresh Options, so it is neither sampled nor
            // forced to RGB_565.
            OLog.d(context.getClass().getSimpleName(),"load default bitmap");
        }
        OLog.d(context.getClass().getSimpleName(),"scale-bitmap, size:" + bm.getByteCount());
        return bm;
    }
    /**
     * A null path returns null without reading the disk. With a null bitmapParam the file is
     * decoded at full size with no fallback, so an unreadable file also yields null. A non-null
     * bitmapParam gets the bounds pass, sampling by getDesWidth and getDesHeight, and the
     * default-picture fallback.
     */
    public static Bitmap getSampleBitmap(Context context,String path,BitmapParam bitmapParam){
        Bitmap bm = null;

        if(path!= null){
            if(bitmapParam == null) {
                bm = BitmapFactory.decodeFile(path );
            }else{
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds=true;
                BitmapFactory.decodeFile(path,opts);
                opts.inSampleSize = caculateInSampleSize(context,opts, bitmapParam.getDesWidth(), bitmapParam.getDesHeight());
                opts.inJustDecodeBounds=false;
                // These two flags only take effect on older Android releases, where they let pixel
                // memory be reclaimed and re-decoded from the shared input.
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                bm = BitmapFactory.decodeFile(path,opts);
                //处理内存溢出
                try {
                    bm = BitmapFactory.decodeFile(path,opts);
                } catch (OutOfMemoryError e) {
                    OLog.e(context.getClass().getSimpleName(),"error:" + e.toString());
                }
                //如果还是为空，说明解码失败
                if(bm == null){
                    //解码失败，则加载默认的图片资源
                    bm = BitmapFactory.decodeResource(context.getResources(), R.drawable.cs_pub_default_pic,
                            new BitmapFactory.Options());
                }
                OLog.d(context.getClass().getSimpleName(),"scale-bitmap, size:" + bm.getByteCount());
            }

        }
        return bm;
    }

    /**
     * Returns 1 when the source fits within both targets; otherwise each side's ratio is rounded
     * and the larger one wins. A 4000 x 3000 source with targets 1080 x 1920 gives round(3.70) = 4
     * and round(1.56) = 2, so 4. A 1100 x 900 source gives 1 and 0, so 1, even though its width
     * exceeds the target.
     */
    public static int caculateInSampleSize(Context context,BitmapFactory.Options opts, int needWidth, int needHeight) {

        int scalle = 1;
        int srcWidth = opts.outWidth;
        int srcHeight = opts.outHeight;
        // Whichever side exceeds its target rounds to at least 1, so the result never drops below
        // 1 for positive targets. A target of 0 makes the float division infinite, and Math.round
        // then returns Integer.MAX_VALUE.
        if(srcWidth > needWidth || srcHeight > needHeight){
            //先按照宽度的缩放比例
            scalle = Math.round((srcWidth * 1.0f / needWidth));
            //如果高度还是溢出，那就按照高度的缩放比
            int sh = Math.round(srcHeight * 1.0f / needHeight);
            scalle = Math.max(scalle, sh);
        }
        // The decoder uses the power of two at or below this value, so a result of 3 samples like
        // 2.
        OLog.d(context.getClass().getSimpleName(),"压缩比:" + scalle);
        return scalle;
    }


    /**
     * Created on the first call to get() and never replaced afterwards; mLock guards only that
     * first creation.
     */
    private static BitmapManager mInstance;
    private static final Object mLock = new Object();

    private BitmapManager() {

    }

    /**
     * Checks once without the lock for the common case, then again inside it, so two threads
     * racing on the first call cannot both construct an instance.
     */
    public static BitmapManager get() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new BitmapManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * The public display overloads differ only in which size, drawables and callback they pass on.
     * Zero sizes tell doDisplay to take the size from the view or the screen.
     */
    public void display(ImageView v, String url) {
        doDisplay(v, url, 0, 0, null, null, null);
    }

    public void display(ImageView v, String url, int loadWidth, int loadHeight) {
        doDisplay(v, url, loadWidth, loadHeight, null, null, null);
    }


    public void display(ImageView v, String url, BitmapCallBack call) {
        doDisplay(v, url, 0, 0, null, null, call);
    }

    public void display(ImageView v, String url, int loadWidth, int loadHeight, BitmapCallBack call) {
        doDisplay(v, url, loadWidth, loadHeight, null, null, call);
    }



    //带有预占图
    public void displayWithLoadBitmap(ImageView v, String url, int loadBitmap) {
        // The resource id is resolved to a Drawable before the request starts, so an unknown id
        // throws here rather than inside Glide.
        doDisplay(v, url, 0, 0, v.getResources().getDrawable(loadBitmap), null, null);
    }

    public void display(ImageView imageView, String imgUrl, int loadWidth, int loadHeight, Drawable load,Drawable error, BitmapCallBack callBack) {

        doDisplay(imageView, imgUrl, loadWidth, loadHeight, load,error, callBack);
    }

    public void display640(ImageView v, String url,BitmapCallBack back) {

        displayLanternSlide640(v, url, null, null,back);

    }

    /**
     * No ImageView is involved, so the bitmap reaches the caller only through callBack; with a
     * null callBack it is fetched and dropped.
     */
    public void load( String url,int loadWidth, int loadHeight,  BitmapCallBack callBack) {

        doDisplay(url, loadWidth, loadHeight, callBack);
    }

    /**
     * Returns without any callback when imageView is null or StringUtils.isNullWithTrim rejects
     * url.
     */
    private void doDisplay(final ImageView imageView, final String url, int loadWidth, int loadHeight,
                           final Drawable loadBitmap, final Drawable errorBitmap, final BitmapCallBack callback) {
        if(imageView == null || StringUtils.isNullWithTrim(url)){
            OLog.e("imageView is null or imageUrl is error" + imageView + "&url=" + url);
            return;
        }
        int width = loadWidth;
        int height = loadHeight;

        // If either requested size is not positive, both are replaced: first by the layout params,
        // then any side still not positive by the screen size. For example, loadWidth 300 and
        // loadHeight 0 on a view 200 wide with WRAP_CONTENT height gives width 200 and, since
        // WRAP_CONTENT is -2, the screen height.
        if (loadWidth <= 0 || loadHeight <= 0) {
            if (imageView.getLayoutParams() != null) {
                width = imageView.getLayoutParams().width;
                height = imageView.getLayoutParams().height;
            }
            if (width <= 0) {
                width = DensityUtils.getScreenW(imageView.getContext());
            }
            if (height <= 0) {
                height = DensityUtils.getScreenH(imageView.getContext());
            }

        }
        // The application context keeps the request out of any activity's lifecycle. Placeholder
        // and error both show cs_pub_default_pic, override caps the decoded size, and
        // DiskCacheStrategy.SOURCE caches the downloaded original so the same url at another size
        // reuses it.
        Glide.with(imageView.getContext().getApplicationContext()).load(url).asBitmap()
                .placeholder(R.drawable.cs_pub_default_pic)
                .error(R.drawable.cs_pub_default_pic)
                .override(width, height)



                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new ImageViewTarget<Bitmap>(imageView){


                    // A null bitmap leaves the view unchanged.
                    @Override
                    protected void setResource(Bitmap resource) {
                        if(resource != null)
                            imageView.setImageBitmap(resource);

                    }
                    // super shows the placeholder first. onPreLoad and onDoHttp then fire together
                    // at start, before any data has arrived.
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        if (callback != null) {
                            callback.onPreLoad();
                            callback.onDoHttp();
                        }
                    }

                    // super sets the error drawable, then the callback gets onFailure followed by
                    // onFinish.
                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {

                        super.onLoadFailed(e, errorDrawable);

                        if (callback != null) {
                            callback.onFailure(e);
                            callback.onFinish();
                        }
                    }

                    // super calls setResource, so the bitmap is already on screen when onSuccess
                    // runs.
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        super.onResourceReady(resource, glideAnimation);

                        if (callback != null) {
                            callback.onSuccess(resource);
                            callback.onFinish();
                        }

                    }

                    // Glide clears the target when the view is reused or the request is cancelled.
                    // Only onFinish is sent, so a callback may see onFinish twice, or with neither
                    // onSuccess nor onFailure.
                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        if (callback != null) {
                            callback.onFinish();
                        }
                    }
                });
    }

    /**
     * 处理宣传轮播图的简单方法
     *
     * @param imageView
     * @param url
     * @param callback
     */

    public void displayLanternSlide640(final ImageView imageView, final String url, final Drawable loadBitmap, final Drawable errorBitmap, final BitmapCallBack callback) {

        // imageView must not be null, because its context is read first. The size is always the
        // full screen width and height, whatever the view's layout.
        int width = DensityUtils.getScreenW(imageView.getContext());
        int height = DensityUtils.getScreenH(imageView.getContext());

        // This request binds to the view's own context, so Glide follows that activity's lifecycle
        // when the context is an Activity. No error drawable is set, and the callback order
        // matches doDisplay.
        Glide.with(imageView.getContext()).load(url).asBitmap()
                .placeholder(R.drawable.cs_pub_default_pic)
                .override(width,height)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into(new ImageViewTarget<Bitmap>(imageView) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        if (resource != null)
                            imageView.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                        if (callback != null) {
                            callback.onPreLoad();
                            callback.onDoHttp();
                        }
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {

                        super.onLoadFailed(e, errorDrawable);

                        if (callback != null) {
                            callback.onFailure(e);
                            callback.onFinish();
                        }
                    }

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        super.onResourceReady(resource, glideAnimation);
                        if (callback != null) {
                            callback.onSuccess(resource);
                            callback.onFinish();
                        }

                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        super.onLoadCleared(placeholder);
                        if (callback != null) {
                            callback.onFinish();
                        }

                    }
                });
    }


    /**
     * Built with the singleton, so it belongs to the looper of the thread that first calls get().
     * refresh posts its broadcast and toast through it.
     */
    private Handler handler = new Handler();


    /**
     * Each non-positive size is replaced on its own by the application's screen size, and a
     * positive size is kept: loadWidth 0 with loadHeight 500 gives the screen width by 500.
     */
    private void doDisplay(final String url, int loadWidth, int loadHeight, final BitmapCallBack callback) {
        if(StringUtils.isNullWithTrim(url)){
            OLog.e("imageUrl is error:" + url);
            return;
        }
        int width = loadWidth;
        int height = loadHeight;
        if (loadWidth <= 0 || loadHeight <= 0) {
            if (width <= 0) {
                width = DensityUtils.getScreenW(BaseApplication.getApplication());
            }
            if (height <= 0) {
                height =DensityUtils.getScreenH(BaseApplication.getApplication());
            }

        }
        // A SimpleTarget has no view, and onLoadStarted is not overridden here, so this path never
        // calls onPreLoad or onDoHttp.
        Glide.with(BaseApplication.getApplication()).load(url).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .override(width,height)
                .into(new SimpleTarget<Bitmap>() {

                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {

                        if (callback != null) {
                            callback.onSuccess(resource);
                            // Both onSuccess overloads fire, the one-argument form first, so a
                            // subclass that overrides both handles the same bitmap twice. onFinish
                            // comes last.
                            callback.onSuccess(resource,url);
                            callback.onFinish();
                        }

                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {

                        super.onLoadFailed(e, errorDrawable);

                        if (callback != null) {
                            callback.onFailure(e);
                            callback.onFinish();
                        }
                    }


                });

    }

    /**
     * Loads url at screen size through load and writes the result to path on success. The try only
     * covers starting the request, because the saving happens later inside onSuccess.
     */
    public void saveImage(final Context context,String url, final String path){
        try {
            load(url, 0, 0, new BitmapCallBack() {
                @Override
                public void onFailure(Exception exception) {
                    super.onFailure(exception);
                }
                @Override
                public void onSuccess(Bitmap bitmap) {
                    super.onSuccess(bitmap);
                    // Only the one-argument onSuccess is overridden, so the save runs once even
                    // though load also calls the two-argument form.
                    saveBitmap(context,path,bitmap);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (Exception e) {
            OLog.e("save bitmap is error!" );
        }
    }

    /**
     * Creates missing parent directories and then the file, returning silently if creating the
     * file throws. An existing file is overwritten because FileOutputStream truncates it.
     */
    private void saveBitmap(Context ctx,String path,Bitmap bm) {

        File f = new File(path);

        File file = f.getParentFile();
        if(file != null){
            file.mkdirs();
        }
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                return;
            }
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);

            // JPEG at quality 100, so any alpha channel is dropped. refresh is reached only when
            // opening and flushing throw nothing.
            bm.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
            fOut.flush();

            refresh(ctx,path);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fOut != null) {
                try {
                    fOut.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 刷新相册
     * @param context
     * @param path
     */
    public void refresh(final Context context,final  String path){
        // Runs insertImage on a new thread so the media store copy stays off the calling thread,
        // then posts the outcome through handler.
        new Thread(){
            @Override
            public void run() {
                boolean tissuccess = false;

                // The name keeps its leading slash: /sdcard/pics/a.jpg gives /a.jpg. A path with
                // no slash makes substring(-1) throw, ending the thread before any toast is shown.
                String name = path.substring(path.lastIndexOf('/'));
                try {
                    MediaStore.Images.Media.insertImage(context.getContentResolver(), path, name, null);
                    tissuccess = true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }catch (OutOfMemoryError error) {
                    System.gc();
                    OLog.e("test",  "save img error"+">>OutOfMemoryError");
                }

                // Copied into a final local because the anonymous Runnable can capture only final
                // or effectively final variables, and tissuccess is reassigned.
                final boolean issuccess = tissuccess;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path)));
                        if(issuccess){
                            ToastUtil.showToast(context, "保存成功!");
                        }else{
                            ToastUtil.showToast(context, "保存失败!");
                        }
                    }
                });

            }
        }.start();
    }

}
