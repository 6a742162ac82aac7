/*
 * Holds its own copy of the packages given by setData and binds each row to the installed app's
 * label and icon. In clean-all mode the remove control deletes the package from the exception
 * table, otherwise from the target table, and then posts a sticky AppListChangeddEvent. Removing a
 * row doesn't change the adapter's own list; the rows change only when setData is called again.
 */
package com.privenex.datacleaner.main;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privenex.datacleaner.App;
import com.privenex.datacleaner.R;
import com.privenex.datacleaner.db.AppEntity;
import com.privenex.datacleaner.db.ExceptionAppDB;
import com.privenex.datacleaner.db.TargetAppDB;
import com.privenex.datacleaner.events.AppListChangeddEvent;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.PackageHelper;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the app list: icon, label and a remove control.
 */
public class TargetAppsAdapter extends RecyclerView.Adapter<TargetAppsAdapter.ViewHolder> {

    public static String TAG = TargetAppsAdapter.class.getSimpleName();

    private final Activity mActivity;
    private List<AppEntity> mApps = new ArrayList<>();

    public TargetAppsAdapter(Activity activity) {
        mActivity = activity;
    }

    /**
     * Null empties the list.
     */
    public void setData(List data) {
        // Copied, so later changes to the caller's list don't alter the rows without a notify. The
        // raw list must hold AppEntity items; an item of another type fails only when its row is
        // bound.
        mApps = data != null ? new ArrayList<AppEntity>(data) : new ArrayList<AppEntity>();
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.item_target_app, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String pkg = mApps.get(position).getPackage();
        String label = PackageHelper.getAppLabel(mActivity, pkg);
        // An empty label falls back to the package name, so the row still names the app.
        holder.mLabel.setText(label.isEmpty() ? pkg : label);
        holder.mIcon.setImageDrawable(PackageHelper.getAppIcon(mActivity, pkg));
        // A new listener on each bind captures this row's package, so a recycled view removes the
        // app it shows now, not the one it was first bound to.
        holder.mRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeApp(pkg);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mApps.size();
    }

    /**
     * Drops the app from the list the mode shows and tells MainFragment, which reloads the list
     * and the total.
     */
    void removeApp(String pkg) {
        LogHelper.log(TAG, "removeApp " + pkg);
        // The mode is read at click time, so the table matches what TargetAppsLoader loaded only
        // if the setting hasn't changed since.
        if (App.settings().getCleanAll()) {
            ExceptionAppDB.remove(pkg);
        } else {
            TargetAppDB.remove(pkg);
        }
        // Sticky, so a subscriber that registers after the post still receives the latest event.
        EventBus.getDefault().postSticky(new AppListChangeddEvent(pkg));
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIcon;
        final TextView mLabel;
        final ImageView mRemove;

        ViewHolder(View view) {
            super(view);
            mIcon = (ImageView) view.findViewById(R.id.appIcon);
            mLabel = (TextView) view.findViewById(R.id.appLabel);
            mRemove = (ImageView) view.findViewById(R.id.removeApp);
        }
    }
}
