package com.cytano.youhuobusiness;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cytano.youhuobusiness.bean.Active;
import com.cytano.youhuobusiness.bean.Employee;
import com.cytano.youhuobusiness.bean.Sign;
import com.cytano.youhuobusiness.ui.ActiveDetailActivity;
import com.cytano.youhuobusiness.ui.CurrentActiveActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Reaches the task screens as the app does (home's task list, then a row) and reads them. */
final class TaskFlows {

    private TaskFlows() {
    }

    static CurrentActiveActivity currentTasks() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CurrentActiveActivity.class)
                .putExtra("Tag", "MainActivity");
        return Robolectric.buildActivity(CurrentActiveActivity.class, intent).setup().get();
    }

    /** Taps the row of task id in the list and opens the detail screen it starts. */
    static ActiveDetailActivity openTask(CurrentActiveActivity list, int id) {
        ListView tasks = list.findViewById(R.id.lv_current_avtive);
        // The adapter is set only after the task list has loaded, so reading it earlier would find
        // nothing.
        ServerTestBase.waitFor(() -> tasks.getAdapter() != null);
        for (int i = 0; i < tasks.getAdapter().getCount(); i++) {
            // Every item is read as an Active; any other item type would throw ClassCastException.
            if (((Active) tasks.getAdapter().getItem(i)).getId() == id) {
                // The shadow's click goes through the list's item-click listener, as a tap would.
                shadowOf(tasks).performItemClick(i);
                return start(list, ActiveDetailActivity.class);
            }
        }
        // A task id missing from the list fails the test instead of returning null.
        throw new AssertionError("no task " + id);
    }

    /** Opens task id on its employee tab, once the tab's list has loaded. */
    static ActiveDetailActivity employeeTab(int id) {
        ActiveDetailActivity detail = openTask(currentTasks(), id);
        // The screen may already open on the employee tab; the button is clicked only when that
        // tab is not selected.
        if (!detail.findViewById(R.id.bt_employee).isSelected()) {
            detail.findViewById(R.id.bt_employee).performClick();
        }
        ServerTestBase.waitFor(() -> ((ListView) detail.findViewById(R.id.lv_employee_list)).getAdapter() != null);
        return detail;
    }

    /** Builds the screen started last, which must be a type. */
    static <T extends Activity> T start(Activity from, Class<T> type) {
        // Takes the latest started intent off the queue. If nothing was started it is null, and
        // the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        // Searching from the decor view finds views anywhere in the window.
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The employee tab's summary line. */
    static String summary(Activity detail) {
        return text(detail, R.id.tv1) + text(detail, R.id.tv2) + text(detail, R.id.tv3)
                + text(detail, R.id.tv4) + text(detail, R.id.tv5);
    }

    /** The row the employee tab's adapter draws for the sign-up or hired person uid. */
    static View row(Activity detail, int uid) {
        ListView list = detail.findViewById(R.id.lv_employee_list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Rows are either Sign (signed up) or Employee (hired); any other item would throw
            // ClassCastException.
            if ((item instanceof Sign ? ((Sign) item).getUid() : ((Employee) item).getUid()) == uid) {
                // A null convertView makes the adapter build a new row each time. A row taken
                // earlier does not show later changes, so callers must fetch it again.
                return list.getAdapter().getView(i, null, list);
            }
        }
        throw new AssertionError("no row for " + uid);
    }

    /** The popup on show, or null. */
    static View popup() {
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return popup.isShowing() ? popup.getContentView() : null;
    }

    static int picture(View root, int id) {
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }
}
