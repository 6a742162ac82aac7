package com.privenex.uitasks.forcestop;

import android.view.accessibility.AccessibilityNodeInfo;

import com.privenex.taflib.helpers.LogHelper;
import com.privenex.uitasks.TResult;
import com.privenex.uitasks.TaskAction;

public class ConfirmAction extends TaskAction {
    public static String TAG = ConfirmAction.class.getSimpleName();

    // Name of the Settings app's string resource, used when the "OK" button is not found
    static String STRING_RES_FORCE_STOP = "force_stop";

    @Override
    protected TResult onExecute() {
        String btnText = mContext.getResources().getString(android.R.string.ok);

        LogHelper.log(TAG, "btnText " + btnText);
        AccessibilityNodeInfo buttonInfo = findButtonByText(btnText);

        // When no button shows the platform "OK" text, look for the Settings app's own
        // "force_stop" label instead.
        if (buttonInfo == null) {
            btnText = getSettingsString(STRING_RES_FORCE_STOP);
            LogHelper.log(TAG, "btnText 2 " + btnText);
            buttonInfo = findButtonByText(btnText);
        }

        if (buttonInfo != null) {
            if (buttonInfo.isEnabled()) {
                performClick(buttonInfo);
                buttonInfo.recycle();
                return TResult.success();
            }
            // A disabled button still counts as an error. The node is recycled on both paths
            // before returning.
            buttonInfo.recycle();
        }

        return TResult.error();
    }
}
