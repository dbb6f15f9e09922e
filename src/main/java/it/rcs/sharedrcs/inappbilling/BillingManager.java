/*
 * Wraps a Play Billing client for one activity and turns each store callback into a call on one
 * BillingUpdatesListener. The constructor builds the client and starts connecting at once, and
 * setup ends in onBillingClientSetupFinished or onError. initiatePurchaseFlow and queryPurchases
 * need that connection. Purchase results pass through onPurchasesUpdated, which sorts them into
 * success, cancel or error. This includes a purchase sheet that fails to open. destroy ends the
 * connection and drops the client, so the manager cannot be used after it.
 */
package it.rcs.sharedrcs.inappbilling;

import android.app.Activity;

import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Google Play Billing for PurchaseActivity: connects on creation, buys one product, and lists the
 * purchases the store already holds. Every purchase goes to the listener as the store returns it;
 * the server decides on it when the app saves it. Without a store the connection fails and the
 * listener gets onError.
 */
public class BillingManager implements PurchasesUpdatedListener {

    private static final String TAG = "BillingManager";

    /**
     * The caller's side: each setup, query or purchase result leads to one of these calls.
     */
    public interface BillingUpdatesListener {
        void onBillingClientSetupFinished();

        void onConsumeFinished(String token, BillingResult result);

        /**
         * The purchases are handed on as the store gives them and may be null.
         */
        void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases);

        void onUserCancelled();

        void onError();
    }

    /**
     * The activity the purchase sheet is launched from.
     */
    private final Activity mActivity;
    private final BillingUpdatesListener mBillingUpdatesListener;
    /**
     * Not final because destroy sets it to null.
     */
    private BillingClient mBillingClient;

    public BillingManager(Activity activity, BillingUpdatesListener updatesListener) {
        mActivity = activity;
        mBillingUpdatesListener = updatesListener;
        // Pending purchases are enabled, so a purchase paid for later is still delivered. This
        // object receives every purchase result as the PurchasesUpdatedListener.
        mBillingClient = BillingClient.newBuilder(activity).enablePendingPurchases().setListener(this).build();
        // Connecting starts here, so the setup callback comes soon after construction with no
        // further call.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Timber.tag(TAG).d("Setup finished: %d", billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    mBillingUpdatesListener.onBillingClientSetupFinished();
                } else {
                    mBillingUpdatesListener.onError();
                }
            }

            // A dropped connection is only logged; the listener is not told.
            @Override
            public void onBillingServiceDisconnected() {
                Timber.tag(TAG).d("Billing service disconnected");
            }
        });
    }

    /**
     * Looks the product up in the store and opens the store's purchase sheet for it; the result
     * arrives in onPurchasesUpdated.
     */
    public void initiatePurchaseFlow(String skuId, @BillingClient.SkuType String skuType) {
        // Asks for the one given product, of the given type.
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(skuId)).setType(skuType).build();
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {
            // A null or empty list means the store has no such product, which is reported like a
            // failed query.
            if (billingResult.getResponseCode() != BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.isEmpty()) {
                mBillingUpdatesListener.onError();
                return;
            }
            // Only one product was asked for, so the first entry is it.
            SkuDetails skuDetails = skuDetailsList.get(0);
            // An OK here only means the sheet opened; the user's choice arrives later in
            // onPurchasesUpdated.
            BillingResult result = mBillingClient.launchBillingFlow(mActivity,
                    BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
            // A sheet that did not open goes through the same sorting as a finished purchase:
            // USER_CANCELED becomes onUserCancelled and any other code becomes onError.
            if (result.getResponseCode() != BillingResponseCode.OK) {
                onPurchasesUpdated(result, null);
            }
        });
    }

    /**
     * The subscriptions the store holds for this account, for a restore.
     */
    public void queryPurchases() {
        // Only subscriptions are asked for; in-app products are not part of this restore.
        mBillingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                // The list may be empty when the account holds no subscription, and that still
                // counts as success.
                mBillingUpdatesListener.onPurchasesUpdated(billingResult, purchases);
            } else {
                mBillingUpdatesListener.onError();
            }
        });
    }

    /**
     * Branches on the response code alone. OK hands on the purchases, USER_CANCELED becomes
     * onUserCancelled, and every other code becomes onError, including ITEM_ALREADY_OWNED.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            mBillingUpdatesListener.onPurchasesUpdated(billingResult, purchases);
        } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
            mBillingUpdatesListener.onUserCancelled();
        } else {
            mBillingUpdatesListener.onError();
        }
    }

    /**
     * Ends the connection only if the client is ready, then drops the client either way.
     */
    public void destroy() {
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
        }
        mBillingClient = null;
    }
}
