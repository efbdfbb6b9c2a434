/*
 * Wraps a Play Billing client tied to one activity. The constructor connects at once through
 * restore. When the connection succeeds, the owned in-app products are queried and passed to
 * recordPurchases. recordPurchases also receives the results of purchase flows through
 * onPurchasesUpdated, so both ways of learning about a purchase end in the same record. purchase
 * works only while the client is ready, and it looks up the product's details before it opens the
 * store's flow.
 */
package com.lorsavia.gudakcamera.purchase;

import android.app.Activity;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.lorsavia.gudakcamera.helper.LogHelper;
import com.lorsavia.gudakcamera.manager.InAppManager;

import java.util.Collections;
import java.util.List;

/**
 * Google Play billing: connects at start, records in InAppManager what the store says is owned and acknowledges it.
 */
public class InAppGoogleManager implements PurchasesUpdatedListener {
    private static final String TAG = "InAppGoogleManager";

    private final Activity activity;
    private final BillingClient billingClient;

    public InAppGoogleManager(Activity activity) {
        this.activity = activity;
        // This object is the purchases listener, so every finished purchase flow comes back to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        restore();
    }

    /**
     * Connects and asks the store for the owned products.
     */
    public void restore() {
        // Each call starts the connection again, and the result arrives asynchronously, so owned
        // products are not yet recorded when restore returns.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                LogHelper.writeLogInfo(TAG, "onBillingSetupFinished " + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // A setup that fails records nothing and is only logged.
                    recordPurchases(billingClient.queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogHelper.writeLogWarn(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Starts the store's purchase flow for the product; while billing is unavailable it only tells the user so.
     */
    public void purchase(String productId) {
        // Right after construction, before setup has finished, this branch shows a toast and
        // starts no flow.
        if (!billingClient.isReady()) {
            LogHelper.writeLogWarn(TAG, "billing unavailable");
            Toast.makeText(activity, "Purchases are unavailable right now.", Toast.LENGTH_SHORT).show();
            return;
        }
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(Collections.singletonList(productId))
                .setType(BillingClient.SkuType.INAPP).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                // An empty or missing details list, such as for an unknown product id, ends
                // quietly with no flow shown.
                if (skuDetailsList == null || skuDetailsList.isEmpty()) return;
                // Only one id was asked for, so the first entry is that product.
                BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetailsList.get(0)).build();
                billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, List<Purchase> purchases) {
        LogHelper.writeLogInfo(TAG, "onPurchasesUpdated " + billingResult.getResponseCode());
        // Other codes, such as a user cancel, record nothing.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) recordPurchases(purchases);
    }

    private void recordPurchases(List<Purchase> purchases) {
        // A null list records nothing.
        if (purchases == null) return;
        for (Purchase purchase : purchases) {
            // Pending purchases are skipped until a later update or restore reports them as
            // purchased.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
            for (String sku : purchase.getSkus()) {
                // Every product id in the purchase is stored; repeats do no harm because
                // InAppManager keeps a set.
                InAppManager.getInstance().setInAppPurchase(activity, sku);
            }
            // The store refunds a purchase that is not acknowledged within three days.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                        LogHelper.writeLogInfo(TAG, "onAcknowledgePurchaseResponse " + billingResult.getResponseCode());
                    }
                });
            }
        }
    }
}
