/*
 * Wraps the billing Store for the single pro SKU. isPurchased asks the store whether that SKU is
 * owned. upgrade starts a purchase tied to the activity given at construction.
 */
package com.privenex.datacleaner.pro;

import android.app.Activity;

import com.privenex.datacleaner.R;
import com.privenex.taflib.helpers.LogHelper;
import com.privenex.taflib.helpers.MsgHelper;

import billing.Store;

/**
 * Buys the pro upgrade from the store.
 */
public class Upgrader {

    public static String TAG = Upgrader.class.getSimpleName();
    public static final String SKU_PRO = "pro";

    private final Activity mActivity;

    public Upgrader(Activity activity) {
        mActivity = activity;
    }

    public static boolean isPurchased() {
        return Store.isOwned(SKU_PRO);
    }

    /**
     * Starts the purchase; the user is told when it was not paid.
     */
    public void upgrade() {
        LogHelper.log(TAG, "upgrade");
        Store.purchase(mActivity, SKU_PRO, new Store.PurchaseListener() {
            @Override
            public void onPurchaseFinished(String sku, boolean purchased) {
                LogHelper.log(TAG, "onPurchaseFinished " + purchased);
                if (!purchased) {
                    // A successful purchase shows nothing here; the owned state is read later
                    // through isPurchased.
                    MsgHelper.toastLong(mActivity, mActivity.getString(R.string.pro_not_purchased));
                }
            }
        });
    }
}
