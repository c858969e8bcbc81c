/*
 * Exercises address management against the server's address list. The list marks the default
 * address with a tick drawable, and rows can be made default, deleted, chosen for an order or
 * opened for editing. The add screen validates each field before saving. Helpers build rows
 * straight from the adapter, read the tick's resource id, fill the form and drive the area picker
 * dialog. After a save the manage screen receives RESULT_OK for the stored start intent and is
 * settled before its rows are checked.
 */
package com.wellanex.howard.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.wellanex.howard.AppTest;
import com.wellanex.howard.R;
import com.wellanex.howard.bean.AddressInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** AddressManageActivity is opened as PersonInfo's shop_address_layout opens it (a plain Intent), or with isBuy for an order. */
public class AddressTest extends AppTest {

    private AddressManageActivity manage(boolean isBuy) throws Exception {
        login("13800000001", "123456");
        Intent intent = new Intent(app, AddressManageActivity.class);
        // Without isBuy the screen is opened as a plain list; with it, choosing a row is expected
        // to return that address as a result.
        if (isBuy) intent.putExtra("isBuy", true);
        AddressManageActivity page = Robolectric.buildActivity(AddressManageActivity.class, intent).setup().get();
        settle();
        return page;
    }

    private View row(AddressManageActivity page, int i) {
        ListView list = page.findViewById(R.id.listview);
        // Passing null as the convert view builds a fresh row from the adapter's current data, so
        // callers fetch rows again after every change instead of reusing an old one.
        return list.getAdapter().getView(i, null, list);
    }

    private static int tick(View row) {
        // Index 0 of getCompoundDrawables is the left drawable; its source resource id tells the
        // ticked drawable from the unticked one.
        return shadowOf(((TextView) row.findViewById(R.id.address_dafault)).getCompoundDrawables()[0]).getCreatedFromResId();
    }

    /** Starts the AddressAddActivity that the manage page asked for. */
    private Intent started;

    private AddressAddActivity addPage(AddressManageActivity manage) {
        // The intent is kept in started because receiveResult later needs the same intent to
        // deliver the add screen's result to the manage screen.
        started = shadowOf(manage).getNextStartedActivity();
        return Robolectric.buildActivity(AddressAddActivity.class, started).setup().get();
    }

    private static void fill(AddressAddActivity page, String name, String phone, String detail) {
        ((EditText) page.findViewById(R.id.et_name)).setText(name);
        ((EditText) page.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) page.findViewById(R.id.detail_address)).setText(detail);
    }

    /** Taps area_layout, then the given row of each picker column, then 确定. */
    private static void pickArea(AddressAddActivity page, int... rows) {
        page.findViewById(R.id.area_layout).performClick();
        List<View> views = new ArrayList<>();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), views);
        int column = 0;
        // Each ListView found, in layout order, is one picker column. rows[column++] serves as
        // both position and id and advances per column, so rows needs at least as many entries as
        // there are columns.
        for (View v : views) if (v instanceof ListView) ((ListView) v).performItemClick(null, rows[column], rows[column++]);
        // Every view whose text equals the confirm label is clicked to apply the choice.
        for (View v : views) if (v instanceof TextView && "确定".contentEquals(((TextView) v).getText())) v.performClick();
    }

    private static void collect(View v, List<View> out) {
        out.add(v);
        // ListViews are added but not descended into, so their item views never enter the list or
        // match the confirm-text loop.
        if (v instanceof ViewGroup && !(v instanceof ListView))
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    private String save(AddressAddActivity page) {
        page.findViewById(R.id.right_title_tv).performClick();
        settle();
        // The newest toast is returned so validation messages and server refusals can be compared
        // directly.
        return lastToast();
    }

    @Test
    public void listShowsTheAddressesWithTheDefaultTicked() throws Exception {
        AddressManageActivity page = manage(false);
        assertEquals("我的收货地址", text(page.getWindow().getDecorView(), R.id.center_title_tv));
        View first = row(page, 0), second = row(page, 1);
        assertEquals("王小明", text(first, R.id.name));
        assertEquals("13800000001", text(first, R.id.phone));
        assertEquals("北京市,海淀区,中关村大街1号", text(first, R.id.detail_address));
        assertEquals("广东省,深圳市,南山区,科技园路2号", text(second, R.id.detail_address));
        assertEquals(R.drawable.agree2x, tick(first));
        assertEquals(R.drawable.agree_not2x, tick(second));
        // With addresses present the empty-state add button stays hidden; the delete test shows it
        // turning visible once the list is empty.
        assertEquals(View.GONE, page.findViewById(R.id.add_center_layout).getVisibility());
    }

    @Test
    public void tappingTheTickMakesARowTheDefault() throws Exception {
        AddressManageActivity page = manage(false);
        row(page, 1).findViewById(R.id.address_dafault).performClick();
        settle();
        assertEquals("设置成功", lastToast());
        assertEquals(R.drawable.agree_not2x, tick(row(page, 0)));
        assertEquals(R.drawable.agree2x, tick(row(page, 1)));
    }

    @Test
    public void deletingEveryRowLeavesTheEmptyState() throws Exception {
        AddressManageActivity page = manage(false);
        row(page, 0).findViewById(R.id.address_delete).performClick();
        settle();
        assertEquals("李雷", text(row(page, 0), R.id.name));
        row(page, 0).findViewById(R.id.address_delete).performClick();
        settle();
        assertEquals(0, ((ListView) page.findViewById(R.id.listview)).getCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.add_center_layout).getVisibility());
        assertTrue(api.state().list("userAddresses").isEmpty());
    }

    @Test
    public void choosingARowForAnOrderReturnsIt() throws Exception {
        AddressManageActivity page = manage(true);
        ListView list = page.findViewById(R.id.listview);
        // Position and id 1 select the second address, whose addressId "302" must come back in the
        // result intent.
        list.performItemClick(row(page, 1), 1, 1);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("302", ((AddressInfo) shadowOf(page).getResultIntent().getSerializableExtra("AddressInfo")).getAddressId());
    }

    @Test
    public void addedAddressIsListedAfterwards() throws Exception {
        AddressManageActivity manage = manage(false);
        manage.findViewById(R.id.add_layout).performClick();
        AddressAddActivity add = addPage(manage);
        assertEquals("添加新地址", text(add.getWindow().getDecorView(), R.id.center_title_tv));
        fill(add, "韩梅梅", "15912345678", "科技园路8号");
        // Picker rows 22, 0 and 3 give province, city and district. The area field joins them with
        // spaces, while the listed row later joins them and the detail with commas.
        pickArea(add, 22, 0, 3);
        assertEquals("四川省 成都市 武侯区", text(add.getWindow().getDecorView(), R.id.area_tv));
        save(add);
        assertTrue(add.isFinishing());
        shadowOf(manage).receiveResult(started, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals("四川省,成都市,武侯区,科技园路8号", text(row(manage, 2), R.id.detail_address));
    }

    @Test
    public void addChecksEachFieldAndAMunicipalityKeepsItsDistrictAsCity() throws Exception {
        AddressManageActivity manage = manage(false);
        manage.findViewById(R.id.add_center_layout).performClick();
        AddressAddActivity add = addPage(manage);
        // Fields are checked in order: name, phone, phone format, area, then detail. Each case
        // fixes the previous error and leaves the next one open. "1591234567" has 10 digits and is
        // rejected, while the 11-digit number passes.
        fill(add, "", "15912345678", "长安街1号");
        assertEquals("请输入收货人", save(add));
        fill(add, "韩梅梅", "", "长安街1号");
        assertEquals("请输入手机号", save(add));
        fill(add, "韩梅梅", "1591234567", "长安街1号");
        assertEquals("手机号格式不正确", save(add));
        fill(add, "韩梅梅", "15912345678", "长安街1号");
        assertEquals("请选择地区", save(add));
        fill(add, "韩梅梅", "15912345678", "");
        // This province shows only two names, and the saved record keeps the district as city with
        // an empty region.
        pickArea(add, 0, 0, 0);
        assertEquals("北京市 东城区", text(add.getWindow().getDecorView(), R.id.area_tv));
        assertEquals("请填写详细地址", save(add));
        fill(add, "韩梅梅", "15912345678", "长安街1号");
        save(add);
        assertTrue(add.isFinishing());
        assertEquals("东城区", api.state().list("userAddresses").getJSONObject(2).getString("city"));
        assertEquals("", api.state().list("userAddresses").getJSONObject(2).getString("region"));
    }

    @Test
    public void editedAddressShowsItsNewValues() throws Exception {
        AddressManageActivity manage = manage(false);
        row(manage, 1).findViewById(R.id.address_edit).performClick();
        AddressAddActivity edit = addPage(manage);
        assertEquals("编辑地址", text(edit.getWindow().getDecorView(), R.id.center_title_tv));
        assertEquals("李雷", text(edit.getWindow().getDecorView(), R.id.et_name));
        assertEquals("广东省 深圳市 南山区", text(edit.getWindow().getDecorView(), R.id.area_tv));
        fill(edit, "李雷", "19912345678", "科技园路9号");
        // At first every request is answered with a bare msg body, so the save shows that refusal.
        // The next handler passes requests through, so the same save then succeeds.
        network(chain -> answer(chain, "application/json", "{\"msg\":\"系统繁忙\"}"));
        assertEquals("系统繁忙", save(edit));
        network(chain -> chain.proceed(chain.request()));
        save(edit);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        shadowOf(manage).receiveResult(started, Activity.RESULT_OK, new Intent());
        settle();
        assertEquals("广东省,深圳市,南山区,科技园路9号", text(row(manage, 1), R.id.detail_address));
    }
}
