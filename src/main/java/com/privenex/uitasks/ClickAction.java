package com.privenex.uitasks;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;

/**
 * Presses a Settings control found by its view id, else by the Settings string it shows. A
 * control that is missing or disabled is an error.
 */
public class ClickAction extends TaskAction {
    public static String TAG = ClickAction.class.getSimpleName();

    private final String mViewId;
    private final String mStringRes;

    public ClickAction(String viewId, String stringRes) {
        mViewId = viewId;
        mStringRes = stringRes;
    }

    @Override
    protected TResult onExecute() {
        AccessibilityNodeInfo node = findSettingsButtonById(mViewId);
        if (node == null) {
            String text = getSettingsString(mStringRes);
            LogHelper.log(TAG, "by text " + text);
            if (text != null) {
                node = findButtonByText(text);
            }
        }

        if (node != null) {
            if (node.isEnabled()) {
                performClick(node);
                node.recycle();
                return TResult.success();
            }
            node.recycle();
        }
        return TResult.error();
    }
}
