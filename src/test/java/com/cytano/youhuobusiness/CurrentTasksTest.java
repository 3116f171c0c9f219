/*
 * Tests CurrentActiveActivity's task list against the test server. The list must show exactly the
 * tasks with status 4 to 8, with their state images. With no such task it shows the empty view and
 * sets no adapter. A row opens the task and the "Refash" broadcast reloads the list. No loading
 * dialog may stay showing when that broadcast arrives mid-load.
 */
package com.cytano.youhuobusiness;

import static com.cytano.youhuobusiness.TaskFlows.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cytano.youhuobusiness.bean.Active;
import com.cytano.youhuobusiness.ui.ActiveDetailActivity;
import com.cytano.youhuobusiness.ui.CurrentActiveActivity;

import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 8: the current-task list. */
public class CurrentTasksTest extends ServerTestBase {

    @Test
    public void listsTasksInStates4To8WithTheirStateImages() {
        logIn();
        CurrentActiveActivity list = TaskFlows.currentTasks();
        ListView tasks = list.findViewById(R.id.lv_current_avtive);
        // The adapter is set only when the load answers.
        waitFor(() -> tasks.getAdapter() != null);
        Set<Integer> shown = new TreeSet<Integer>();
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
            int id = ((Active) tasks.getAdapter().getItem(i)).getId();
            shown.add(id);
            View row = tasks.getAdapter().getView(i, null, tasks);
            // Only tasks 1 and 3 have their images checked.
            if (id == 1) {
                assertEquals(R.drawable.zhaomu_img, picture(row, R.id.state_imagview));
            } else if (id == 3) {
                assertEquals(R.drawable.doing_img, picture(row, R.id.state_imagview));
            }
        }
        // Ids are compared as sorted sets, so the order is not checked here.
        assertEquals(server.state.tasks.stream().filter(t -> t.status >= 4 && t.status <= 8).map(t -> t.id)
                .collect(Collectors.toCollection(TreeSet::new)), shown);
        assertEquals(View.GONE, list.findViewById(R.id.ll_empty).getVisibility());
    }

    @Test
    public void noTaskInStates4To8ShowsTheEmptyView() {
        logIn();
        server.state.tasks.removeIf(task -> task.status >= 4 && task.status <= 8);
        CurrentActiveActivity list = TaskFlows.currentTasks();
        waitFor(() -> list.findViewById(R.id.ll_empty).getVisibility() == View.VISIBLE);
        // With nothing to show, the list never gets an adapter.
        assertNull(((ListView) list.findViewById(R.id.lv_current_avtive)).getAdapter());
    }

    @Test
    public void rowOpensTheTaskAndRefashReloadsTheList() {
        logIn();
        CurrentActiveActivity list = TaskFlows.currentTasks();
        ActiveDetailActivity detail = TaskFlows.openTask(list, 1);
        assertEquals(1, ((Active) detail.getIntent().getSerializableExtra("active")).getId());
        ListView tasks = list.findViewById(R.id.lv_current_avtive);
        // Four seed tasks are current.
        assertEquals(4, tasks.getAdapter().getCount());
        synchronized (server.state) {
            // Status 11 is outside 4 to 8, so the reload drops task 1.
            server.state.task(1).status = 11;
        }
        // the detail screen's back button sends "Refash"
        detail.findViewById(R.id.btn_header_back).performClick();
        waitFor(() -> tasks.getAdapter().getCount() == 3);
        // Task 2 now comes first.
        assertEquals(2, ((Active) tasks.getAdapter().getItem(0)).getId());
    }

    @Test
    public void refashWhileLoadingLeavesNoDialogShowing() {
        logIn();
        synchronized (server.state) { // the first load is still unanswered when "Refash" comes
            // Inside the lock, the screen opens with its loading dialog and the broadcast is then
            // handled.
            TaskFlows.currentTasks();
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent("Refash"));
            shadowOf(Looper.getMainLooper()).idle();
            // The first dialog must already be dismissed although its request is unanswered.
            assertFalse(ShadowDialog.getShownDialogs().get(0).isShowing());
        }
        // Once the lock is released, both loads finish and every dialog must be closed.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
    }
}
