/*
 * Stand-in for the Play Store's billing service: sells the products it was given, for in-app
 * purchases only. It answers unpaid: a product is owned only once completePurchase, the answer of
 * the store's buy screen, has run. Owned purchases stay until consumed.
 */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalBillingStore extends IInAppBillingService.Stub
{
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_UNAVAILABLE = 4;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context m_context;
    /** SKU to its details, as getSkuDetails sends them. */
    private final Map<String, String> m_products = new LinkedHashMap<String, String>();
    /** SKU to the developer payload of its open buy screen. */
    private final Map<String, String> m_buying = new HashMap<String, String>();
    /** An owned product: its SKU, purchase data and signature. */
    private record Owned(String sku, String data, String signature)
    {
    }

    /** Purchase token to the owned product it bought. */
    private final Map<String, Owned> m_owned = new LinkedHashMap<String, Owned>();
    private static int s_orders;

    public LocalBillingStore(Context inContext)
    {
        m_context = inContext;
    }

    public void addProduct(String inSku, String inPrice, long inPriceMicros, String inCurrency) throws JSONException
    {
        m_products.put(inSku, new JSONObject().put("productId", inSku).put("type", "inapp").put("price", inPrice)
            .put("price_amount_micros", inPriceMicros).put("price_currency_code", inCurrency).toString());
    }

    /**
     * The player pays on the buy screen opened for this SKU: the product is owned, and the
     * returned Intent is the screen's answer.
     */
    public Intent completePurchase(String inSku) throws Exception
    {
        if (!m_buying.containsKey(inSku))
        {
            throw new IllegalStateException("No buy screen is open for " + inSku);
        }
        s_orders++;
        String token = "token." + s_orders;
        String data = new JSONObject().put("orderId", "order." + s_orders).put("packageName", m_context.getPackageName())
            .put("productId", inSku).put("purchaseTime", System.currentTimeMillis()).put("purchaseState", 0)
            .put("developerPayload", m_buying.remove(inSku)).put("purchaseToken", token).toString();
        Owned owned = new Owned(inSku, data, sign(data));
        m_owned.put(token, owned);
        return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
            .putExtra("INAPP_DATA_SIGNATURE", owned.signature());
    }

    public boolean owns(String inSku)
    {
        for (Owned owned : m_owned.values())
        {
            if (owned.sku().equals(inSku))
            {
                return true;
            }
        }
        return false;
    }

    /** Base64 of the data's SHA-256: this store has no signing key. */
    private static String sign(String inData) throws Exception
    {
        return Base64.encodeToString(MessageDigest.getInstance("SHA-256").digest(inData.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    private static boolean supported(int inApiVersion, String inType)
    {
        return inApiVersion >= 3 && "inapp".equals(inType);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type)
    {
        return supported(apiVersion, type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
    {
        Bundle answer = new Bundle();
        if (!supported(apiVersion, type))
        {
            answer.putInt("RESPONSE_CODE", BILLING_UNAVAILABLE);
            return answer;
        }
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST"))
        {
            if (m_products.containsKey(sku))
            {
                details.add(m_products.get(sku));
            }
        }
        answer.putInt("RESPONSE_CODE", OK);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
    {
        Bundle answer = new Bundle();
        int code = !supported(apiVersion, type) ? BILLING_UNAVAILABLE : !m_products.containsKey(sku) ? ITEM_UNAVAILABLE : owns(sku) ? ITEM_ALREADY_OWNED : OK;
        answer.putInt("RESPONSE_CODE", code);
        if (code == OK)
        {
            m_buying.put(sku, developerPayload);
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").putExtra("sku", sku);
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(m_context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        }
        return answer;
    }

    /**
     * continuationToken is ignored and every owned purchase comes in one answer, without the
     * INAPP_PURCHASE_ITEM_LIST and INAPP_CONTINUATION_TOKEN entries that the Play Store's version
     * 3 answer also carries.
     */
    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
    {
        Bundle answer = new Bundle();
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Owned owned : m_owned.values())
        {
            data.add(owned.data());
            signatures.add(owned.signature());
        }
        answer.putInt("RESPONSE_CODE", supported(apiVersion, type) ? OK : BILLING_UNAVAILABLE);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken)
    {
        return m_owned.remove(purchaseToken) != null ? OK : ITEM_NOT_OWNED;
    }
}
