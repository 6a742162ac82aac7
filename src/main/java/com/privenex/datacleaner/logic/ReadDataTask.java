/*
 * Builds a list of package names, reads data for each one in the background through a DataReader
 * subclass, and reports start, progress and completion to a Listener. A non-empty custom list from
 * addApp replaces the automatic list, which otherwise holds user and/or system apps minus those
 * stored in ExceptionAppDB. The listener, the app flags and addApp calls must all be set before
 * the task executes, because doInBackground reads them once. MyDataReader shares mParamCount,
 * mListener and mDataReader with the task to turn each added item's position into progress and to
 * detect the last one.
 */
package com.privenex.datacleaner.logic;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.privenex.datacleaner.App;
import com.privenex.datacleaner.db.AppEntity;
import com.privenex.datacleaner.db.ExceptionAppDB;
import com.privenex.taflib.helpers.LogHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public  class ReadDataTask extends AsyncTask<Void, Long, Long> {

    Listener mListener;
    MyDataReader mDataReader;
    /**
     * Set in doInBackground before any read, and used by MyDataReader as the progress divisor and
     * as the test for the last item.
     */
    int mParamCount = 0;
    boolean mEnableUserApps = false;
    boolean mEnableSystemApps = false;
    Handler mHandler;
    List mCustomList;

    public interface Listener {
        void onReadDataPreStart(int appsCount);
        void onReadDataProgress(float progress, DataReader.DataInfo dataInfo , DataReader dataReader);
        void onReadDataCompleted(DataReader dataReader);
    }

    static class MyDataReader extends DataReader {
        final ReadDataTask task;

        public MyDataReader(ReadDataTask task, Handler handler) {
            super(handler);
            this.task = task;
        }

        @Override
        protected void onNewItemAdded(DataReader.DataInfo dataInfo,int pos) {
            LogHelper.log(TAG, "onNewItemAdded " + dataInfo.packagename + " : " + dataInfo.size);
            if(task.mListener != null) {
                // Progress is one-based over the total, e.g. pos 2 with mParamCount 4 gives
                // (2+1)/4 = 0.75.
                float progress = (float)(pos+1)/task.mParamCount;
                task.mListener.onReadDataProgress(progress, dataInfo, task.mDataReader);

                // Completion is reported when the last position arrives, e.g. pos 3 when
                // mParamCount is 4, so it depends on items being added with the positions 0 to
                // count-1.
                if(pos ==  task.mParamCount-1){
                    if(task.mListener != null)
                        task.mListener.onReadDataCompleted(task.mDataReader);
                }
            }
        }
    }

    public ReadDataTask(Handler handler) {
        super();
        mHandler = handler;
        mCustomList = new ArrayList();
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    public void enableUserApps(boolean enable) {
        mEnableUserApps = enable;
    }

    public void enableSystemApps(boolean enable) {
        mEnableSystemApps = enable;
    }

    public void addApp(String packageName) {
        mCustomList.add(packageName);
    }

    @Override
    protected Long doInBackground(Void... args) {

        // Without a supplied handler, the main looper's handler is passed to the DataReader.
        if(mHandler == null)
            mHandler = new Handler(Looper.getMainLooper());

        mDataReader = new MyDataReader(this, mHandler);
        mDataReader.clear();

        List list = new ArrayList();
        // The exception list is applied only to the automatic lists; custom package names are read
        // even if they are in ExceptionAppDB.
        if(!mCustomList.isEmpty()){
            list.addAll(mCustomList);
        } else {
            if (mEnableUserApps) {
                list.addAll(SystemUtil.getUserApps(App.getContext(), true));
            }

            if (mEnableSystemApps) {
                list.addAll(SystemUtil.getSystemApps(App.getContext(), true));
            }
            for (AppEntity app : ExceptionAppDB.getAll()) {
                list.remove(app.getPackage());
            }
        }

        mParamCount = list.size();
        // This runs on the background thread, not the UI thread, so the listener must not touch
        // views directly here.
        if(mListener != null)
            mListener.onReadDataPreStart(list.size());

        Iterator it = list.iterator();
        while(it.hasNext()){
                mDataReader.readData((String)it.next());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Long result) {
        super.onPostExecute(result);

        // With an empty list, onNewItemAdded never fires, so completion is reported here instead.
        if(mParamCount == 0){
            LogHelper.log("onPostExecute mParamCount == 0  ");
            if(mListener != null)
                mListener.onReadDataCompleted( mDataReader);
        }
    }

}
