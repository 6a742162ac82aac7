/*
 * Main screen: a list of chosen apps fed by a loader, an arc gauge plus a size label filled by a
 * ReadDataTask scan, switches for the scan scope, an add button and a clean button. Switch changes
 * are saved in App.settings() and each one starts a new scan through readData. The clean-all
 * setting picks both the table that picks are stored in and whether the scan covers whole app
 * categories or only the target list. Scan progress and EventBus list changes come back through
 * callbacks, and every view update is posted to mUiHandler.
 */
package com.privenex.datacleaner.main;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.github.lzyzsd.circleprogress.ArcProgress;
import com.privenex.datacleaner.App;
import com.privenex.datacleaner.MainActivity;
import com.privenex.datacleaner.R;
import com.privenex.datacleaner.db.AppEntity;
import com.privenex.datacleaner.db.ExceptionAppDB;
import com.privenex.datacleaner.db.TargetAppDB;
import com.privenex.datacleaner.events.AppListChangeddEvent;
import com.privenex.datacleaner.events.PerAppListChangeddEvent;
import com.privenex.datacleaner.logic.DataReader;
import com.privenex.datacleaner.logic.IClientController;
import com.privenex.datacleaner.logic.ReadDataTask;
import com.privenex.datacleaner.logic.ServerManager;
import com.privenex.datacleaner.permission.OverlayPermission;
import com.privenex.datacleaner.pro.ProHelper;
import com.privenex.datacleaner.ui.listDialog.DefaultListDialog;
import com.privenex.datacleaner.ui.listDialog.Entry;
import com.privenex.datacleaner.utils.FeatureUtil;
import com.privenex.datacleaner.utils.PermissionManager;
import com.privenex.taflib.helpers.LangHelper;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.ThemeHelper;
import com.privenex.taflib.helpers.ViewHelper;

import de.greenrobot.event.EventBus;

import java.text.Collator;
import java.util.Comparator;
import java.util.List;

public class MainFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<List>, ReadDataTask.Listener {


    public static String TAG = MainFragment.class.getSimpleName();

    protected final static int LOADER_ID = 1;
    Context mContext;
    protected IClientController mClientController;

    /**
     * Compares entry titles with a Collator for the default locale, so labels sort by that
     * locale's rules and not by raw char codes; InstalledAppsFactory uses it too.
     */
    protected final static Comparator ALPHA_COMPARATOR = new Comparator<Entry>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(Entry object1, Entry object2) {
            return sCollator.compare(object1.getTitle(), object2.getTitle());
        }
    };

    TextView mAppListTitle;
    TextView mAppresetView;
    SwitchCompat mCustomAppsView;

    protected RecyclerView mListView;
    protected FloatingActionButton mAddBtn;
    protected TargetAppsAdapter mAdapter;

    protected InstalledAppsFactory mInstalledAppsFactory;
    protected ItemSelectionListenerImp mItemSelectionListener;
    protected DefaultListDialog mInstalledAppsDialog;

    protected AppCompatDialog mRequestAccessibilityPermissionDialog;
    AppCompatDialog mRequestOverlayPermissionDialog;
    ReadDataTask mReadDataTask;

    ArcProgress mCacheProgress;
    protected ImageView mClean;
    protected Handler mUiHandler;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        LogHelper.log(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Keeps the application context so the factories and listeners built below do not hold on
        // to the activity.
        mContext = getActivity().getApplicationContext();
        // Built in onCreate, so it is tied to the main thread; the runnables posted to it touch
        // views there.
        mUiHandler = new Handler();
        mInstalledAppsFactory = new InstalledAppsFactory(this);
        mItemSelectionListener = new ItemSelectionListenerImp(this);

        mRequestAccessibilityPermissionDialog = PermissionManager.createRequestAccessibilityPermissionDialog(this);
        mRequestOverlayPermissionDialog = PermissionManager.createRequestOverlayPermissionDialog(this);
        // The host activity must implement IClientController, or this cast throws
        // ClassCastException.
        mClientController = (IClientController) getActivity();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        initView(rootView);
        return rootView;
    }


    protected void initView(View rootView) {
        mListView = (RecyclerView) rootView.findViewById(R.id.targetAppList);
        mAddBtn = (FloatingActionButton) rootView.findViewById(R.id.addApp);
        mCacheProgress = (ArcProgress) rootView.findViewById(R.id.junkProgress);
        mAppresetView = (TextView) rootView.findViewById(R.id.appresetView);
        mClean = (ImageView) rootView.findViewById(R.id.clean);
        final SwitchCompat cleanUserApps = (SwitchCompat) rootView.findViewById(R.id.cleanUserApps);
        final SwitchCompat cleanSystemApps = (SwitchCompat) rootView.findViewById(R.id.cleanSystemApps);
        mAppListTitle = (TextView) rootView.findViewById(R.id.targetAppTitle);
        mCustomAppsView = (SwitchCompat) rootView.findViewById(R.id.switchAll);

        // The adapter starts empty and is filled by onLoadFinished.
        mAdapter = new TargetAppsAdapter(getActivity());
        mListView.setAdapter(mAdapter);
        mListView.setHasFixedSize(true);
        mListView.setLayoutManager(new LinearLayoutManager(mContext));
        mListView.addItemDecoration(new DividerItemDecoration(getActivity(), LinearLayoutManager.VERTICAL));

        registerForContextMenu(mListView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAppListTitle.setFontFeatureSettings("smcp");
        }

        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectApp();
            }
        });

        mClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkCleanConstraints()) {
                    ServerManager.startActions();
                }
            }
        });

        // Max and progress start at 0 until onReadDataProgress learns the app count.
        mCacheProgress.setSuffixText("");
        mCacheProgress.setProgress(0);
        mCacheProgress.setMax(0);


        // at least one check
        if (!App.settings().getCleanUserApps() && !App.settings().getCleanSystemApps()) {
            App.settings().setCleanUserApps(true);
        }
        // The switches are set before their listeners are attached, so these initial values start
        // no scan.
        cleanUserApps.setChecked(App.settings().getCleanUserApps());
        if (!App.isPro()) {
            // Without pro the system switch is shown off, but the stored setting is left as it is.
            cleanSystemApps.setChecked(false);
        } else {
            cleanSystemApps.setChecked(App.settings().getCleanSystemApps());
        }

        cleanUserApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                App.settings().setCleanUserApps(b);
                // The scan is posted, not run here, so it starts after the click has been handled.
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        readData();
                    }
                });
            }
        });


        cleanSystemApps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Turning system apps on without pro shows the upgrade prompt and flips the switch
                // back; that flip calls this listener again with false, which saves false and
                // starts a scan.
                if (b && !App.isPro()) {
                    ProHelper.alertProFeatureRestriction(getActivity(), new Runnable() {
                        public void run() {
                            mClientController.upgrader().upgrade();
                        }
                    });
                    compoundButton.setChecked(false);

                } else {
                    App.settings().setCleanSystemApps(b);
                    mUiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            readData();
                        }
                    });
                }
            }
        });


        // The switch is checked when a custom list is in use, so it stores the inverse as
        // clean-all.
        mCustomAppsView.setChecked(!App.settings().getCleanAll());
        mCustomAppsView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                App.settings().setCleanAll(!b);
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Both steps run because the mode changes the scan scope and also which
                        // table the list and title show.
                        readData();
                        refreshList();
                    }
                });
            }
        });
    }

    /**
     * Cancels the running scan and detaches its listener, so a stale task cannot report into the
     * gauge after a newer one starts.
     */
    final void readData() {
        if (mReadDataTask != null) {
            mReadDataTask.cancel(true);
            mReadDataTask.setListener(null);
        }

        mReadDataTask = new ReadDataTask(mUiHandler);
        mReadDataTask.setListener(MainFragment.this);
        // In clean-all mode the task scans whole user and system categories by their switches;
        // otherwise it is given only the packages stored in TargetAppDB.
        if (App.settings().getCleanAll()) {
            mReadDataTask.enableUserApps(App.settings().getCleanUserApps());

            mReadDataTask.enableSystemApps(App.settings().getCleanSystemApps());

        } else {
            List<AppEntity> apps = TargetAppDB.getAll();
            for (AppEntity app : apps) {
                mReadDataTask.addApp(app.getPackage());
            }
        }

        mReadDataTask.execute();
    }

    /**
     * Checks overlay permission first, then the accessibility service, and shows at most one
     * request dialog per call; it returns true only when both are granted.
     */
    public boolean checkCleanConstraints() {
        boolean ok = false;
        if (!OverlayPermission.hasOverlayPermissionGranted()) {
            mRequestOverlayPermissionDialog.show();
        } else if (!FeatureUtil.isAccessibilityServiceEnabled()) {
            mRequestAccessibilityPermissionDialog.show();
        } else
            ok = true;

        return ok;
    }

    public void onEvent(AppListChangeddEvent e) {

        // Removes the sticky event so the registerSticky call in onResume does not deliver it
        // again.
        EventBus.getDefault().removeStickyEvent(e);
        refreshList();
        // A change to the app list reloads the list and rescans sizes; the per-app event below
        // only reloads the list.
        readData();
    }

    public void onEvent(PerAppListChangeddEvent e) {

        EventBus.getDefault().removeStickyEvent(e);
        refreshList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LogHelper.log(TAG, "onActivityCreated");

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(ProHelper.getAppTitle(mContext));
        ViewHelper.fixViewGroupRtl(mContext, getView());

        // The loader must exist before refreshList, which only force-loads a loader that is
        // already there.
        getLoaderManager().initLoader(LOADER_ID, null, this);
        refreshList();

        // When the activity was opened with the permission-check action, the request dialogs are
        // shown right away.
        if (getActivity().getIntent() != null && MainActivity.ACTION_CHECK_PERMISSIONS.equals(getActivity().getIntent().getAction())) {
            checkCleanConstraints();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts a new scan each time the fragment becomes visible, so it always creates
        // mReadDataTask before onStop uses it.
        readData();
    }


    @Override
    public void onResume() {
        super.onResume();
        LogHelper.log(TAG, "onResume");
        if (mInstalledAppsDialog != null) {
            // Puts mItemSelectionListener back on the dialog built by selectApp.
            mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
        }
        EventBus.getDefault().registerSticky(this);
    }

    @Override
    public void onPause() {
        if (mRequestAccessibilityPermissionDialog.isShowing()) {
            mRequestAccessibilityPermissionDialog.hide();
        }
        if (mRequestOverlayPermissionDialog.isShowing()) {
            mRequestOverlayPermissionDialog.hide();
        }

        // The picker is dismissed on pause, and selectApp builds a new one on the next tap.
        if (mInstalledAppsDialog != null && mInstalledAppsDialog.isShowing()) {
            mInstalledAppsDialog.dismiss();
        }

        super.onPause();
        LogHelper.log(TAG, "onPause");
        // Events are only delivered between onResume and onPause, and sticky ones posted meanwhile
        // arrive on the next resume.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        LogHelper.log(TAG, "onStop");
        // Only detaches the listener, so the scan can keep going but no longer updates this
        // fragment.
        mReadDataTask.setListener(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogHelper.log(TAG, "onDestroy");
        getLoaderManager().destroyLoader(LOADER_ID);

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_main_fragment, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * True only while the activity exists and is not finishing and the fragment is added, not
     * detached and not being removed.
     */
    boolean isUiAvailable() {
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing() && !isDetached()
                && !isRemoving() && isAdded())
            return true;
        return false;
    }

    protected void refreshList() {

        // If the loader has not been created yet, only a log line is written and the list is left
        // as it is.
        if (getLoaderManager().getLoader(LOADER_ID) != null)
            getLoaderManager().getLoader(LOADER_ID).forceLoad();
        else
            LogHelper.log(TAG, "getLoader null");


        // The heading follows the same clean-all setting that addApp and InstalledAppsFactory use.
        if (App.settings().getCleanAll())
            mAppListTitle.setText(R.string.include_apps);
        else
            mAppListTitle.setText(R.string.exclude_apps);

    }


    protected void selectApp() {
        int theme = ThemeHelper.getResourceId(getActivity(), R.attr.themeDialog);
        String title = mContext.getResources().getString(R.string.select_installed_app);
        // Each tap builds a new multi-select dialog that uses the shared factory and listener.
        mInstalledAppsDialog = new DefaultListDialog(title, mInstalledAppsFactory);
        mInstalledAppsDialog.setTheme(theme);
        mInstalledAppsDialog.addItemSelectionListener(mItemSelectionListener);
        mInstalledAppsDialog.setSelectionMode(DefaultListDialog.SELECTION_MODE_MULTIPLE);

        FragmentManager fm = getFragmentManager();
        // The dialog is only shown while isUiAvailable holds; otherwise it is built but never
        // shown.
        if (isUiAvailable())
            mInstalledAppsDialog.show(fm, null);
    }


    /**
     * A non-null package goes to ExceptionAppDB in clean-all mode and to TargetAppDB otherwise; a
     * null package stores nothing, and the result is true in both cases.
     */
    protected boolean addApp(final String pkgStr) {
        if (pkgStr != null) {
            AppEntity app = new AppEntity(pkgStr);
            if (App.settings().getCleanAll()) {
                ExceptionAppDB.add(app);
            } else {
                TargetAppDB.add(app);
            }
        }

        return true;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        LogHelper.log("onCreateLoader");

        return new TargetAppsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader loader, List data) {
        LogHelper.log("onLoadFinished");
        mAdapter.setData(data);

    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Clears the adapter with null when the loader is reset, so no stale rows are left.
        mAdapter.setData(null);

    }


    @Override
    public void onReadDataCompleted(final DataReader reader) {
        LogHelper.log(TAG, "onReadCacheCompleted " + Formatter
                .formatFileSize(mContext, reader.getTotalData()));
        mUiHandler.post(new Runnable() {
            public void run() {



                mAppresetView.setText(Formatter
                        .formatFileSize(mContext, reader.getTotalData()));

                // When no apps were scanned the gauge is set back to 0, because no progress
                // callback moved it.
                if (reader.getAppCount() == 0) {
                    mCacheProgress.setProgress(0);
                }

            }
        });
    }

    @Override
    public void onReadDataPreStart(final int nbApps) {

    }

    @Override
    public void onReadDataProgress(final float progress,
                                      DataReader.DataInfo data, final DataReader reader) {
        mUiHandler.post(new Runnable() {
            public void run() {
                // The gauge max is set to the app count, and progress is the fraction times that
                // count, truncated; for example 0.5 of 8 apps gives 4, and 0.3 of 8 gives 2.
                if (mCacheProgress.getMax() != reader.getAppCount())
                    mCacheProgress.setMax(reader.getAppCount());
                int p = (int) (progress * reader.getAppCount());
                LogHelper.log(TAG, "onReadCacheProgress " + p);
                mCacheProgress.setProgress(p);

                // The size label shows the running total, so it grows as each app is scanned.
                mAppresetView.setText(Formatter
                        .formatFileSize(mContext, reader.getTotalData()));
            }
        });

        LangHelper.sleep(10L);
    }

}
