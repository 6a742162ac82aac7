/*
 * Provides one shared wait overlay that ClearDataAction shows while its tasks run. setupView()
 * builds the view and wires the close button to the close-clicked listeners. updateProgress()
 * hands each update to mUiHandler, which then calls onProgressUpdated() to move the donut and show
 * the current app's label.
 */
package com.privenex.datacleaner.logic.actions;

import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.privenex.datacleaner.R;
import com.privenex.taflib.helpers.PackageHelper;
import com.privenex.uitasks.UiTaskOverlay;

public class OverlayWaitScreen extends UiTaskOverlay
{

    public static String TAG = OverlayWaitScreen.class.getSimpleName();

    DonutProgress mProgressView;
    TextView mAppName;

    private static OverlayWaitScreen sInstance;


    public void updateProgress(final float progress, final String appPackage)
    {

        mUiHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                onProgressUpdated(progress, appPackage);
            }
        });


    }


    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot create
     * two.
     */
    public synchronized static OverlayWaitScreen i()
    {
        if (sInstance == null) {
            sInstance = new OverlayWaitScreen();
        }
        return sInstance;
    }

    @Override
    protected View setupView()
    {

        super.setupView();

        LayoutInflater inflater = LayoutInflater.from(mContext);
        View retView = inflater.inflate(R.layout.overlay_wait_screen, null, false);
        retView.setClickable(true);

        mAppName = (TextView) retView.findViewById(R.id.txt_app_name);
        mProgressView = (DonutProgress) retView.findViewById(R.id.progressBar);
        Button closeBtn = (Button) retView.findViewById(R.id.bt_close);
        TextView subtitle = (TextView) retView.findViewById(R.id.txt_subtitle);

        mProgressView.setMax(100);
        mProgressView.setProgress(0f);


        mProgressView.setText(mContext.getResources().getString(R.string.dclear_title_sub1));


        closeBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Only notifies listeners here; hiding is left to them, and ClearDataAction stops
                // its tasks and hides after a delay.
                mRunning = false;
                mProgressView.setText(mContext.getResources().getString(R.string.dclear_title_sub2));

                notifyOnCloseClickedListeners();
            }
        });


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // smcp is the OpenType small-caps feature; setFontFeatureSettings needs API 21
            // (Lollipop).
            mAppName.setFontFeatureSettings("smcp");
        }

        return retView;
    }


    protected void onProgressUpdated(float progress, String appPackage)
    {
        // progress is a 0..1 fraction: 0.456 gives a donut value of 45.6 out of the max 100 and
        // the text "45%", since the int cast truncates.
        mProgressView.setProgress(progress * 100);
        mProgressView.setText(String.valueOf((int) (progress * 100)) + "%");

        if (appPackage != null) {
            String label = getAppName(appPackage);
            // An empty label, which getAppName returns when the lookup throws, keeps the
            // previously shown name.
            if (!label.isEmpty())
                mAppName.setText(label);
        }
    }


    private String getAppName(String pkg)
    {

        String appName = "";
        try {
            appName = PackageHelper.getAppLabel(mContext, pkg);
        } catch (Exception e) {

        }


        return appName;
    }


}
