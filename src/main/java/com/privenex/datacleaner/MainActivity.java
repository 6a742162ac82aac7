/*
 * Creates the Upgrader that the activity hands out through IClientController, and on a fresh start
 * puts a MainFragment into the content view under MainFragment.TAG. When a new intent carries
 * ACTION_CHECK_PERMISSIONS, the activity finds that fragment by the same tag and asks it to check
 * the clean constraints.
 */
package com.privenex.datacleaner;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.privenex.datacleaner.logic.IClientController;
import com.privenex.datacleaner.main.MainFragment;
import com.privenex.datacleaner.pro.Upgrader;
import com.privenex.taflib.helpers.LogHelper;

/**
 * Hosts MainFragment. Started with ACTION_CHECK_PERMISSIONS it offers the missing permissions.
 */
public class MainActivity extends AppCompatActivity implements IClientController {

    public static String TAG = MainActivity.class.getSimpleName();
    public static final String ACTION_CHECK_PERMISSIONS = "com.privenex.datacleaner.action.CHECK_PERMISSIONS";

    private Upgrader mUpgrader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogHelper.log(TAG, "onCreate");
        mUpgrader = new Upgrader(this);
        // Only on the first creation: after a recreation the fragment manager restores the
        // fragment itself, and replacing it would throw away the restored instance and its state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new MainFragment(), MainFragment.TAG)
                    .commit();
        }
    }

    /**
     * A running MainActivity started again with ACTION_CHECK_PERMISSIONS offers them too.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Makes later getIntent calls return this newest intent rather than the one that first
        // started the activity.
        setIntent(intent);
        MainFragment fragment = (MainFragment) getFragmentManager().findFragmentByTag(MainFragment.TAG);
        if (fragment != null && ACTION_CHECK_PERMISSIONS.equals(intent.getAction())) {
            fragment.checkCleanConstraints();
        }
    }

    @Override
    public Upgrader upgrader() {
        return mUpgrader;
    }
}
