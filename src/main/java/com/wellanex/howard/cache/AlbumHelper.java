/*
 * Reads the phone's images from MediaStore into albums: one query maps image ids to thumbnail
 * paths, another walks every image and groups it by bucket id. The result is built once and reused
 * until refresh is passed; init must store a resolver before the first call.
 */
package com.wellanex.howard.cache;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;

import com.wellanex.howard.bean.ImageBucket;
import com.wellanex.howard.bean.SelpicImageItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 相册助手：从 MediaStore 读取手机中的图片，按相册（bucket）分组
 */
public class AlbumHelper {

    /**
     * One shared instance is created lazily, so every caller sees the same cached albums.
     */
    private static AlbumHelper instance;
    private ContentResolver cr;

    // 图片id -> 缩略图路径
    private HashMap<String, String> thumbnailList = new HashMap<String, String>();
    // 相册id -> 相册
    private HashMap<String, ImageBucket> bucketList = new LinkedHashMap<String, ImageBucket>();
    private boolean hasBuildImagesBucketList = false;

    private AlbumHelper() {
    }

    public static AlbumHelper getHelper() {
        if (instance == null) {
            instance = new AlbumHelper();
        }
        return instance;
    }

    public void init(Context context) {
        cr = context.getContentResolver();
    }

    // 读取缩略图
    private void getThumbnail() {
        thumbnailList.clear();
        Cursor cur = cr.query(Thumbnails.EXTERNAL_CONTENT_URI, new String[]{Thumbnails.IMAGE_ID, Thumbnails.DATA}, null, null, null);
        if (cur == null) {
            return;
        }
        while (cur.moveToNext()) {
            thumbnailList.put(cur.getString(cur.getColumnIndex(Thumbnails.IMAGE_ID)), cur.getString(cur.getColumnIndex(Thumbnails.DATA)));
        }
        cur.close();
    }

    // 读取所有图片并按相册分组
    private void buildImagesBucketList() {
        // Thumbnails are read first because each image below looks up its thumbnail path by its
        // _ID.
        getThumbnail();
        bucketList.clear();
        Cursor cur = cr.query(Media.EXTERNAL_CONTENT_URI,
                new String[]{Media._ID, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME, Media.DATA}, null, null, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                String bucketId = cur.getString(cur.getColumnIndex(Media.BUCKET_ID));
                // LinkedHashMap keeps buckets in the order their first image appears in the
                // cursor.
                ImageBucket bucket = bucketList.get(bucketId);
                if (bucket == null) {
                    bucket = new ImageBucket();
                    bucket.bucketName = cur.getString(cur.getColumnIndex(Media.BUCKET_DISPLAY_NAME));
                    bucket.imageList = new ArrayList<SelpicImageItem>();
                    bucketList.put(bucketId, bucket);
                }
                SelpicImageItem item = new SelpicImageItem();
                item.imagePath = cur.getString(cur.getColumnIndex(Media.DATA));
                // An image without a thumbnail row gets a null thumbnailPath.
                item.thumbnailPath = thumbnailList.get(cur.getString(cur.getColumnIndex(Media._ID)));
                bucket.imageList.add(item);
                bucket.count++;
            }
            cur.close();
        }
        // Set even when the query returned null, so an unavailable provider yields an empty list
        // until refresh is true.
        hasBuildImagesBucketList = true;
    }

    /**
     * 得到相册列表
     *
     * @param refresh 是否重新读取
     */
    public List<ImageBucket> getImagesBucketList(boolean refresh) {
        if (refresh || !hasBuildImagesBucketList) {
            buildImagesBucketList();
        }
        // A new list is returned, but it holds the same ImageBucket objects, so edits to a bucket
        // show in later calls without refresh.
        return new ArrayList<ImageBucket>(bucketList.values());
    }
}
