package com.privenex.uitasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.privenex.taflib.helpers.LogHelper;

class UiTaskOverlayScreenOffReceiver extends BroadcastReceiver {

    final UiTaskOverlay overlay;

    UiTaskOverlayScreenOffReceiver(UiTaskOverlay overlay) {
        this.overlay = overlay;
    }

    /**
     * On screen off, hides the overlay through the UI thread and unregisters itself. hide's own
     * later unregister then fails and is ignored, and the next show registers again.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        LogHelper.log(UiTaskOverlay.TAG, "onReceive : "+action);

        if(action.equals(Intent.ACTION_SCREEN_OFF)) {

            if(overlay.isShown())
            {
                overlay.hideOnUI();
            }
            try{
                overlay.mContext.unregisterReceiver(overlay.mBroadcastReceiver);

            }
            catch (Exception e)
            {

            }
        }
    }
}
