/*
 * Gathers per-app data sizes by calling the hidden PackageManager.getPackageSizeInfo through
 * reflection and collects the asynchronous results in add. add keeps a map of entries by package,
 * a running total, and separate user and system lists of packages with nonzero data, all guarded
 * by the object lock. Each stored entry is reported to the overridable onNewItemAdded hook by
 * posting to the handler given at construction, so subclasses receive it on that handler's thread.
 */
package com.privenex.datacleaner.logic;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Handler;

import com.privenex.datacleaner.App;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.types.IndexedHashMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DataReader {

    public static String TAG = DataReader.class.getSimpleName();
    private Context mContext = App.getContext();
    private IndexedHashMap mApps = new IndexedHashMap();

    private long mTotalData;
    private Handler mHandler;
    /**
     * Package names whose last reported size was above zero, split into user apps here and system
     * apps in the next list.
     */
    private List mDataUserApps;
    private List mDataSystemApps;

    public DataReader(Handler handler) {
        mHandler = handler;

        mTotalData = 0;
        mDataUserApps = new ArrayList();
        mDataSystemApps = new ArrayList();

    }

    /**
     * Empty hook for subclasses; it runs on the handler's thread, not on the thread that called
     * add.
     */
    protected void onNewItemAdded(DataInfo info, int index) {
    }

    private void notifyNewItem(final DataInfo info, final int index) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                onNewItemAdded(info, index);
            }
        });

    }

    /**
     * Returns before the size is known; the result arrives later through add.
     */
    public void readData(String packagename) {
        LogHelper.log(TAG, "readData " + packagename);

        readAppDataImpl(packagename);
    }

    public synchronized void clear() {
        mApps.clear();
        mDataUserApps.clear();
        mDataSystemApps.clear();
        mTotalData = 0;
    }

    public synchronized int getAppCount() {
        return mApps.size();
    }

    /**
     * Replacing an entry first backs out its old size and list entry, so a package is counted
     * once. Example: old size 500, new size 300 gives total minus 500 plus 300, a net change of
     * minus 200. A size of zero or less is stored in the map but left out of the total and both
     * lists.
     */
    public synchronized void add(DataInfo itemInfo) {
        DataInfo oldItem = (DataInfo) mApps.get(itemInfo.packagename);
        if (oldItem != null) {
            mTotalData -= oldItem.size;
            if (itemInfo.isSystem && mDataSystemApps.contains(itemInfo.packagename)) {
                mDataSystemApps.remove(itemInfo.packagename);
            }
            if (!itemInfo.isSystem && mDataUserApps.contains(itemInfo.packagename)) {
                mDataUserApps.remove(itemInfo.packagename);
            }

        }
        LogHelper.log(TAG, "add datainfo size  " + itemInfo.size);

        if (itemInfo.size > 0) {
            mTotalData += itemInfo.size;
            if (itemInfo.isSystem) {
                mDataSystemApps.add(itemInfo.packagename);
            } else {
                mDataUserApps.add(itemInfo.packagename);
            }
        }


        mApps.put(itemInfo.packagename, itemInfo);

        int index = mApps.size() - 1;
        notifyNewItem(itemInfo, index);
    }

    public synchronized long getTotalData() {
        return mTotalData;
    }

    /**
     * Returns a new list with user apps first, then system apps; changing it does not touch the
     * reader's own lists.
     */
    public synchronized List getDataApps() {
        List list = new ArrayList();
        list.addAll(mDataUserApps);
        list.addAll(mDataSystemApps);
        return list;
    }


    private void readAppDataImpl(String packagename) {
        boolean isSystemPackage = false;
        PackageManager pm = mContext.getPackageManager();

        // check if it is a system app
        try {
            ApplicationInfo info = pm.getApplicationInfo(packagename, 0);
            // Updated system apps count as system too; if the lookup throws, the package is
            // treated as a user app.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                isSystemPackage = true;
            } else if ((info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                isSystemPackage = true;
            }
        } catch (Exception e) {
            LogHelper.logx(e);
        }
        final boolean finalIsSystemPackage = isSystemPackage;

        try {
            // getPackageSizeInfo is hidden, so it is called through reflection
            Method method = pm.getClass().getMethod("getPackageSizeInfo",
                    String.class, IPackageStatsObserver.class);
            method.invoke(pm, packagename, new IPackageStatsObserver.Stub() {
                @Override
                public void onGetStatsCompleted(PackageStats pStats, boolean b) {
                    // Sums internal and external app data, for example 2,000,000 plus 500,000
                    // gives 2,500,000 bytes; other size fields of PackageStats are not counted.
                    long size = pStats.dataSize + pStats.externalDataSize;
                    add(new DataInfo(pStats.packageName, size, finalIsSystemPackage));
                }
            });
        } catch (Exception e) {
            LogHelper.logx(e);
        }
    }

    public static class DataInfo {
        public String packagename = "";
        public long size = 0;
        public boolean isSystem = false;

        public DataInfo(String app, long size) {
            this.packagename = app;
            this.size = size;
        }

        public DataInfo(String app, long size, boolean isSystem) {
            this.packagename = app;
            this.size = size;
            this.isSystem = isSystem;
        }
    }
}
