/*
 * Checks the task detail screen against the server's seed tasks, reached through the task list
 * each time. It covers the header and state bar of tasks 1 to 4, and the detail tab's text and
 * place groups, each place opening a map screen. It also covers a rotation while the server's
 * answers are held back.
 */
package com.cytano.youhuobusiness;

import static com.cytano.youhuobusiness.TaskFlows.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.cytano.youhuobusiness.bean.Active;
import com.cytano.youhuobusiness.bean.Address;
import com.cytano.youhuobusiness.ui.ActiveDetailActivity;
import com.cytano.youhuobusiness.ui.CurrentActiveActivity;
import com.cytano.youhuobusiness.ui.LookOverLocationActivity;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;

import merchant.MerchantServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Job 9: a task's detail screen, its detail tab and the map of a place. */
public class TaskDetailTest extends ServerTestBase {

    @Test
    public void headerAndStateBarOfEachState() {
        logIn();
        CurrentActiveActivity list = TaskFlows.currentTasks();
        // One title per seed task, indexed by id - 1, so tasks 1 to 4 must each be in a different
        // state.
        String[] bars = {"招募中", "物料分发", "工作中", "待评价"};
        for (int id = 1; id <= 4; id++) {
            MerchantServer.Task task = server.state.task(id);
            // The expected sign-up count is the number of server signs whose gid is the task id.
            long signs = server.state.signs.stream().filter(s -> s.gid == task.id).count();
            ActiveDetailActivity detail = TaskFlows.openTask(list, id);
            assertEquals(task.title, text(detail, R.id.tv_task_detail_title));
            // add_time is in seconds; the 1000L multiplier gives milliseconds as a long.
            assertEquals("发布时间：" + new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(task.add_time * 1000L)),
                    text(detail, R.id.tv_release_time));
            // The four views are checked joined, so the split of the text among them is not fixed.
            // For example, wage 80, 3 signs, quota 10 and 50 views give "¥803/10人报名50浏览".
            assertEquals("¥" + task.wage + signs + "/" + task.quota + "人报名" + task.views + "浏览",
                    text(detail, R.id.tv2_task_detail_price_member) + text(detail, R.id.tv_sign_num)
                            + text(detail, R.id.tv_sign_maxnum) + text(detail, R.id.tv_read_num));
            assertEquals(bars[id - 1], text(detail, R.id.tv_state_title));
        }
    }

    @Test
    public void detailTabShowsTheTaskAndItsPlacesEachOpeningItsMap() {
        logIn();
        MerchantServer.Task task = server.state.task(2);
        ActiveDetailActivity detail = TaskFlows.openTask(TaskFlows.currentTasks(), 2);
        detail.findViewById(R.id.bt_detail).performClick();
        // The content view exists only once the detail tab has loaded.
        waitFor(() -> detail.findViewById(R.id.tv_active_content) != null);
        assertEquals(task.content, text(detail, R.id.tv_active_content));
        ExpandableListView places = detail.findViewById(R.id.elv_address);
        // tapping group 0 (work places, flat position 0) opens it; its first place is at 1
        places.performItemClick(null, 0, 0);
        // Flat position 1 is the first child once group 0 is open. Tapping it starts the map
        // screen with the group's name and the place as extras.
        places.performItemClick(null, 1, 0);
        Intent work = shadowOf(detail).getNextStartedActivity();
        assertEquals("工作地点", work.getStringExtra("type"));
        assertEquals(task.address.get(0).address, ((Address) work.getSerializableExtra("address")).getAddress());
        // the material group follows the open group's places
        int materials = 1 + task.address.size();
        places.performItemClick(null, materials, 1);
        places.performItemClick(null, materials + 1, 0);
        Intent material = shadowOf(detail).getNextStartedActivity();
        assertEquals("物料地点", material.getStringExtra("type"));
        LookOverLocationActivity screen = Robolectric.buildActivity(LookOverLocationActivity.class, material)
                .setup().get();
        assertEquals("物料地点", text(screen, R.id.btn_header_title));
        BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
        assertEquals(1, map.getMarkers().size());
        Marker marker = map.getMarkers().get(0);
        // The seed keeps lat as a string, so it is parsed and compared within 1e-9.
        assertEquals(Double.parseDouble(task.material.get(0).lat), marker.getPosition().latitude, 1e-9);
        // A tap is simulated by calling the listener the screen set on the map; the info window
        // must then sit at the marker.
        map.getOnMarkerClickListener().onMarkerClick(marker);
        assertEquals(marker.getPosition(), map.getInfoWindow().getPosition());
    }

    @Test
    public void rotatedScreenKeepsItsTabsClosesItsShareDialogAndDropsOldAnswers() {
        logIn();
        Gson gson = new Gson();
        // A JSON round trip turns the server's task into the app's Active bean by matching field
        // names.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActiveDetailActivity.class)
                .putExtra("active", gson.fromJson(gson.toJson(server.state.task(1)), Active.class))
                .putExtra("state", 0);
        ActivityController<ActiveDetailActivity> screen;
        // Nothing in this block may wait for a server answer, since none can come until the lock
        // is released.
        synchronized (server.state) { // the share and sign-up requests stay unanswered until after the rotation
            screen = Robolectric.buildActivity(ActiveDetailActivity.class, intent).setup();
            Dialog share = ShadowDialog.getShownDialogs().get(0);
            screen.get().findViewById(R.id.bt_employee).performClick();
            // Runs the tap's posted work, so the employee tab's request is sent before the
            // rotation.
            shadowOf(Looper.getMainLooper()).idle();
            // Destroys and rebuilds the activity as a rotation does; the dialog from the old
            // activity must then be closed.
            screen.recreate();
            assertFalse(share.isShowing());
            assertEquals(2, ((ViewGroup) screen.get().findViewById(R.id.fl_fragment_container)).getChildCount());
        }
        // Looked up on the rebuilt activity, since recreate replaces what screen.get() returns.
        ListView list = screen.get().findViewById(R.id.lv_employee_list);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5); // the old tab's answer is dropped
    }
}
