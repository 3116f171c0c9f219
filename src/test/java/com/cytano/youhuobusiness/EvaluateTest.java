/*
 * Tests EvaluateActivity rating a finished task's hired people against the test server. The first
 * test checks the deadline text, hidden reward box and credit-change display, and that submit
 * without stars is refused. It also checks the reward and complaint toggles, sending a complaint,
 * and the credits, grade and status stored after rating. The second moves from one task awaiting
 * rating to the next, then to history. The third checks that a complaint clears a reward and that
 * a second rating of the task is rejected; rate taps a star and submit.
 */
package com.cytano.youhuobusiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cytano.youhuobusiness.ui.EvaluateActivity;
import com.cytano.youhuobusiness.ui.HistoryTaskActivity;

import merchant.MerchantServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Job 13: rating a task in EvaluateActivity (tall screen so all four hired people show). */
@Config(qualifiers = "h1000dp")
public class EvaluateTest extends ServerTestBase {

    @Test
    public void ratesTaskAndReturnsToTask() {
        logIn();
        EvaluateActivity activity = Robolectric.buildActivity(EvaluateActivity.class, new Intent()
                .putExtra("name", "EmployeeFragment").putExtra("gid", 4)).setup().get();
        ListView list = activity.findViewById(R.id.lv_employee_evaluate_list);
        // Rows appear only after the people load; all four need the tall screen to be laid out as
        // children.
        waitFor(() -> list.getChildCount() == 4);
        assertTrue(((TextView) activity.findViewById(R.id.tv_time_scope)).getText().toString()
                .contains("请在24小时内做出评价"));
        View rewarded = list.getChildAt(0), complained = list.getChildAt(1);
        // The third person's row hides its reward box, and the fourth shows a minus 3 credit
        // change.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.cb_reward).getVisibility());
        assertEquals("—3", ((TextView) list.getChildAt(3).findViewById(R.id.tv_add_credit)).getText().toString());

        activity.findViewById(R.id.rl_submit_evaluate).performClick();
        assertEquals("请先打分", ShadowToast.getTextOfLatestToast());
        // Refused in the app: the task on the server stays at status 8.
        assertEquals(8, server.state.task(4).status);

        rewarded.findViewById(R.id.cb_reward).performClick();
        // Lets the posted update redraw the row before it is read again.
        shadowOf(Looper.getMainLooper()).idle();
        TextView reward = list.getChildAt(0).findViewById(R.id.tv_add_credit);
        assertEquals(View.VISIBLE, reward.getVisibility());
        assertEquals("+1", reward.getText().toString());
        complained.findViewById(R.id.cb_complaint).performClick();
        waitFor(() -> complained.findViewById(R.id.ll_complain).getVisibility() == View.VISIBLE);
        complained.findViewById(R.id.tv_submit_complain).performClick();
        // An empty complaint is refused before any request.
        assertEquals("投诉内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) complained.findViewById(R.id.et_input_comment)).setText("迟到一小时");
        complained.findViewById(R.id.tv_submit_complain).performClick();
        waitFor(() -> complained.findViewById(R.id.tv_complaint_result).getVisibility() == View.VISIBLE);
        // The server stores the complaint for person 102 on task 4 with state 1 and the typed
        // text.
        assertEquals(1, server.state.employee(4, 102).state);
        assertEquals("迟到一小时", server.state.employee(4, 102).content);
        // Once sent, the row hides its complaint box.
        assertEquals(View.GONE, complained.findViewById(R.id.cb_complaint).getVisibility());

        // Four stars; from "EmployeeFragment" no screen is started.
        assertEquals(null, rate(activity, 4));
        assertEquals(11, server.state.task(4).status);
        assertEquals(4, server.state.task(4).grade);
        // 101 was rewarded and 102 complained about; the server applies their credit changes
        // together with the grade.
        assertEquals(81, server.state.person(101).credit);
        assertEquals(87, server.state.person(102).credit);
        assertEquals(91, server.state.person(103).credit);
        assertEquals(78, server.state.person(104).credit);
        // The screen reports the new status 11 both as the result code and as an extra.
        assertEquals(11, shadowOf(activity).getResultCode());
        assertEquals(11, shadowOf(activity).getResultIntent().getIntExtra("status", 0));
    }

    @Test
    public void goesOnToNextTaskThenToHistory() {
        logIn();
        // A second task awaiting rating (status 8), its comment time 5 hours before now, so the
        // app offers it next.
        MerchantServer.Task next = new MerchantServer.Task();
        next.id = 7;
        next.status = 8;
        next.title = "夜班理货";
        next.cmt_time = server.state.now() - 3600 * 5;
        server.state.tasks.add(next);
        EvaluateActivity first = Robolectric.buildActivity(EvaluateActivity.class, new Intent()
                .putExtra("name", "MainActivity").putExtra("gid", 4)).setup().get();
        TextView firstScope = first.findViewById(R.id.tv_time_scope);
        waitFor(() -> firstScope.getText().length() > 0);
        // From "MainActivity" a rating opens an EvaluateActivity for the next unrated task,
        // passing its gid.
        Intent started = rate(first, 5);
        assertEquals(EvaluateActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("gid", 0));
        assertEquals(5, server.state.task(4).grade);

        EvaluateActivity second = Robolectric.buildActivity(EvaluateActivity.class, started).setup().get();
        TextView scope = second.findViewById(R.id.tv_time_scope);
        // The deadline shows the 24-hour window less the 5 hours passed: 24 - 5 = 19.
        waitFor(() -> scope.getText().toString().contains("请在19小时内"));
        // With no task left to rate, the screen goes to history.
        assertEquals(HistoryTaskActivity.class.getName(), rate(second, 1).getComponent().getClassName());
        // next is the server's own object, so its fields show the rating directly.
        assertEquals(11, next.status);
        assertEquals(1, next.grade);
    }

    @Test
    public void complaintCancelsRewardAndTaskIsRatedOnce() {
        logIn();
        EvaluateActivity activity = Robolectric.buildActivity(EvaluateActivity.class, new Intent()
                .putExtra("name", "MainActivity").putExtra("gid", 4)).setup().get();
        ListView list = activity.findViewById(R.id.lv_employee_evaluate_list);
        waitFor(() -> list.getChildCount() == 4);
        list.getChildAt(0).findViewById(R.id.cb_reward).performClick();
        list.getChildAt(1).findViewById(R.id.cb_reward).performClick();
        list.getChildAt(1).findViewById(R.id.cb_complaint).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Complaining unchecks the reward, and the box shows its plain reward label again.
        assertEquals("奖励", ((TextView) list.getChildAt(1).findViewById(R.id.cb_reward)).getText().toString());
        rate(activity, 3);
        // Only 101 keeps a reward; 102's reward was cancelled by the complaint.
        assertEquals(81, server.state.person(101).credit);
        assertEquals(87, server.state.person(102).credit);

        // a screen still open on the task after it was rated
        EvaluateActivity stale = Robolectric.buildActivity(EvaluateActivity.class, new Intent()
                .putExtra("name", "MainActivity").putExtra("gid", 4)).setup().get();
        // This screen loads the task already rated, as one opened earlier would.
        ListView staleList = stale.findViewById(R.id.lv_employee_evaluate_list);
        waitFor(() -> staleList.getChildCount() == 4);
        staleList.getChildAt(0).findViewById(R.id.cb_reward).performClick();
        // The server refuses the repeat; the screen still closes and starts nothing.
        assertEquals(null, rate(stale, 5));
        assertEquals("该任务已评价", ShadowToast.getTextOfLatestToast());
        // Grade and credits keep the first rating's values.
        assertEquals(3, server.state.task(4).grade);
        assertEquals(81, server.state.person(101).credit);
        assertEquals(91, server.state.person(103).credit);
    }

    /** Taps star n and submit; waits until the screen closes and returns the screen it opened. */
    private Intent rate(EvaluateActivity activity, int stars) {
        ((ViewGroup) activity.findViewById(R.id.custom_ratingbar)).getChildAt(stars - 1).performClick();
        // Stars are the rating bar's children, so star n is child n - 1. The test waits for finish
        // because the submit request answers asynchronously.
        activity.findViewById(R.id.rl_submit_evaluate).performClick();
        waitFor(activity::isFinishing);
        // null when the screen started nothing, as on the "EmployeeFragment" path or a rejected
        // rating.
        return shadowOf(activity).getNextStartedActivity();
    }
}
