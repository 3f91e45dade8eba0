/*
 * Lists the configured subscription product ids as buttons that stay disabled until Play Billing
 * connects. It then buys the tapped id and records a completed purchase. onCreate builds the
 * buttons and the single BillingClient, which the tap handler, the purchase listener and onDestroy
 * all share. A tap first fetches product details and then launches the billing flow on the UI
 * thread. The outcome comes back through onPurchasesUpdated.
 */
package com.callavia.android.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.callavia.android.R;
import com.callavia.android.db.Prefs;
import com.callavia.android.utilities.AnalyticsCollector;
import com.callavia.android.utilities.Configuration;

import java.util.Collections;
import java.util.List;

/** The site's subscription products, bought through Google Play Billing. */
public class SubscribeActivity extends BaseActivity implements PurchasesUpdatedListener {
    private BillingClient billingClient;
    private TextView tvStatus;
    private LinearLayout llProducts;

    public static void launchSubscribeFlow(Context context, String from) {
        AnalyticsCollector.sendScreenEvent("Subscribe", from);
        context.startActivity(new Intent(context, SubscribeActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe);
        tvStatus = findViewById(R.id.tvStatus);
        llProducts = findViewById(R.id.llProducts);
        for (String sku : Configuration.getSubscribeProducts()) {
            Button button = new Button(this);
            button.setText(sku);
            // Buttons stay disabled until onBillingSetupFinished reports OK, so a tap cannot query
            // details before the client is connected.
            button.setEnabled(false);
            button.setOnClickListener(v -> buy(sku));
            llProducts.addView(button);
        }
        billingClient = BillingClient.newBuilder(this).setListener(this)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).build();
        // The connection is made asynchronously. Its callback sets the status text and enables or
        // disables every product button at once.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                boolean ready = result.getResponseCode() == BillingClient.BillingResponseCode.OK;
                tvStatus.setText(ready ? R.string.choose_subscription : R.string.billing_unavailable);
                // llProducts' children are exactly the buttons added above.
                for (int i = 0; i < llProducts.getChildCount(); i++) {
                    llProducts.getChildAt(i).setEnabled(ready);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                tvStatus.setText(R.string.billing_unavailable);
            }
        });
    }

    private void buy(String sku) {
        // Asks for one product of type SUBS with the tapped id.
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(
                QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.SUBS).build())).build();
        billingClient.queryProductDetailsAsync(params, (result, details) -> {
            // An unknown id, or a product with no subscription offers, returns quietly with no
            // message to the reader.
            if (details.isEmpty() || details.get(0).getSubscriptionOfferDetails() == null) {
                return;
            }
            ProductDetails product = details.get(0);
            // The first offer's token is used, so when there are several offers the first one
            // listed is the one bought.
            BillingFlowParams flow = BillingFlowParams.newBuilder().setProductDetailsParamsList(Collections.singletonList(
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product)
                            .setOfferToken(product.getSubscriptionOfferDetails().get(0).getOfferToken()).build())).build();
            // The flow needs the activity, so the launch is posted to the UI thread in case the
            // query callback arrives on another thread.
            runOnUiThread(() -> billingClient.launchBillingFlow(this, flow));
        });
    }

    /** A bought subscription is kept in Prefs and acknowledged to Play. */
    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancelled or failed flow, or a null list, changes nothing and leaves the screen open.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            // Only PURCHASED entries are stored, acknowledged and close the screen, so pending
            // ones are passed over here.
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                // Only the purchase's first product id is stored.
                Prefs.setSubscription(purchase.getProducts().get(0));
                if (!purchase.isAcknowledged()) {
                    // The acknowledgement result is ignored, and storing the subscription does not
                    // wait on it.
                    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(), ack -> { });
                }
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the connection opened in onCreate before the activity goes away.
        billingClient.endConnection();
        super.onDestroy();
    }
}
