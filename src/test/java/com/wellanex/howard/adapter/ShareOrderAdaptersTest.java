/*
 * Exercises the two share-order adapters on a plain Activity host without their own screens. The
 * first test binds a ShareOrderAdapter row from parsed ShareOrderInfo data, then taps a photo in
 * its grid to check the images screen it starts. The second asks ShareOrderImgsGridAdapter
 * directly for views of a picked photo and of an empty item, and records what the delete listener
 * receives.
 */
package com.wellanex.howard.adapter;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.activity.ShowImageActivity;
import com.wellanex.howard.bean.ShareOrderImgsItem;
import com.wellanex.howard.bean.ShareOrderInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

/** The share-order adapters, hosted as their screens (not in the build yet) host them. */
public class ShareOrderAdaptersTest extends AppTest {

    @Test
    public void tappingAShareOrderPhotoShowsAllItsPhotosFromThatOne() {
        Activity host = Robolectric.setupActivity(Activity.class);
        List<ShareOrderInfo.ReturnInfoBean> orders = JSON.parseObject("{code:100,returnInfo:[{niceName:'小明',showName:'12',"
                + "commodityName:'移动电源',shareDesc:'很好用',sorList:[{id:1,shareImg:'http://img.example/s1.png'},"
                + "{id:2,shareImg:'http://img.example/s2.png'}]}]}", ShareOrderInfo.class).getReturnInfo();
        ShareOrderAdapter adapter = new ShareOrderAdapter(host, orders);
        // No parent view is passed; the test depends on the adapter inflating its row without one.
        RecyclerView.ViewHolder row = adapter.onCreateViewHolder(null, 0);
        adapter.onBindViewHolder(row, 0);
        // The title joins the showName into the period label and appends the commodity name.
        assertEquals("第12期移动电源", ((TextView) row.itemView.findViewById(R.id.tv_show_name)).getText().toString());

        GridView photos = row.itemView.findViewById(R.id.pic_gridview);
        // Tapping position 1 opens ShowImageActivity with every photo URL of the order and the
        // tapped index, so viewing starts from that photo.
        photos.performItemClick(null, 1, 1);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), next.getComponent().getClassName());
        assertArrayEquals(new String[]{"http://img.example/s1.png", "http://img.example/s2.png"}, next.getStringArrayExtra("imageUrls"));
        assertEquals(1, next.getIntExtra("image_position", 0));
    }

    @Test
    public void photoPickerGridOffersAddAndDeletesPickedPhotos() {
        Activity host = Robolectric.setupActivity(Activity.class);
        ShareOrderImgsItem picked = new ShareOrderImgsItem();
        picked.setLocalPic("/sdcard/DCIM/1.jpg");
        picked.setLocalthbPic("/sdcard/DCIM/.thumbnails/1.jpg");
        // An item without a local picture stands for the add button; it is the last item here,
        // after one picked photo.
        List<ShareOrderImgsItem> items = new ArrayList<>(Arrays.asList(picked, new ShareOrderImgsItem()));
        ShareOrderImgsGridAdapter adapter = new ShareOrderImgsGridAdapter(host, items, null, R.layout.share_order_imgs_grid_item);
        List<Object> deleted = new ArrayList<>();
        // Collects the selected_view tag of the delete view it is given, which the adapter sets to
        // the item itself.
        adapter.setDeleteCliclListener(v -> deleted.add(v.getTag(R.id.selected_view)));
        GridView grid = new GridView(host);

        // The empty item shows the add-picture drawable and hides its delete button.
        View add = adapter.getView(1, null, grid);
        assertEquals(R.drawable.cs_forum_publish_post_addpic,
                shadowOf(((ImageView) add.findViewById(R.id.grid_item_img)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, add.findViewById(R.id.grid_item_delete).getVisibility());

        View photo = adapter.getView(0, null, grid);
        assertEquals(View.VISIBLE, photo.findViewById(R.id.grid_item_delete).getVisibility());
        photo.findViewById(R.id.grid_item_delete).performClick();
        // Deleting passes the very item that was picked, not a copy, so the caller can remove it
        // from its list by identity.
        assertSame(picked, deleted.get(0));
    }
}
