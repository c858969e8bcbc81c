package com.wellanex.howard.adapter.uitis;

import android.app.Activity;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.howard.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class CommonAdapterTest extends AppTest {

    @Test
    public void aNextPageAddedToTheListShowsAfterNotifyAndSetDatasReplacesIt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> rows = new ArrayList<>(Arrays.asList("第1条", "第2条"));
        CommonAdapter<String> adapter = new CommonAdapter<String>(activity, rows, android.R.layout.simple_list_item_1) {
            @Override
            public void convert(ViewHolder holder, String item) {
                holder.setText(android.R.id.text1, holder.getPosition() + ":" + item);
            }
        };
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        settle();
        assertEquals(2, list.getChildCount());

        rows.addAll(Arrays.asList("第3条", "第4条"));
        adapter.notifyDataSetChanged();
        settle();
        assertEquals(4, list.getChildCount());
        assertEquals("3:第4条", ((TextView) list.getChildAt(3)).getText().toString());

        adapter.setDatas(new ArrayList<>(Arrays.asList("新的第1条")));
        settle();
        assertEquals(1, list.getChildCount());
        assertEquals("0:新的第1条", ((TextView) list.getChildAt(0)).getText().toString());
    }
}
