/*
 * Runs as a started Android service that receives action intents, queues each one as a
 * ProcessActionTask on a private HandlerThread, and dispatches it to start, stop or unload
 * handlers that share the service's foreground state. The worker thread is created in onCreate and
 * quit in onDestroy, so any action still queued when the service is destroyed is dropped. Starting
 * actions first checks the start conditions from ServerManager; if they are missing, it may open
 * MainActivity to check permissions and then unloads itself. Whether the service stays alive after
 * actions stop, or runs in the foreground only while they run, depends on the activate-server
 * setting.
 */
package com.privenex.datacleaner.logic;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.support.annotation.Nullable;

import com.privenex.datacleaner.App;
import com.privenex.datacleaner.MainActivity;
import com.privenex.datacleaner.R;
import com.privenex.datacleaner.utils.Util;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;

import java.lang.ref.WeakReference;

public class Server extends Service {
    public static String TAG = Server.class.getSimpleName();
    public static long UPDATE_NOTIFICATION_DELAY = 20*1000;

    public static String EXTRA_ARGS = "extraArgs";
    public static String KEY_RECEIVER = "dataReceiver";
    public static String KEY_RESULT = "dataResult";
    public static String KEY_STATE = "dataState";
    public static String KEY_ERROR = "keyError";

    /**
     * These strings are built when the class is first loaded, so App.getContext() must already
     * return a context by the time Server or ServerManager is first used.
     */
    public static String ACTION_START_ACTIONS = App.getContext().getPackageName() + ".action.startActions";
    public static String ACTION_STOP_ACTIONS = App.getContext().getPackageName() + ".action.stopActions";
    public static String ACTION_IS_RUNNING = App.getContext().getPackageName() + ".action.isRunning";
    public static String ACTION_UNLOAD = App.getContext().getPackageName() + ".action.unload";
    public static String ACTION_ACTIVATE = App.getContext().getPackageName() + ".action.activate";
    public static String ACTION_DEACTIVATE = App.getContext().getPackageName() + ".action.deactivate";
    public static String ACTION_RECOVER = App.getContext().getPackageName() + ".action.recover";
    public static String ARG_FROM_WIDGET = App.getContext().getPackageName() + ".arg.fromWidget";
    public static String ARG_FROM_NOTIFICATION = App.getContext().getPackageName() + ".arg.fromNotification";
    protected volatile HandlerThread mThread;
    protected volatile Handler mAsyncHandler;
    boolean mUpdateNotification;
    boolean mActionStartedFromWidget;

    /**
     * Shares the worker looper with mAsyncHandler, and stopThreads clears its pending callbacks
     * too.
     */
    Handler mNotifHandler;
    boolean mActivated;
    Context mContext;

    /**
     * Holds the service only weakly, so a queued task does not keep a destroyed service alive; if
     * it has been collected, the action is skipped.
     */
    public static class ProcessActionTask implements Runnable {
       WeakReference outerPtr;
        Intent intent;
        ResultReceiver receiver;
        public ProcessActionTask( Server outer, Intent i,  ResultReceiver r){
            super();
            outerPtr = new WeakReference(outer);
            intent = i;
            receiver = r;
        }

        public void run(){
            Server server = (Server)outerPtr.get();
            if(server != null){
                server.processAction(intent , receiver);
            }
        }
    }

    public static class ServerStateListener {

        public void onStateChanged(int state){

        }
    }

    @Override
    public void onCreate() {
        mContext = getApplicationContext();
        // The locale is applied to the application context before super.onCreate, so resources
        // loaded later, such as the pro-feature message, use the chosen language.
        Util.setLocale(mContext, App.settings().getLanguage());

        super.onCreate();
        LogHelper.log(TAG, "onCreate");
        init();
    }

    private void init(){

        startThreads();
        mActivated = false;
        mActionStartedFromWidget = false;
        mUpdateNotification = false;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // process start command

        String action;
        ResultReceiver receiver = null;

        // A null intent arrives when the system recreates this START_STICKY service. It is turned
        // into ACTION_RECOVER with no receiver, and processAction has no branch for that action.
        if(intent == null){
            LogHelper.log(TAG,"onStartCommand   intent is null");
            action = ACTION_RECOVER;
            intent  = new Intent();
            intent.setAction(action);
        } else {
            LogHelper.log(TAG,"onStartCommand   action : " + intent.getAction());
            action = intent.getAction();
            receiver = intent.getParcelableExtra(Server.KEY_RECEIVER);
        }

        try {
            // Intents without an action are ignored but still keep the service started.
            if(action != null){
                mAsyncHandler.post(new ProcessActionTask(this, intent, receiver));
            }

        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        LogHelper.log(TAG,"onDestroy");
        super.onDestroy();
        // Pending actions are discarded here, not run, because the looper quits after their
        // callbacks are removed.
        stopThreads();
        System.gc();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The action handlers are synchronized on the service so they cannot overlap. This one returns
     * false when the start conditions are missing or an exception occurs, and true otherwise, even
     * when actions are already running.
     */
    synchronized public boolean startActionsAction(Intent intent, ResultReceiver receiver){
        LogHelper.log( TAG, "startActionsAction");
        boolean wasActivated = true;

        try {
            boolean fromNotification = intent.hasExtra(ARG_FROM_NOTIFICATION);
            boolean fromWidget = intent.hasExtra(ARG_FROM_WIDGET);

            if(fromNotification)
                Util.closeNotificationPanel();

            // Without the required permissions, open the app to check them and unload the server
            if(!ServerManager.hasStartConditions()) {
                // MainActivity is opened only for widget or notification triggers; the service
                // unloads in every case where the conditions are missing.
                if(fromNotification || fromWidget) {
                    Intent startIntent = new Intent(mContext, MainActivity.class);
                    startIntent.setAction(MainActivity.ACTION_CHECK_PERMISSIONS);
                    startIntent.setFlags(
                            Intent.FLAG_ACTIVITY_SINGLE_TOP
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    mContext.startActivity(startIntent);
                }
                unloadAction(null, null);
                wasActivated = false;
            }


            else if(!ActionController.i().isRunning()){
                // When the server is not set to stay active, it runs in the foreground with
                // the actions notification while actions run. unloadAction removes it.
                if (!App.settings().getActivateServer()) {
                    // The foreground notification is posted before the controller starts, so the
                    // service is foreground while actions run; unloadAction removes it.
                    Notification notification = NotificationUtil.buildActionsNotification();
                    startForeground(NotificationUtil.NOTIFICATION_ID,
                            notification);
                }
                // For example, a start from the widget gives showResult false, while a start from
                // inside the app gives true.
                boolean showResult = !fromWidget && !fromNotification;
                if(intent.getAction().equals(ACTION_START_ACTIONS)) {
                    // Actions start when cleaning system apps is off or the user is pro; otherwise
                    // only the pro-feature toast is shown.
                    if(!App.settings().getCleanSystemApps() || App.isPro()) {
                        ActionController.i().start(showResult);
                    }
                    else{
                        String str = getResources().getString(R.string.message_require_pro_feature);
                        MsgHelper.toastLong(mContext, str);
                    }
                }
            }

        } catch (Exception e) {
            LogHelper.logx(e);
            wasActivated = false;
        }

        return wasActivated;
    }

    synchronized public boolean stopActionsAction(Intent intent, ResultReceiver receiver){
        LogHelper.log( TAG,"stopActionsAction");
        boolean rslt = false;

        try {
            ActionController.i().stop();

            // With activate-server on, the service stays alive after stopping; otherwise it
            // unloads.
            if(!App.settings().getActivateServer()) {
               unloadAction(null, null);
            }
            rslt = true;

        } catch (Exception e) {
            LogHelper.logx(e);
        }

        return rslt;
    }

    /**
     * stopForeground(true) also removes the notification, and stopSelf leads to onDestroy, which
     * quits the worker thread.
     */
    synchronized public boolean unloadAction(Intent intent, ResultReceiver receiver){
        LogHelper.log( TAG,"unloadAction");
        boolean rslt = true;

        try {
            stopForeground(true);
            if(ActionController.i().isRunning())
                ActionController.i().stop();
            stopSelf();

        } catch (Exception e) {
            LogHelper.logx(e);
            rslt = false;
        }

        return rslt;
    }



    protected void sendResult(ResultReceiver receiver, int statusCode, boolean result){
        sendResult(receiver, statusCode,  result, 0);
    }

    /**
     * The receiver must not be null. errorId defaults to 0 through the shorter overload, and
     * statusCode becomes the result code seen by the receiver.
     */
    protected void sendResult(ResultReceiver receiver, int statusCode, boolean result , int errorId){
        Bundle b = new Bundle();
        b.putBoolean(KEY_RESULT, result);
        b.putInt(KEY_ERROR, errorId);
        receiver.send(statusCode , b);
    }


    private void startThreads() {

        mThread = new HandlerThread("");
        // Because there is a single worker thread, queued actions run one at a time in the order
        // they were posted.
        mThread.start();

        mAsyncHandler = new Handler(mThread.getLooper());
        mNotifHandler = new Handler(mThread.getLooper());
    }

    private void stopThreads() {

        mNotifHandler.removeCallbacksAndMessages(null);
        mAsyncHandler.removeCallbacksAndMessages(null);
        mThread.getLooper().quit();
    }

    protected Context getContext(){
        return mContext;
    }

    /**
     * Only the start, stop and unload actions are handled; any other action, including
     * ACTION_RECOVER, does nothing, and the return value is always true.
     */
    protected boolean processAction(Intent intent, ResultReceiver receiver){
        if(intent.getAction().equals(ACTION_START_ACTIONS)) {
            startActionsAction(intent, receiver);
        }
        else if(intent.getAction().equals(ACTION_STOP_ACTIONS)) {
            stopActionsAction(intent, receiver);
        }

        else if(intent.getAction().equals(ACTION_UNLOAD)) {
            unloadAction(intent, receiver);
        }
        return  true;
    }
}
