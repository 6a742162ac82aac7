package com.privenex.uitasks;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import com.privenex.taflib.helpers.AppHelper;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Full-screen window laid over other apps while a task runs. Subclasses supply the view through
 * setupView.
 */
public class UiTaskOverlay {
    public static String TAG = UiTaskOverlay.class.getSimpleName();

    protected View mView;
    protected WindowManager mWinManager;
    protected boolean mIsVisible = false;
    protected Handler mUiHandler;
    protected WindowManager.LayoutParams mOverlayLayoutParams;

    public Context mContext;

    public boolean mRunning = false;

    BroadcastReceiver mBroadcastReceiver = new UiTaskOverlayScreenOffReceiver(this);

    ArrayList mListeners;

    public UiTaskOverlay()
    {
        LogHelper.log(TAG, "UiTaskOverlay ");

        mContext = UiTaskLib.getContext();
        mListeners = new ArrayList();
        initWinManager();
    }

    void initWinManager()
    {

        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // The flags keep key focus on the windows below, keep the screen on, show over the lock
        // screen and dismiss the keyguard.
        params.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        params.format = PixelFormat.RGBA_8888;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;

        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;

        mOverlayLayoutParams = params;

        mWinManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);

        mOverlayLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        mOverlayLayoutParams.x = 0;
        mOverlayLayoutParams.y = 0;


    }

    /**
     * Overrides must call this first, because it creates mUiHandler on the current thread, and
     * must return a view. The base null makes show fail and notify onShowFailed.
     */
    protected View setupView()
    {
        mUiHandler = new Handler();

        return null;

    }


    public synchronized  boolean isShown()
    {
        return mIsVisible;
    }

    /**
     * Valid only after setupView has run, since mUiHandler is created there. The update runs on
     * that handler's thread.
     */
    public void updateProgress(final float progress)
    {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                onProgressUpdated(progress);
            }
        });
    }


    protected void onProgressUpdated(float progress){};
    protected void onViewLoaded()
    {
        LogHelper.log(TAG, "onViewLoaded");
        notifyOnShownListeners();
    }
    protected void onViewUnloaded()
    {
        LogHelper.log(TAG, "onViewUnloaded");

        notifyOnHiddenListeners();

    }


    /**
     * show adds a window view, so it has to run on the UI thread. This posts it there.
     */
    public void showOnUI()
    {

        AppHelper.postOnUi(mContext,new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    public synchronized void show()
    {
        LogHelper.log(TAG, "show "+mIsVisible);

        if(!mIsVisible)
        {

            try {
                mRunning = true;

                mView = setupView();
                // The listener removes itself after the first layout, so onViewLoaded fires once
                // per show. The API split exists because removeOnGlobalLayoutListener only exists
                // from Jelly Bean.
                mView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                        {
                            mView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }else
                        {
                            mView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        onViewLoaded();

                    }
                });

                 mOverlayLayoutParams.x = 0;
                mOverlayLayoutParams.y = 0;
                // The params are rebuilt on every show, so edits to mOverlayLayoutParams made
                // between shows are discarded.
                initWinManager();
                mWinManager.addView(mView, mOverlayLayoutParams);
                mIsVisible = true;

                // The receiver is registered only after addView succeeds. If addView throws,
                // mIsVisible stays false and nothing is registered.
                IntentFilter filter = new IntentFilter();


                filter.addAction(Intent.ACTION_SCREEN_OFF);
                mContext.registerReceiver(mBroadcastReceiver, filter);


            } catch (Exception e) {


                LogHelper.logx(e);
                notifyOnShowFailedListeners();


            }
        }

    }

    public void hideOnUI()
    {

        AppHelper.postOnUi(mContext,new Runnable() {
            @Override
            public void run() {
                hide();
            }
        });
    }

    /**
     * mRunning is cleared even when the overlay is already hidden. Pre-hide listeners run
     * synchronously, before the view is removed, so they can still reach it.
     */
    public synchronized void hide()
    {
        try{

            mRunning = false;
            LogHelper.log(TAG, "hide "+mIsVisible);
            if(!mIsVisible)
            {
                return;
            }


            notifyOnPreHideListeners();
            mWinManager.removeView(mView);
            mIsVisible = false;
        }
        catch (Exception e)
        {
            LogHelper.logx(e);
            return;
        }

        // The screen-off receiver may already have unregistered itself, so a failure here is
        // ignored.
        try {
            mContext.unregisterReceiver(mBroadcastReceiver);

        } catch (Exception e) {

        }

    }




    /*************************************************************
     Listeners
     *************************************************************/

    public void addListener(Listener l)
    {
        mListeners.add(l);
    }

    public  void removeListener(Listener l)
    {
        mListeners.remove(l);
    }


    public void removeAllListeners()
    {
        mListeners.clear();
    }

    /**
     * Listeners run later on mUiHandler's thread, not inside this call. Only the pre-hide
     * notification runs synchronously.
     */
    public  void notifyOnHiddenListeners()
    {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<Listener> iterator = mListeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onHidden();
                }
            }
        });
    }
    public  void notifyOnPreHideListeners()
    {
        Iterator<Listener> iterator = mListeners.iterator();
        while (iterator.hasNext()) {
            iterator.next().onPreHide();
        }
    }


    public  void notifyOnShownListeners()
    {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                Iterator<Listener> iterator = mListeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onShown();
                }
            }
        });
    }

    public  void notifyOnShowFailedListeners()
    {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {

                Iterator<Listener> iterator = mListeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onShowFailed();
                }
            }
        });
    }

    public  void notifyOnCloseClickedListeners()
    {
        mUiHandler.post(new Runnable() {
            @Override
            public void run() {
                // A copy: the listener may remove all listeners while this runs.
                Iterator<Listener> iterator = new ArrayList<Listener>(mListeners).iterator();
                while (iterator.hasNext()) {
                    iterator.next().onCloseClicked();
                }
            }
        });
    }


    public interface Listener {
        void onCloseClicked();
        void onHidden();
        void onPreHide();
        void onShowFailed();
        void onShown();
    }



}
