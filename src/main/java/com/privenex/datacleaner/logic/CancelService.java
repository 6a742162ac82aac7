/*
 * Handles each intent on the IntentService worker thread: it stops running actions through
 * ServerManager and then brings MainActivity to the front.
 */
package com.privenex.datacleaner.logic;

import android.app.IntentService;
import android.content.Intent;

import com.privenex.datacleaner.MainActivity;
import com.privenex.taflib.helpers.LogHelper;

public class CancelService extends IntentService {
    String TAG = CancelService.class.getSimpleName();

    public CancelService() {
        super(CancelService.class.getSimpleName());
    }

    public CancelService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LogHelper.log(TAG, "onHandleIntent");

        ServerManager.stopActions();

        Intent activityIntent = new Intent(getApplicationContext(), MainActivity.class);

        // NEW_TASK is required to start an activity from a service context; CLEAR_TOP with
        // SINGLE_TOP reuses an existing MainActivity instead of stacking a new one.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(activityIntent);
    }


}
