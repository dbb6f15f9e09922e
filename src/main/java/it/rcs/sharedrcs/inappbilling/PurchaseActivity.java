/*
 * Runs a single subscription purchase or a restore of earlier purchases behind a loading screen,
 * then saves each purchase that billing returns through the view model. onCreate reads the intent,
 * picks the mode and builds a BillingManager; its setup callback starts either the purchase flow
 * or a purchase query, and both report back through onPurchasesUpdated. savePurchase stores the
 * purchases one after another, and every outcome it reaches ends in a non-cancelable dialog whose
 * OK button closes the activity. Only the success path sends PURCHASE_COMPLETED_BROADCAST locally
 * and sets RESULT_OK, and the billing manager is released in onDestroy.
 */
package it.rcs.sharedrcs.inappbilling;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import it.rcs.sharedrcs.R;
import it.rcs.utility.UUIDHandler;

import java.util.List;

import timber.log.Timber;

public class PurchaseActivity extends AppCompatActivity {

    public static final String SUBSCRIPTION_ID_KEY = "SUBSCRIPTION_ID_KEY";
    public static final String RESTORE_KEY = "RESTORE_KEY";

    private final String TAG = "Purchase";
    public static final int INAPP_SUBSCRIPTION_REQUEST_CODE = 1001;
    public static final int INAPP_RESTORE_CODE = 1002;

    // Activity view
    private TextView loadingMsg;
    private View loader;
    /**
     * True only when the intent has no product id and RESTORE_KEY is true; it picks the restore
     * texts in every dialog.
     */
    private boolean restore;
    /**
     * Product to subscribe to; when non-null it takes priority over the restore flag.
     */
    private String purchaseProductId;

    /**
     * Broadcast intent to notify the purchase completed
     */
    public static final String PURCHASE_COMPLETED_BROADCAST = "PURCHASE_COMPLETED_BROADCAST";
    /**
     * Public so that receivers can register with LocalBroadcastManager for the intent sent after
     * every purchase is saved.
     */
    public static IntentFilter PURCHASE_COMPLETED_INTENT_FILTER = new IntentFilter(PURCHASE_COMPLETED_BROADCAST);
    private BillingManager mBillingManager;

    private PurchaseViewModel purchaseViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.purchase_activity);

        purchaseViewModel = ViewModelProviders.of(this).get(PurchaseViewModel.class);

        loader = findViewById(R.id.loader_container);
        loadingMsg = findViewById(R.id.purchase_loading_message);

        if (getIntent() != null) {
            // A product id wins: the restore extra is read only when no product id is given, so
            // restore stays false in purchase mode.
            if (getIntent().getStringExtra(SUBSCRIPTION_ID_KEY) != null) {
                purchaseProductId = getIntent().getStringExtra(SUBSCRIPTION_ID_KEY);
            } else {
                restore = getIntent().getBooleanExtra(RESTORE_KEY, false);
            }
            loadingMsg.setText(restore ? R.string.restoring_purchases : R.string.purchasing);
            // The billing manager is built only when there is an intent; otherwise it stays null,
            // which onDestroy checks.
            initBillingManager();
        } else {
            finish();
        }
    }

    private void initBillingManager() {
        mBillingManager = new BillingManager(this, new BillingManager.BillingUpdatesListener() {
            @Override
            public void onBillingClientSetupFinished() {
                // Called after the billing client setup, so the purchase flow or the query starts
                // only once setup is done.
                if(purchaseProductId != null) {
                    mBillingManager.initiatePurchaseFlow(purchaseProductId, BillingClient.SkuType.SUBS);
                } else if(restore) {
                    mBillingManager.queryPurchases();
                }
            }

            @Override
            public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
                // A completed purchase and a restore query both report here; a non-empty list
                // starts the sequential save at index 0, while an OK result with an empty list
                // means there was nothing to restore.
                if (billingResult.getResponseCode() == BillingResponseCode.OK && (purchases != null)) {
                    if(purchases != null && purchases.size() > 0) {
                        savePurchase(purchases, 0);
                    } else {
                        // No purchases found
                        loadingMsg.setVisibility(View.GONE);
                        loader.setVisibility(View.GONE);

                        AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseActivity.this);
                        builder.setMessage(R.string.restore_no_purchases);
                        // Non-cancelable, so the OK button is the only way out, and it closes
                        // without a result.
                        builder.setCancelable(false);
                        builder.setPositiveButton("OK", (dialog, which) -> closeActivity());
                        AlertDialog alert = builder.create();
                        alert.show();
                        // getButton returns the button only after show(), so the color is set
                        // afterwards.
                        alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                    }
                } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                } else {
                }
            }

            @Override
            public void onConsumeFinished(String token, BillingResult result) {

            }

            @Override
            public void onUserCancelled() {
                // Finishes without setResult, so the caller gets the default canceled result.
                closeActivity();
            }

            @Override
            public void onError() {
                loadingMsg.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseActivity.this);
                builder.setMessage(restore ? R.string.restore_error_msg : R.string.purchase_error_msg);
                builder.setCancelable(false);
                builder.setPositiveButton("OK", (dialog, which) -> closeActivity());
                AlertDialog alert = builder.create();
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });
    }

    /**
     * Saves purchases strictly one at a time: each success callback calls this method again with
     * the next index. With three purchases, successes at indexes 0, 1 and 2 give nextIndex 3,
     * which equals size, so the success dialog appears; an error at any index stops the chain and
     * the later purchases are not saved. index must be within the list.
     */
    private void savePurchase(List<Purchase> purchases, int index) {

        // Saves one purchase; the next one is saved once this one succeeds.
        Purchase purchase = purchases.get(index);
        // Only the first SKU of each purchase is sent.
        String sku = purchase.getSkus().get(0);
        String hashSku = it.rcs.utility.UUIDHandler.INSTANCE.getHashSku(sku, this);
        // The purchase's original JSON and its signature are passed as the service and order tags.
        String serviceTag = purchase.getOriginalJson();
        String orderTag = purchase.getSignature();

        purchaseViewModel.callSavePurchase(sku, hashSku, serviceTag, orderTag, new PurchaseSavingInterface() {
            @Override
            public void onSuccess() {
                int nextIndex = index + 1;
                if(nextIndex < purchases.size()) {
                    savePurchase(purchases, nextIndex);
                } else {
                    Timber.i("RESTORE PURCHASES DONE!");
                    loadingMsg.setVisibility(View.GONE);
                    loader.setVisibility(View.GONE);

                    AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseActivity.this);
                    builder.setMessage(restore ? R.string.restore_success_msg : R.string.purchase_success_msg);
                    builder.setCancelable(false);
                    builder.setPositiveButton("OK", (dialog, which) -> {
                        // The local broadcast goes out before the activity finishes with
                        // RESULT_OK, so both the listeners and the caller are told.
                        Intent intent = new Intent(PURCHASE_COMPLETED_BROADCAST);
                        LocalBroadcastManager.getInstance(PurchaseActivity.this).sendBroadcast(intent);
                        closeActivityWithResult();

                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
                }
            }

            @Override
            public void onError() {
                // Popup errore
                loadingMsg.setVisibility(View.GONE);
                loader.setVisibility(View.GONE);

                AlertDialog.Builder builder = new AlertDialog.Builder(PurchaseActivity.this);
                builder.setMessage(restore ? R.string.restore_error_msg : R.string.purchase_error_msg);
                builder.setCancelable(false);
                builder.setPositiveButton("OK", (dialog, which) -> closeActivity());
                AlertDialog alert = builder.create();
                alert.show();
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorAccent));
            }
        });
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    /**
     * Finishes without setting a result and fades out; used by the back button and by the cancel,
     * error and no-purchase paths.
     */
    private void closeActivity() {
        finish();
        overridePendingTransition(0, android.R.anim.fade_out);
    }

    private void closeActivityWithResult() {
        setResult(RESULT_OK,null);
        finish();
        // No exit animation on success, unlike the fade used by closeActivity.
        overridePendingTransition(0,0);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Destroying helper.");
        // Null when onCreate finished early because there was no intent.
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        super.onDestroy();
    }

}
