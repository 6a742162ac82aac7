package com.privenex.uitasks;

import android.content.Context;
import android.view.accessibility.AccessibilityNodeInfo;

import java.util.List;

/**
 * One step of a stage. Subclasses override onExecute and use the find helpers, which search mRoot,
 * so those helpers only work while execute is running.
 */
public class TaskAction {
    public static String TAG = TaskAction.class.getSimpleName();

    protected Context mContext = UiTaskLib.getContext();
    protected AccessibilityNodeInfo mRoot;

    protected UiTaskManager mManager ;

    public void initialize()
    {
    }


    /**
     * mRoot is set only for the length of onExecute and cleared afterwards. The caller owns the
     * root (UiTask recycles it once the stage returns), so an action must not keep it.
     */
    public TResult execute(AccessibilityNodeInfo root)
    {
        TResult result;

        mRoot = root;
        result = onExecute();
        mRoot = null;
        return result;
    }


    public void setManager(UiTaskManager manager) {
        mManager = manager;
    }

    public UiTaskManager manager()
    {
        return mManager;
    }

    /**
     * Subclasses must return a non-null result. TaskStage reads getSuccess on it, and a null
     * throws there, which the stage turns into a failed result.
     */
    protected TResult onExecute()
    {
        return null;
    }

    protected void performClick(AccessibilityNodeInfo node)
    {
        node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    protected String getSettingsString(String key)
    {
        return UiTaskUtil.getString(key, UiTaskUtil.PACKAGE_SETTINGS);
    }

    protected String getSystemString(String key)
    {
        return UiTaskUtil.getString(key, UiTaskUtil.PACKAGE_SYSTEM);
    }

    protected String getString(int resId)
    {
        return mContext.getResources().getString(resId);
    }


/*
    ============================================================================================================
    Traversing
    ============================================================================================================
*/
    protected void describeView()
    {
        UiTaskUtil.traverseNode(mRoot);
    }

    protected AccessibilityNodeInfo findClickablePanelByChildText(String text)
    {
        return UiTaskUtil.findClickablePanelByChildText(mRoot, text);
    }

    protected AccessibilityNodeInfo findButtonByText(String text)
    {
        return UiTaskUtil.findButtonByText(mRoot, text);
    }

    protected AccessibilityNodeInfo findButtonById(String buttonId)
    {
        return UiTaskUtil.findButtonById(mRoot, buttonId);
    }

    protected List findSettingsNodesById(String id)
    {
        return findSettingsNodesById(mRoot, id);
    }

    /**
     * Looks up the Settings package id namespace first and the framework "android:id/" namespace
     * only when that gives no match. The returned nodes belong to the caller.
     */
    protected List findSettingsNodesById(AccessibilityNodeInfo parent, String id)
    {
        List<AccessibilityNodeInfo> list = parent.findAccessibilityNodeInfosByViewId(UiTaskUtil.PACKAGE_SETTINGS + ":id/" + id);

        if(list.isEmpty())
        {
            list = parent.findAccessibilityNodeInfosByViewId("android:id/" + id);
        }
        return list;
    }


    /**
     * Gives the first clickable match, or null when neither namespace has one.
     */
    protected AccessibilityNodeInfo findSettingsButtonById(String buttonId)
    {
        AccessibilityNodeInfo node = UiTaskUtil.findButtonById(mRoot, UiTaskUtil.PACKAGE_SETTINGS + ":id/" + buttonId);
        if (node == null) {
            // fall back to the framework id namespace
            node = UiTaskUtil.findButtonById(mRoot, "android:id/" + buttonId);
        }
        return node;
    }

}
