/*
 * Drives the employee tab of seed task 3 and checks the result against the server's statuses. It
 * covers the state pictures of the six hired people and agreeing to start and finish requests from
 * a row's panel. It also covers the task moving to rating once the last finish is agreed, the case
 * where the rest never started, the workers' map, and a start the server refuses. Employee actions
 * are simulated by changing server.state under its lock, and the "signfragment" broadcast makes
 * the tab reload.
 */
package com.cytano.youhuobusiness;

import static com.cytano.youhuobusiness.TaskFlows.picture;
import static com.cytano.youhuobusiness.TaskFlows.row;
import static com.cytano.youhuobusiness.TaskFlows.summary;
import static com.cytano.youhuobusiness.TaskFlows.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.cytano.youhuobusiness.ui.ActiveDetailActivity;
import com.cytano.youhuobusiness.ui.EmployMapLocationActivity;
import com.cytano.youhuobusiness.ui.EvaluateActivity;

import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import merchant.MerchantServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 and 16: seed task 3 (state 7), hired 101:3, 102:4, 103:5, 104:7, 105:8, 106:10. */
public class WorkTest extends ServerTestBase {

    @Test
    public void agreeToStartAndFinishTheLastFinishOpensRating() {
        logIn();
        ActiveDetailActivity detail = TaskFlows.employeeTab(3);
        // In the seed only 106 (status 10) has finished, which gives 1 finished and 5 not.
        assertEquals("已有1人结束任务,还有5人未结束", summary(detail));
        // One picture for each seed status, from 3 up to 10.
        Map<Integer, Integer> pictures = Map.of(3, R.drawable.no_receive, 4, R.drawable.receive,
                5, R.drawable.apply_start_icon, 7, R.drawable.started_icon, 8, R.drawable.apply_over_icon,
                10, R.drawable.over_icon);
        for (MerchantServer.Employee employee : server.state.employees) {
            if (employee.gid == 3) {
                assertEquals((int) pictures.get(employee.status), picture(row(detail, employee.uid), R.id.iv_state));
            }
        }
        // 103 is at status 5, so its panel offers "同意开始"; once agreed, the server moves it to 7.
        assertEquals("同意开始", agree(detail, 103));
        // row() builds a fresh view on each call, so it shows the adapter's current data.
        waitFor(() -> picture(row(detail, 103), R.id.iv_state) == R.drawable.started_icon);
        assertEquals(7, server.state.employee(3, 103).status);
        // those at work ask to finish; "signfragment" reloads the list
        synchronized (server.state) {
            server.state.employee(3, 103).status = 8;
            // 103, just started, and 104, at 7 in the seed, now both ask to finish.
            server.state.employee(3, 104).status = 8;
        }
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("signfragment"));
        waitFor(() -> picture(row(detail, 104), R.id.iv_state) == R.drawable.apply_over_icon);
        // 105 (8 in the seed) and 103 are agreed. With 106 that makes 3 finished, leaving 101, 102
        // and 104, so the task stays at 7.
        for (int uid : new int[] {105, 103}) {
            assertEquals("同意结束", agree(detail, uid));
            waitFor(() -> server.state.employee(3, uid).status == 10
                    && picture(row(detail, uid), R.id.iv_state) == R.drawable.over_icon);
        }
        assertEquals("已有3人结束任务,还有3人未结束", summary(detail));
        assertEquals(7, server.state.task(3).status);
        // Agreeing 104 leaves only 101 and 102, who never started, so the task moves to 8 and the
        // rating screen opens for gid 3.
        agree(detail, 104);
        waitFor(() -> "待评价".equals(text(detail, R.id.tv_state_title)));
        assertEquals(8, server.state.task(3).status);
        Intent rating = shadowOf(detail).getNextStartedActivity();
        assertEquals(EvaluateActivity.class.getName(), rating.getComponent().getClassName());
        assertEquals(3, rating.getIntExtra("gid", 0));
    }

    @Test
    public void lastFinishedWithTheRestNeverStartedEndsTheTask() {
        logIn();
        // 101 never got the materials and 102 never asked to start; everyone else has finished
        synchronized (server.state) {
            for (int uid = 103; uid <= 105; uid++) {
                // With 106 already at 10, this makes four finished and two never started, so the
                // tab finds the task over as soon as it loads.
                server.state.employee(3, uid).status = 10;
            }
        }
        ActiveDetailActivity detail = TaskFlows.employeeTab(3);
        assertEquals("此任务已结束", summary(detail));
        // 102, who never started, shows the absent picture rather than the one for status 4.
        assertEquals(R.drawable.absent, picture(row(detail, 102), R.id.iv_state));
        assertEquals("待评价", text(detail, R.id.tv_state_title));
        assertEquals(EvaluateActivity.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void locationButtonShowsOneMarkerPerLocatedWorkerAtWork() {
        logIn();
        ActiveDetailActivity detail = TaskFlows.employeeTab(3);
        detail.findViewById(R.id.ll_lookover_location).performClick();
        EmployMapLocationActivity screen = TaskFlows.start(detail, EmployMapLocationActivity.class);
        // People of task 3 with a location, except statuses 3 and 4. It is a set, so marker order
        // does not matter.
        Set<String> expected = server.state.employees.stream()
                .filter(e -> e.gid == 3 && e.location != null && e.status != 3 && e.status != 4)
                .map(e -> server.state.person(e.uid).uname + ":" + e.location.address).collect(Collectors.toSet());
        BaiduMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
        // a marker comes once its avatar has loaded (or failed to)
        waitFor(() -> map.getMarkers().size() == expected.size());
        assertEquals(String.valueOf(expected.size()), text(screen, R.id.tv_employee_num));
        assertEquals(expected, map.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toSet()));
        // Needs at least two markers, or get(1) throws.
        Marker tapped = map.getMarkers().get(1);
        map.getOnMarkerClickListener().onMarkerClick(tapped);
        assertEquals(tapped.getPosition(), map.getInfoWindow().getPosition());
    }

    @Test
    public void refusedStartChangesNothing() {
        logIn();
        ActiveDetailActivity detail = TaskFlows.employeeTab(3);
        // 103 withdrew before the merchant's tap arrived
        synchronized (server.state) {
            // 4 is 102's seed status, so the server refuses the agree and the status must stay
            // unchanged.
            server.state.employee(3, 103).status = 4;
        }
        agree(detail, 103);
        waitFor(() -> "该雇员未申请开工".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(4, server.state.employee(3, 103).status);
    }

    /** Opens uid's row panel and taps its agree button; returns the button's text. */
    private static String agree(ActiveDetailActivity detail, int uid) {
        // Each row() call builds a new view, so the panel this tap opens is seen only in the view
        // built next.
        row(detail, uid).findViewById(R.id.tv_operation).performClick();
        View row = row(detail, uid);
        assertEquals(View.VISIBLE, row.findViewById(R.id.item_child_operation).getVisibility());
        row.findViewById(R.id.ll_yes).performClick();
        // Read after the tap, from the view built before it.
        return text(row, R.id.tv_yes);
    }
}
