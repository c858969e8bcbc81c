/*
 * Tests of the income page: the balances and totals, the first page of invite earnings, a
 * pull-down reload, and a refused session. Each test logs in as the same user, starts the activity
 * and settles before checking. row() builds one row through the adapter and reads a single
 * TextView from it.
 */
package com.wellanex.howard.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/** MineIncomeActivity is started by no screen: started directly. */
public class MineIncomeTest extends AppTest {

    private static String row(MineIncomeActivity a, int position, int id) {
        ListView list = (ListView) a.findViewById(R.id.ilistview);
        // A null convertView makes the adapter inflate a new row, so any position can be read
        // whatever is on screen.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTotalsAndTheFirstPageOfInviteEarnings() throws Exception {
        login("13800000001", "123456");
        MineIncomeActivity a = Robolectric.setupActivity(MineIncomeActivity.class);
        settle();
        assertEquals("我的收益", text(a, R.id.center_title_tv));
        // The balance is shown with two decimals while the total is shown as 12.5, so the two
        // fields are formatted differently.
        assertEquals("12.50", text(a, R.id.tv_redpaket_balance));
        assertEquals("12.5", text(a, R.id.tv_redpaket_total));
        assertEquals("50", text(a, R.id.tv_gold_balance));
        assertEquals("40", text(a, R.id.tv_gold_total));
        // The first page holds five invite earnings.
        assertEquals(5, ((ListView) a.findViewById(R.id.ilistview)).getAdapter().getCount());
        assertEquals("2017-05-01 10:00:00", row(a, 0, R.id.tv_date));
        assertEquals("138****0011", row(a, 0, R.id.tv_phone));
        assertEquals("邀请注册奖励", row(a, 0, R.id.tv_operation));
        assertEquals("1.5", row(a, 0, R.id.tv_incomedata));
    }

    @Test
    public void pullingDownReloadsTheFirstPage() throws Exception {
        login("13800000001", "123456");
        MineIncomeActivity a = Robolectric.setupActivity(MineIncomeActivity.class);
        settle();
        // The list is the first child of the refresh layout. After the pull the count is still 5
        // with the same first row, so a reload replaces the first page rather than appending to
        // it.
        pullDown(((ViewGroup) a.findViewById(R.id.autorefresh_layout)).getChildAt(0));
        settle();
        assertEquals(5, ((ListView) a.findViewById(R.id.ilistview)).getAdapter().getCount());
        assertEquals("138****0011", row(a, 0, R.id.tv_phone));
    }

    @Test
    public void refusalIsToasted() throws Exception {
        login("13800000001", "123456");
        // Storing a different token on the server side makes it reject the app's session on the
        // next request.
        api.state().user("userId", "10001").put("token", "loggedInElsewhere");
        Robolectric.setupActivity(MineIncomeActivity.class);
        settle();
        assertEquals("登录已失效，请重新登录", lastToast());
    }
}
