/*
 * Builds adapters directly on a bare Activity and checks the views they return by position. The
 * adapters are fed beans converted from the test server's seed rows or from inline JSON. It covers
 * CategoryAdapter's groups and hidden header, AccountAdapter record rows, and ExpandableAdapter
 * group and child views. It also covers ActiveSignAdapter's checkbox, the state icon and reward
 * boxes of recycled rating rows, and a complaint message that carries the text of its own row.
 * json round-trips server rows through Gson so the app's bean mapping is exercised; text is shared
 * with other tests.
 */
package com.cytano.youhuobusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.cytano.youhuobusiness.adapter.AccountAdapter;
import com.cytano.youhuobusiness.adapter.ActiveSignAdapter;
import com.cytano.youhuobusiness.adapter.CategoryAdapter;
import com.cytano.youhuobusiness.adapter.EmployeeEvaluateFinishAdapter;
import com.cytano.youhuobusiness.adapter.ExpandableAdapter;
import com.cytano.youhuobusiness.adapter.TobeEvaluatedAdapter;
import com.cytano.youhuobusiness.bean.Active;
import com.cytano.youhuobusiness.bean.Address;
import com.cytano.youhuobusiness.bean.Employee;
import com.cytano.youhuobusiness.bean.Group;
import com.cytano.youhuobusiness.bean.MAccount;
import com.cytano.youhuobusiness.bean.Sign;
import com.cytano.youhuobusiness.custom.Category;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 25: CategoryAdapter, AccountAdapter (no caller) and ExpandableAdapter (as ActiveDetailFragment builds it). */
public class AdaptersTest extends ServerTestBase {

    @Test
    public void categoryAdapterDrawsGroupTotalsAndTasks() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Seed rows are serialised and parsed as app beans, so field names must match what the
        // server sends.
        List<Active> tasks = json(server.state.tasks, new TypeToken<List<Active>>() {});
        // The constructor string is what the group header shows as its total.
        Category shown = new Category("2");
        shown.addItem(tasks.get(0));
        shown.addItem(tasks.get(1));
        Category hidden = new Category("0");
        hidden.addItem(tasks.get(2));
        CategoryAdapter adapter = new CategoryAdapter(activity, new ArrayList<Category>(Arrays.asList(shown, hidden)));
        ListView parent = new ListView(activity);
        assertEquals("2", text(adapter.getView(0, null, parent).findViewById(R.id.tv_total)));
        // Positions run each header, then its items: shown takes 0 to 2, and hidden's header is 3
        // and is drawn GONE.
        assertEquals(View.GONE, adapter.getView(3, null, parent).findViewById(R.id.category_layout).getVisibility());
        View row = adapter.getView(1, null, parent);
        assertEquals("超市促销员", text(row.findViewById(R.id.tv_item_tilte)));
        // The price is drawn with a ¥ prefix.
        assertEquals("¥150", text(row.findViewById(R.id.tv_price)));
        // Position 4 is the item under the hidden header, and it still draws its title.
        assertEquals("地铁站长期地推", text(adapter.getView(4, null, parent).findViewById(R.id.tv_item_tilte)));
    }

    @Test
    public void accountAdapterDrawsRecords() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<MAccount> records = json(server.state.records, new TypeToken<ArrayList<MAccount>>() {});
        // Position 2 is the third seed record.
        View row = new AccountAdapter(activity, records).getView(2, null, new ListView(activity));
        assertEquals("门店开业派单", text(row.findViewById(R.id.tv_title)));
        assertEquals("360.00", text(row.findViewById(R.id.tv_money)));
        // The expectation is formatted in the JVM's default zone, so the check does not depend on
        // where the test runs. Start and end are joined as "MM-dd HH:mm -HH:mm".
        assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(new Date(1793955600000L)) + " -"
                + new SimpleDateFormat("HH:mm").format(new Date(1793988000000L)), text(row.findViewById(R.id.tv_time)));
    }

    @Test
    public void expandableAdapterDrawsWorkAndMaterialPlaces() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Active task = json(server.state.task(1), new TypeToken<Active>() {});
        Group work = new Group();
        work.setGroupName("共2处");
        Group material = new Group();
        material.setGroupName("共1处");
        // Groups and child lists line up by index: group 0 gets the work places, group 1 the
        // material places.
        ExpandableAdapter adapter = new ExpandableAdapter(activity, Arrays.asList(work, material),
                Arrays.<List<Address>>asList(task.getAddress(), task.getMaterial()));
        ExpandableListView parent = new ExpandableListView(activity);
        View group = adapter.getGroupView(0, false, null, parent);
        // The label comes from the group's index, and the group name shows separately in the
        // title.
        assertEquals("工作地点", text(group.findViewById(R.id.tv_work_adress_item)));
        assertEquals("共2处", text(group.findViewById(R.id.tv_group_title)));
        assertEquals("物料地点", text(adapter.getGroupView(1, true, null, parent).findViewById(R.id.tv_work_adress_item)));
        // getChildView takes the group position first, so this is the second work address.
        assertEquals("上海市徐汇区漕溪北路88号", text(adapter.getChildView(0, 1, true, null, parent).findViewById(R.id.tv_address)));
        assertEquals("上海市黄浦区人民大道200号", text(adapter.getChildView(1, 0, true, null, parent).findViewById(R.id.tv_address)));
    }

    @Test
    public void signAdapterDrawsSignOfAnyStatus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gson's default lenient parsing accepts the unquoted keys and single quotes.
        List<Sign> signs = new Gson().fromJson("[{uid:101,uname:'张伟',credit:80,level:1,status:4}]",
                new TypeToken<List<Sign>>() {}.getType());
        // A sign with status 4 still draws, and its box starts unchecked.
        View row = new ActiveSignAdapter(activity, signs, 4, 1).getView(0, null, new ListView(activity));
        assertFalse(((CheckBox) row.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void recycledRatingRowsDropTheAbsentIcon() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        ArrayList<Employee> people = new Gson().fromJson("[{uid:101,uname:'张伟',level:1,status:-1},"
                + "{uid:102,uname:'李娜',level:1,status:10}]", new TypeToken<ArrayList<Employee>>() {}.getType());
        EmployeeEvaluateFinishAdapter finished = new EmployeeEvaluateFinishAdapter(activity, people, 7);
        View row = finished.getView(0, null, parent);
        // Person 101's status -1 shows the state icon.
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_state).getVisibility());
        // Passing row back as convertView checks that reuse hides the icon again for status 10
        // rather than leaving it visible.
        assertEquals(View.GONE, finished.getView(1, row, parent).findViewById(R.id.iv_state).getVisibility());

        // With status 3, the rating adapter hides row 0's reward box.
        people.get(0).setStatus(3);
        TobeEvaluatedAdapter rating = new TobeEvaluatedAdapter(activity, people, new Handler(Looper.getMainLooper()), 8);
        row = rating.getView(0, null, parent);
        assertEquals(View.GONE, row.findViewById(R.id.cb_reward).getVisibility());
        // Rebinding the same view to row 1 must clear the icon and show both boxes again.
        rating.getView(1, row, parent);
        assertEquals(View.GONE, row.findViewById(R.id.iv_state).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.cb_reward).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.cb_complaint).getVisibility());
    }

    @Test
    public void complaintIsSentWithItsOwnRowText() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView parent = new ListView(activity);
        ArrayList<Employee> people = new Gson().fromJson("[{uid:101,gid:4,uname:'张伟',status:10},"
                + "{uid:102,gid:4,uname:'李娜',status:10}]", new TypeToken<ArrayList<Employee>>() {}.getType());
        List<Message> told = new ArrayList<>();
        // Each message is copied, because the original may be recycled once handleMessage returns.
        TobeEvaluatedAdapter adapter = new TobeEvaluatedAdapter(activity, people, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                told.add(Message.obtain(msg));
            }
        }, 8);
        // Two rows get separate views. Text is typed in the first, then the second view is
        // rebound; the first row's submit must still send its own text and uid 101.
        View first = adapter.getView(0, null, parent);
        View second = adapter.getView(1, null, parent);
        ((EditText) first.findViewById(R.id.et_input_comment)).setText("迟到一小时");
        adapter.getView(1, second, parent);
        first.findViewById(R.id.tv_submit_complain).performClick();
        // Delivers the message posted to the handler.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one message, from the tapped row only.
        assertEquals(1, told.size());
        assertEquals(101, told.get(0).getData().getInt("uid"));
        assertEquals("迟到一小时", told.get(0).getData().getString("content"));
    }

    /** The app's beans for server rows, through the JSON the server sends. */
    private static <T> T json(Object rows, TypeToken<T> type) {
        // Serialising with Gson and then parsing into the target type turns server-side objects
        // into app beans.
        return new Gson().fromJson(new Gson().toJson(rows), type.getType());
    }

    /** The text a TextView shows. */
    static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }
}
