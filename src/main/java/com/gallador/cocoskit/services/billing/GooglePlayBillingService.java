/*
 * Bridges native code to the Google Play in-app billing service, passing 3 as the API version on
 * every call. onStart binds the service, and the connection stores its stub in the static
 * mBillingService; every static call uses it, and canMakePurchases checks it first.
 * productInfoRequest records which product ids are consumable and pushes prices to native code.
 * makePurchase opens the Play purchase screen, whose result returns through onActivityResult and
 * is reported on the GL thread. finalisePurchase, hasIncompletePurchases,
 * processIncompletePurchases and restorePurchases read owned items through getPurchases, then
 * consume or report them according to the consumable map.
 */
package com.gallador.cocoskit.services.billing;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.gallador.cocoskit.OutplayActivity;
import com.gallador.cocoskit.services.Service;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePlayBillingService extends Service
{
    /**
     * One owned item parsed from purchase JSON; data and dataSignature keep the raw JSON string
     * and its signature as received.
     */
    static class Purchase
    {
        public String sku;
        public String orderId;
        public String purchaseToken;
        public String data;
        public String dataSignature;
    }

    /**
     * Status values passed as the first argument to the native reportPurchaseState.
     */
    final static int PURCHASE_OUTCOME_SUCCESS = 0;
    final static int PURCHASE_OUTCOME_FAILED = 1;
    final static int PURCHASE_OUTCOME_CANCELLED = 2;
    final static int PURCHASE_OUTCOME_RESTORED = 3;

    public static final String LOG_TAG = "GooglePlayBillingService_java";
    /**
     * Filled only by productInfoRequest. A sku missing from it counts as non-consumable in
     * isConsumable, so consuming and restore sorting depend on that request having run in this
     * process.
     */
    static HashMap<String, Boolean> productIdToConsumable = new HashMap<String, Boolean>();
    /**
     * Order ids consumed by finalisePurchase, kept only in memory; hasIncompletePurchases and
     * processIncompletePurchases consume still-owned items listed here again instead of reporting
     * them.
     */
    static ArrayList<String> finalisedOrders = new ArrayList<String>();
    static IInAppBillingService mBillingService;
    static String mPackageName = "";

    ServiceConnection mServiceConn = new ServiceConnection()
    {
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Cleared on disconnect so canMakePurchases reports false until a later bind connects
            // again.
            mBillingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            mBillingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    public void init()
    {
        mPackageName = OutplayActivity.getAppContext().getPackageName();
    }

    @Override
    public void onStart()
    {
        if (mBillingService == null)
        {
            // The Play Store's package is named, since Android 5 refuses an implicit service Intent.
            // Binding is asynchronous: mBillingService stays null until onServiceConnected, so
            // canMakePurchases returns false until then.
            OutplayActivity.getAppContext().bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), mServiceConn, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public void onDestroy()
    {
        // Unbinds only while connected, and clears the stub at once so later calls see billing as
        // unavailable.
        if (mBillingService != null)
        {
            OutplayActivity.getAppContext().unbindService(mServiceConn);
            mBillingService = null;
        }
    }

    private static boolean deviceHasGoogleAccount()
    {
        AccountManager accMan = AccountManager.get(OutplayActivity.getAppContext());
        Account[] accArray = accMan.getAccountsByType("com.google");
        // Any one Google account is enough; with none, canMakePurchases reports false without
        // asking the service.
        return accArray.length >= 1;
    }

    public static boolean canMakePurchases() {
        int responseCode = 0;
        boolean canMake = false;

        if (deviceHasGoogleAccount())
        {
            if (mBillingService != null)
            {
                try
                {
                    // Asks whether in-app items are supported for this package; a response of 0 is
                    // the only one treated as support.
                    responseCode = mBillingService.isBillingSupported(3, mPackageName, "inapp");
                }
                catch (RemoteException e)
                {
                    Log.e(LOG_TAG, "Error calling isBillingSupported, error: " + e.toString() + " responseCode: " + responseCode);
                }

                if (responseCode == 0)
                {
                    canMake = true;
                }
            }
        }

        return canMake;
    }

    public static void productInfoRequest(String[] inProducts, boolean[] inProductsConsumable)
    {
        Bundle skuDetails = new Bundle();
        int response;

        // Returns without calling productInfoRequestComplete, so native code gets no completion
        // signal when billing is unavailable.
        if (!canMakePurchases())
        {
            return;
        }

        final ArrayList<String> productsArray = new ArrayList<String>();
        // inProductsConsumable must be at least as long as inProducts. Each id is registered as
        // consumable or not before the query, even if the query then fails.
        for (int i = 0; i < inProducts.length; i++)
        {
            productsArray.add(inProducts[i]);
            productIdToConsumable.put(inProducts[i], inProductsConsumable[i]);
        }

        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", productsArray);
        try
        {
            skuDetails = mBillingService.getSkuDetails(3, mPackageName, "inapp", querySkus);
        }
        catch (RemoteException e)
        {
            Log.e(LOG_TAG, "Error getting skuDetails: " + e.toString());
        }

        ArrayList<String> responseList = new ArrayList<String>();
        // If getSkuDetails threw, skuDetails is still the empty Bundle above: getInt gives 0 and
        // DETAILS_LIST is null, so no product is populated but completion is still reported.
        response = skuDetails.getInt("RESPONSE_CODE");
        if (response != 0)
        {
            Log.e(LOG_TAG, "skuDetails returned an error, response code: " + response);
        }
        else
        {
            responseList = skuDetails.getStringArrayList("DETAILS_LIST");
        }

        if (responseList != null) {
            for (String thisResponse : responseList) {
                JSONObject object = null;
                // A malformed entry is skipped and the remaining entries are still processed.
                try {
                    object = new JSONObject(thisResponse);
                    String sku = object.getString("productId");
                    String price = object.getString("price");

                    String currencyCode = object.getString("price_currency_code");
                    // Micros are millionths of a unit: price_amount_micros 990000 becomes 0.99.
                    float numericPrice = (float) object.getDouble("price_amount_micros") / 1000000F;

                    // The sku is passed as both productId and identifier, and price is the store's
                    // formatted price string.
                    populateProduct(sku, price, sku, numericPrice, currencyCode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        productInfoRequestComplete();
    }

    public static void makePurchase(String inPurchaseId)
    {
        if (!canMakePurchases())
        {
            return;
        }

        Bundle buyIntentBundle = new Bundle();
        // The current time in milliseconds becomes the developer payload string for this purchase.
        String id = String.valueOf(System.currentTimeMillis());
        try
        {
            buyIntentBundle = mBillingService.getBuyIntent(3, mPackageName, inPurchaseId, "inapp", id);
            Log.e(LOG_TAG, "makePurchase, canMakePurchases, buyIntentBundle:  " + buyIntentBundle.toString());
        }
        catch (RemoteException e)
        {
            Log.e(LOG_TAG, "Error calling getBuyIntent, error: " + e.toString() + " responseCode: " + buyIntentBundle.getInt("RESPONSE_CODE"));
        }

        int responseCode = buyIntentBundle.getInt("RESPONSE_CODE");
        if (responseCode == 0)
        {
            Log.d(LOG_TAG, "starting flow");
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");

            try
            {
                // Request code 1001 must match the check in onActivityResult, where the purchase
                // outcome is read.
                OutplayActivity.getActivity().startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
            }
            catch (IntentSender.SendIntentException e)
            {
                Log.e(LOG_TAG, "Error calling startIntentSenderForResult, error: ");
            }
        }
        // User has already bought this product but hasn't acted on it yet
        else if (responseCode == 7)
        {
            // The owned item with this sku is reported as restored instead of being bought again.
            List<Purchase> purchases = getPurchases();
            for (Purchase p : purchases)
            {
                if (p.sku.equals(inPurchaseId))
                {
                    reportPurchaseState(PURCHASE_OUTCOME_RESTORED, p);
                }
            }
        }
        else
        {
            Log.e(LOG_TAG, String.format("Error with response %d", responseCode));
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.e(LOG_TAG, "onActivityResult" + Integer.toString(resultCode));

        // Results for any other request code are ignored here.
        if (requestCode == 1001)
        {
            // With no Intent, code 3 and empty strings are used. reportPurchaseResult maps 3 to
            // failed, and the empty JSON makes createPurchase return null, so native code receives
            // a failure with empty fields.
            final int responseCode = data != null ? data.getIntExtra("RESPONSE_CODE", 0) : 3;
            final String purchaseData = data != null ? data.getStringExtra("INAPP_PURCHASE_DATA") : "";
            final String dataSignature = data != null ? data.getStringExtra("INAPP_DATA_SIGNATURE") : "";

            /* Report the result after a short delay, on the GL thread. */
            Cocos2dxGLSurfaceView.getInstance().postDelayed( new Runnable() {
                @Override
                public void run() {

                    // queueEvent runs the report on the GL render thread rather than the UI thread
                    // that delivered the activity result.
                    Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            reportPurchaseResult(responseCode, purchaseData, dataSignature);
                        } });

                } }, 500L );
        }
    }

    static void reportPurchaseResult(int responseCode, String purchaseData, String dataSignature)
    {
        Purchase p = createPurchase(purchaseData, dataSignature);

        // Codes other than 0, 1 and 3 fall through the switch and stay failed; for example, code 7
        // reports PURCHASE_OUTCOME_FAILED.
        int state = PURCHASE_OUTCOME_FAILED;

        switch (responseCode)
        {
            case 0:
                state = PURCHASE_OUTCOME_SUCCESS;
                Log.d(LOG_TAG, "Purchase Success");
                break;
            case 1:
                state = PURCHASE_OUTCOME_CANCELLED;
                break;
            case 3:
                state = PURCHASE_OUTCOME_FAILED;
                break;
        }

        reportPurchaseState(state, p);
    }

    static void reportPurchaseState(int state, Purchase p)
    {
        // A null purchase still produces one report, with empty strings in all four fields.
        if (p != null) {
            reportPurchaseState(state, p.sku, p.orderId, p.data, p.dataSignature);
        } else {
            reportPurchaseState(state, "", "", "", "");
        }
    }

    static Purchase createPurchase(String purchaseData, String dataSignature)
    {
        Purchase p;
        try
        {
            JSONObject o = new JSONObject(purchaseData);
            p = new Purchase();
            p.sku = o.getString("productId");
            p.orderId = o.getString("orderId");
            p.purchaseToken = o.getString("purchaseToken");
            p.data = purchaseData;
            p.dataSignature = dataSignature;
        }
        catch (Exception e)
        {
            // Any parse error, including a missing key or null JSON, yields null rather than a
            // partly filled Purchase.
            Log.e(LOG_TAG, String.format("Exception creating purchase object=%s %s", purchaseData, dataSignature));
            p = null;
        }
        return p;
    }

    public static boolean finalisePurchase(String orderId)
    {
        Log.d(LOG_TAG, "Finalising");

        List<Purchase> purchases = getPurchases();
        // Starts at 0, so the result is true when no owned consumable matches orderId and nothing
        // is consumed.
        int response = 0;

        for (Purchase p : purchases)
        {
            if (orderId.equals(p.orderId) && isConsumable(p.sku))
            {
                try
                {
                    response = mBillingService.consumePurchase(3, mPackageName, p.purchaseToken);
                    // Recorded once the call returns, whatever its response code; a
                    // RemoteException skips the record.
                    finalisedOrders.add(orderId);
                }
                catch (RemoteException e)
                {
                    Log.e(LOG_TAG, "Error calling consumePurchase, error: " + e.toString() + " responseCode: " + response);
                }
            }
        }

        // Reflects only the last consume attempt made in the loop.
        return response == 0;
    }

    public static List<Purchase> getPurchases()
    {
        List<Purchase> result = new LinkedList<Purchase>();

        if (!canMakePurchases())
        {
            return result;
        }

        try
        {
            // A null continuation token fetches only the first page of owned items.
            Bundle ownedItems = mBillingService.getPurchases(3, mPackageName, "inapp", null);
            int responseCode = ownedItems.getInt("RESPONSE_CODE");
            if (responseCode == 0)
            {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                if (purchaseDataList != null && signatureList != null)
                {
                    // The two lists are read in step, so signature i belongs to purchase i;
                    // entries that fail to parse are dropped.
                    for (int i = 0; i < purchaseDataList.size(); ++i)
                    {
                        String purchaseData = purchaseDataList.get(i);
                        String dataSignature = signatureList.get(i);
                        Purchase p = createPurchase(purchaseData, dataSignature);
                        if (p != null)
                        {
                            result.add(p);
                        }
                    }
                }
            }
        }
        catch (RemoteException e)
        {
            Log.e(LOG_TAG, "Error: " + e.toString());
        }

        return result;
    }

    public static boolean hasIncompletePurchases()
    {
        List<Purchase> result = getPurchases();

        for(Purchase p : result) {
            // Non-consumables never count as incomplete.
            if (isConsumable(p.sku)) {
                boolean isFinalised = finalisedOrders.contains(p.orderId);
                // Already finalised here but still owned: it is consumed again now and skipped,
                // and the scan continues.
                if (isFinalised) {
                    int response = 0;
                    try {
                        mBillingService.consumePurchase(3, mPackageName, p.purchaseToken);
                    }
                    catch (RemoteException e)
                    {
                        Log.e(LOG_TAG, "Error calling consumePurchase, error: " + e.toString() + " responseCode: " + response);
                    }
                }
                else {
                    // Stops at the first unfinalised consumable, so finalised items later in the
                    // list stay unconsumed until the next call.
                    return true;
                }
            }
        }

        return false;
    }

    public static void processIncompletePurchases() {
        List<Purchase> result = getPurchases();

        for(Purchase p : result) {
            if (isConsumable(p.sku)) {
                boolean isFinalised = finalisedOrders.contains(p.orderId);
                if (isFinalised) {
                    int response = 0;
                    try {
                        mBillingService.consumePurchase(3, mPackageName, p.purchaseToken);
                    }
                    catch (RemoteException e)
                    {
                        Log.e(LOG_TAG, "Error calling consumePurchase, error: " + e.toString() + " responseCode: " + response);
                    }
                }
                else {
                    // Each unfinalised consumable is reported as a new success on every call until
                    // finalisePurchase consumes it.
                    reportPurchaseState(PURCHASE_OUTCOME_SUCCESS, p);
                }
            }
        }
    }

    public static void restorePurchases()
    {
        List<Purchase> result = getPurchases();
        for(Purchase p : result) {
            // Only non-consumables are restored; consumables are left to
            // processIncompletePurchases.
            if (!isConsumable(p.sku)) {
                reportPurchaseState(PURCHASE_OUTCOME_RESTORED, p);
            }
        }
    }

    static boolean isConsumable(String sku)
    {
        // An unknown sku gives null here and counts as non-consumable.
        Boolean value = productIdToConsumable.get(sku);
        if (value != null)
        {
            return value.booleanValue();
        }
        return false;

    }

    /**
     * Implemented in native code. Each is called on the thread that invoked the Java method,
     * except the purchase result from onActivityResult, which is reported on the GL thread.
     */
    public static native void populateProduct(String productId, String dumbId, String identifier, float price, String currencyCode);
    public static native void reportPurchaseState(int status, String identifier, String transactionId, String receipt, String signature);
    public static native void productInfoRequestComplete();
}
