/*
 * Accessibility service that publishes itself in the static sInstance once the system connects it,
 * so static helpers can perform home, back and power-dialog actions and toggle UI tasking; each
 * helper does nothing while no instance is connected. Window-state-changed events either go to
 * UiTaskManager, when UI tasking is on, or update a most-recent-first list of package names read
 * through getRunningApps. Unbinding or destruction clears sInstance, and connecting again calls
 * ServerManager.recover.
 */
package com.privenex.datacleaner.logic;

import android.accessibilityservice.AccessibilityService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.UiTaskManager;

import java.util.ArrayList;
import java.util.List;

public class MainAccessibilityService extends AccessibilityService {

    public static String TAG = MainAccessibilityService.class.getSimpleName();
    private static MainAccessibilityService sInstance = null;
    /**
     * Package names of windows seen, most recent first, each at most once; updated only while UI
     * tasking is off.
     */
    List mApps;
    /**
     * Last package recorded, so repeated events from the same package skip the list work.
     */
    String mLastApp;
    AccessibilityNodeInfo mSource;
    /**
     * When true, window events are forwarded to UiTaskManager and the app list stops updating.
     */
    boolean mEnableUiTasking = false;
    private Context mContext;

    public MainAccessibilityService() {

    }

    /**
     * Returns null until onServiceConnected has run, and again after unbind or destroy.
     */
    public static MainAccessibilityService i() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        LogHelper.log(TAG, "onCreate");
        mContext = getApplicationContext();

        mApps = new ArrayList();
        mLastApp = "";

    }

    private void init() {
    }


    /**
     * Returns the service's own list, not a copy, or a new empty list while no service is
     * connected.
     */
    synchronized public static List getRunningApps() {
        List list = new ArrayList();
        if (sInstance != null) {
            list = sInstance.mApps;
        }
        return list;
    }

    /**
     * Only logs when no service is connected; the flag lives on the instance, so a newly connected
     * instance starts with it off.
     */
    synchronized public static void enableUiTasking() {
        if (sInstance != null) {
            sInstance.mEnableUiTasking = true;
        } else {
            LogHelper.log(TAG, "null instance");
        }
    }

    synchronized public static void disableUiTasking() {
        if (sInstance != null) {
            sInstance.mEnableUiTasking = false;
        } else {
            LogHelper.log(TAG, "null instance");
        }
    }

    synchronized public static void openPowerMenu() {
        if (sInstance != null) {
            sInstance.openPowerMenuImpl();
        }
    }

    synchronized public static void performHomeAction() {
        if (sInstance != null) {
            sInstance.performGlobalAction(GLOBAL_ACTION_HOME);
        }
    }

    synchronized public static void performBackAction() {
        if (sInstance != null) {
            sInstance.performGlobalAction(GLOBAL_ACTION_BACK);
        }
    }

    private void openPowerMenuImpl() {
        // GLOBAL_ACTION_POWER_DIALOG exists from API 21, so on older versions this call does
        // nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            performGlobalAction(GLOBAL_ACTION_POWER_DIALOG);
        }
    }


    @Override
    public void onServiceConnected() {
        super.onServiceConnected();
        LogHelper.log(TAG, "onServiceConnected");
        // sInstance is set before ServerManager.recover runs, so the static helpers already act on
        // this instance during that call.
        sInstance = this;

        init();

        ServerManager.recover();

    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        try {

            if (event != null) {

                // Only window state changes are handled; every other event type is ignored.
                if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {

                    if (mEnableUiTasking) {
                        /*
                         * While ui tasking is enabled, events go only to UiTaskManager
                         */
                        UiTaskManager.i().onAccessibilityEvent(event );
                    } else {
                        /*
                         * Fill running apps list
						 */

                        String packagename = event.getPackageName() != null ?  event.getPackageName().toString() : null;
                        // Example: events from A, B, then A give [A], [B, A], then [A, B]; a
                        // second A in a row is skipped by the mLastApp check, and null packages
                        // are ignored.
                        if ( packagename != null && !packagename.equals(mLastApp)) {
                            if (mApps.contains(packagename))
                                mApps.remove(packagename);
                            mApps.add(0, packagename);
                            mLastApp = packagename;
                        }

                    }
                }

            }
        } catch (Exception e) {
            // Any failure while handling an event is logged and swallowed, so no exception leaves
            // this callback.
            LogHelper.logx(e);
        }

    }

    @Override
    public void onInterrupt() {
        LogHelper.log(TAG, "onInterrupt");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogHelper.log(TAG, "onUnbind");
        release();
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        LogHelper.log(TAG, "onDestroy");
        super.onDestroy();
        // The null check skips release when onUnbind has already cleared sInstance.
        if (sInstance != null) {
            release();
        }
    }

    /**
     * Maps an event type to its constant name; any type not listed is returned as its decimal
     * number, e.g. 12345 becomes "12345".
     */
    private String getEventType(AccessibilityEvent event) {
        String eventType = "";
        switch (event.getEventType()) {
            case AccessibilityEvent.TYPE_VIEW_CLICKED:
                eventType = "TYPE_VIEW_CLICKED";
                break;
            case AccessibilityEvent.TYPE_VIEW_LONG_CLICKED:
                eventType = "TYPE_VIEW_LONG_CLICKED";
                break;
            case AccessibilityEvent.TYPE_VIEW_SELECTED:
                eventType = "TYPE_VIEW_SELECTED";
                break;
            case AccessibilityEvent.TYPE_VIEW_FOCUSED:
                eventType = "TYPE_VIEW_FOCUSED";
                break;
            case AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED:
                eventType = "TYPE_WINDOW_STATE_CHANGED";
                break;
            case AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED:
                eventType = "TYPE_NOTIFICATION_STATE_CHANGED";
                break;
            case AccessibilityEvent.TYPE_VIEW_HOVER_ENTER:
                eventType = "TYPE_VIEW_HOVER_ENTER";
                break;
            case AccessibilityEvent.TYPE_VIEW_HOVER_EXIT:
                eventType = "TYPE_VIEW_HOVER_EXIT";
                break;
            case AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED:
                eventType = "TYPE_WINDOW_CONTENT_CHANGED";
                break;
            case AccessibilityEvent.TYPE_VIEW_SCROLLED:
                eventType = "TYPE_VIEW_SCROLLED";
                break;
            case AccessibilityEvent.TYPE_VIEW_TEXT_SELECTION_CHANGED:
                eventType = "TYPE_VIEW_TEXT_SELECTION_CHANGED";
                break;
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED:
                eventType = "TYPE_VIEW_ACCESSIBILITY_FOCUSED";
                break;
            case AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED:
                eventType = "TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED";
                break;
            case AccessibilityEvent.TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY:
                eventType = "TYPE_VIEW_TEXT_TRAVERSED_AT_MOVEMENT_GRANULARITY";
                break;
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_START:
                eventType = "TYPE_GESTURE_DETECTION_START";
                break;
            case AccessibilityEvent.TYPE_GESTURE_DETECTION_END:
                eventType = "TYPE_GESTURE_DETECTION_END";
                break;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_START:
                eventType = "TYPE_TOUCH_INTERACTION_START";
                break;
            case AccessibilityEvent.TYPE_TOUCH_INTERACTION_END:
                eventType = "TYPE_TOUCH_INTERACTION_END";
                break;
            case AccessibilityEvent.TYPE_VIEW_CONTEXT_CLICKED:
                eventType = "TYPE_VIEW_CONTEXT_CLICKED";
                break;
            default:
                eventType += event.getEventType();
                break;
        }

        return eventType;
    }

    private void release() {

        // With sInstance null, every static helper becomes a no-op and getRunningApps returns an
        // empty list.
        sInstance = null;

    }
}
