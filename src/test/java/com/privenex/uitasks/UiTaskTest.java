/*
 * Drives UiTaskManager through a Robolectric-built MainAccessibilityService by feeding it
 * TYPE_WINDOW_STATE_CHANGED events. window() first sets the active window's root to a tree of
 * ScreenNode controls, then sends the event and calls idle(). Tasks are assembled from stages
 * keyed by window class, each with one action. ScriptedAction returns prepared TResults, so a test
 * fixes what each visit to a stage answers. Listener callbacks are recorded as strings in reports,
 * so the order of task and chain results can be asserted.
 */
package com.privenex.uitasks;

import android.accessibilityservice.AccessibilityService;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.datacleaner.AppTestCase;
import com.privenex.datacleaner.ScreenNode;
import com.privenex.datacleaner.logic.MainAccessibilityService;
import com.privenex.uitasks.forcestop.ForceStopTask;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The UI-task engine: a task's stages, the results that move between them, and the chain the
 * manager runs on the accessibility service's window events.
 */
public class UiTaskTest extends AppTestCase {

    AccessibilityService service;
    /**
     * Entries read "package progress success" per task and "chain success count" per chain.
     */
    final List<String> reports = new ArrayList<>();
    final UiTaskManager.TaskListener listener = new UiTaskManager.TaskListener() {
        @Override
        public void onTasksCompleted(boolean success, List processedTasks) {
            reports.add("chain " + success + " " + processedTasks.size());
        }

        @Override
        public void onTaskCompleted(String app, float progress, boolean success) {
            reports.add(app + " " + progress + " " + success);
        }
    };

    @Before
    public void connectService() {
        // A fresh service is connected and UI tasking enabled before every test; the manager
        // itself is the shared instance from UiTaskManager.i().
        service = Robolectric.setupService(MainAccessibilityService.class);
        ((MainAccessibilityService) service).onServiceConnected();
        MainAccessibilityService.enableUiTasking();
    }

    @Test
    public void forceStopTaskPressesForceStopThenConfirms() {
        UiTaskManager.i().execute(Arrays.asList(new ForceStopTask("com.example.a")), service, listener);
        // Executing a ForceStopTask first starts the app-details settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        ScreenNode forceStop = ScreenNode.button("com.android.settings:id/force_stop_button", "Force stop", true);
        window("com.android.settings", "com.android.settings.applications.InstalledAppDetailsTop", forceStop);
        ScreenNode ok = ScreenNode.button("android:id/button1", "OK", true);
        // The details window with the force stop button comes first, then the dialog's OK; both
        // nodes must receive ACTION_CLICK.
        window("com.android.settings", "android.app.AlertDialog", ok);

        assertTrue(shadowOf(forceStop).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        assertTrue(shadowOf(ok).getPerformedActions().contains(AccessibilityNodeInfo.ACTION_CLICK));
        assertEquals(Arrays.asList("com.example.a 1.0 true", "chain true 1"), reports);
    }

    @Test
    public void stageResultsMoveBackSkipAndEndTheTask() {
        ScriptedAction first = new ScriptedAction(TResult.success(), TResult.success());
        ScriptedAction second = new ScriptedAction(TResult.error().setPrevStage(true),
                TResult.error().setSkipStage(true));
        ScriptedAction third = new ScriptedAction(TResult.error().setSkipTask(true));
        UiTask task = task("p", stage("W1", first), stage("W2", second), stage("W3", third));
        UiTaskManager.i().execute(Arrays.asList(task), service, listener);

        // W1: first succeeds. W2: prevStage goes back. W1: first succeeds again. W2: skipStage
        // moves on. W3: skipTask ends the task. The task is still reported as succeeding.
        for (String window : new String[]{"W1", "W2", "W1", "W2", "W3"}) {
            window("p", window);
        }
        // Zero left means every scripted result was used exactly once; one extra run would throw
        // from removeFirst.
        assertEquals(0, first.results.size() + second.results.size() + third.results.size());
        assertEquals(Arrays.asList("p 1.0 true", "chain true 1"), reports);
    }

    @Test
    public void otherWindowsAndIgnoredAppsDoNotReachTheTask() {
        ScriptedAction action = new ScriptedAction(TResult.success());
        UiTaskManager.i().addIgnoredApp("ignored");
        UiTaskManager.i().execute(Arrays.asList(task("p", stage("W1", action))), service, listener);

        window("p", "Other");
        window("ignored", "W1");
        // Neither the window "Other" nor the ignored package ran the action, so its one result is
        // still unused.
        assertEquals(1, action.results.size());
        window("p", "W1");
        assertEquals(Arrays.asList("p 1.0 true", "chain true 1"), reports);
    }

    @Test
    public void findButtonByIdMatchesTheViewId() {
        final List<AccessibilityNodeInfo> found = new ArrayList<>();
        TaskAction action = new TaskAction() {
            @Override
            protected TResult onExecute() {
                found.add(findButtonById("com.android.settings:id/force_stop_button"));
                return TResult.success();
            }
        };
        ScreenNode button = ScreenNode.button("com.android.settings:id/force_stop_button", "Force stop", true);
        UiTaskManager.i().execute(Arrays.asList(task("p", stage("W1", action))), service, listener);
        window("p", "W1", button);
        // The node found by view id is the same ScreenNode instance that was shown.
        assertSame(button, found.get(0));
    }

    @Test
    public void aFinishedTaskRunsAgain() {
        // The same UiTask object is executed twice, so its stages must start over. The two results
        // are one per run.
        UiTask task = task("p", stage("W1", new ScriptedAction(TResult.success(), TResult.success())));
        for (int run = 0; run < 2; run++) {
            UiTaskManager.i().execute(Arrays.asList(task), service, listener);
            window("p", "W1");
        }
        assertEquals(Arrays.asList("p 1.0 true", "chain true 1", "p 1.0 true", "chain true 1"), reports);
    }

    @Test
    public void timeoutFailsTheTaskAndEndsTheChain() {
        UiTask first = task("p1", stage("W1", new ScriptedAction()));
        UiTask second = task("p2", stage("W1", new ScriptedAction()));
        UiTaskManager.i().execute(Arrays.asList(first, second), service, listener);

        // No window is ever shown, so the actions never run. Advancing the main looper by
        // TASK_TIMEOUT_MILLIS fails p1 at progress 0.5, one of two tasks. The chain then ends
        // false after one task, and p2 never reports.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(UiTask.TASK_TIMEOUT_MILLIS));
        idle();
        assertEquals(Arrays.asList("p1 0.5 false", "chain false 1"), reports);
    }

    /**
     * Shows a window of the package to the service, as the device would.
     */
    private void window(String pkg, String windowClass, ScreenNode... controls) {
        // The window root is set before the event is delivered, so an action looking for controls
        // sees this window's nodes.
        shadowOf(service).setRootInActiveWindow(ScreenNode.window(controls));
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(windowClass);
        service.onAccessibilityEvent(event);
        idle();
    }

    private static UiTask task(String pkg, TaskStage... stages) {
        UiTask task = new UiTask();
        task.mAppPackage = pkg;
        for (TaskStage stage : stages) {
            task.addStage(stage);
        }
        return task;
    }

    private static TaskStage stage(String windowClass, TaskAction action) {
        TaskStage stage = new TaskStage();
        stage.mWindowClass = windowClass;
        stage.addAction(action);
        return stage;
    }

    /**
     * Answers each run with the next of its results.
     */
    static class ScriptedAction extends TaskAction {
        /**
         * removeFirst throws NoSuchElementException once the results run out, so running an action
         * more often than scripted fails the test.
         */
        final LinkedList<TResult> results;

        ScriptedAction(TResult... results) {
            this.results = new LinkedList<>(Arrays.asList(results));
        }

        @Override
        protected TResult onExecute() {
            return results.removeFirst();
        }
    }
}
