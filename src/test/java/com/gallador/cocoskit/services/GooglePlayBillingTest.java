/*
 * Tests the Google Play billing service against LocalBillingStore, which is bound in place of the
 * Play billing component and stocked with two products before each test. A purchase goes through a
 * buy screen under request code 1001, and the test delivers that screen's answer by hand. The
 * answer reaches native code as a reportPurchaseState line after a delay of 500 ms. Without a
 * Google account every billing call leaves native code silent.
 */
package com.gallador.cocoskit.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.LocalBillingStore;
import com.gallador.cocoskit.services.billing.GooglePlayBillingService;
import com.milera.baseproject.GameTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

public class GooglePlayBillingTest extends GameTest
{
    private LocalBillingStore store;

    @Before
    public void bindStore() throws Exception
    {
        store = new LocalBillingStore(RuntimeEnvironment.getApplication());
        // Prices are given in millionths of the currency, so 990000 reaches native code as 0.99.
        store.addProduct("gems", "$0.99", 990000, "USD");
        store.addProduct("noads", "$2.99", 2990000, "USD");
        // Any bind to this component now connects to the local store.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.android.vending", "InAppBillingService"), store);
    }

    private void startWithAccount()
    {
        addGoogleAccount();
        startGame();
        GooglePlayBillingService.productInfoRequest(new String[] { "gems", "noads" }, new boolean[] { true, false });
        ShadowLog.clear();
    }

    /** Opens the buy screen and answers it; the answer reaches native code 500 ms later. */
    private String buy(String inSku, int inResultCode, Intent inAnswer)
    {
        GooglePlayBillingService.makePurchase(inSku);
        assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(1001, inResultCode, inAnswer);
        // Moves the main looper past the 500 ms delay, so the report has arrived before the last
        // native call is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return nativeCalls().get(nativeCalls().size() - 1);
    }

    private static String purchased(Intent inAnswer) throws Exception
    {
        String data = inAnswer.getStringExtra("INAPP_PURCHASE_DATA");
        JSONObject o = new JSONObject(data);
        // %d is left open for the purchase state, which callers fill in with String.format: 0 for
        // a product just bought, 3 for an owned product reported again.
        return "reportPurchaseState(%d, " + o.getString("productId") + ", " + o.getString("orderId") + ", " + data + ", " + inAnswer.getStringExtra("INAPP_DATA_SIGNATURE") + ")";
    }

    @Test
    public void withNoGoogleAccountBillingDoesNothing()
    {
        startGame();
        // Without an account, the product request, the purchase and the restore start no screen
        // and send nothing to native code.
        assertFalse(GooglePlayBillingService.canMakePurchases());
        GooglePlayBillingService.productInfoRequest(new String[] { "gems" }, new boolean[] { true });
        GooglePlayBillingService.makePurchase("gems");
        GooglePlayBillingService.restorePurchases();
        assertFalse(GooglePlayBillingService.hasIncompletePurchases());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(Collections.emptyList(), nativeCalls());

        addGoogleAccount();
        // Adding an account turns canMakePurchases true at once, without a restart.
        assertTrue(GooglePlayBillingService.canMakePurchases());
    }

    @Test
    public void productInfoReachesNativeCodeInWholeUnits()
    {
        addGoogleAccount();
        startGame();
        ShadowLog.clear();
        // The unknown SKU gets no populateProduct line; only the two stocked products arrive,
        // followed by the completion call.
        GooglePlayBillingService.productInfoRequest(new String[] { "gems", "noads", "unknown" }, new boolean[] { true, false, true });
        assertEquals(Arrays.asList("populateProduct(gems, $0.99, gems, 0.99, USD)", "populateProduct(noads, $2.99, noads, 2.99, USD)",
            "productInfoRequestComplete()"), nativeCalls());
    }

    @Test
    public void aPurchaseIsReportedAsItsAnswerSays() throws Exception
    {
        startWithAccount();
        GooglePlayBillingService.makePurchase("gems");
        Intent paid = store.completePurchase("gems");
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, paid);
        // Nothing has arrived after 499 ms, and one more millisecond releases the report, which
        // fixes the delay at 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertEquals(Collections.emptyList(), nativeCalls());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(String.format(purchased(paid), 0), nativeCalls().get(0));

        // A cancelled answer that carries RESPONSE_CODE 1 reports state 2 with empty fields; a
        // cancel with no answer at all reports state 1.
        assertEquals("reportPurchaseState(2, , , , )", buy("noads", Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1)));
        assertEquals("reportPurchaseState(1, , , , )", buy("noads", Activity.RESULT_CANCELED, null));
    }

    @Test
    public void anOwnedProductIsRestoredInsteadOfBoughtAgain() throws Exception
    {
        startWithAccount();
        GooglePlayBillingService.makePurchase("noads");
        Intent paid = store.completePurchase("noads");
        ShadowActivity.IntentSenderRequest screen = shadowOf(activity).getLastIntentSenderRequest();
        // Buying an owned product again opens no new screen: the last request is still the first
        // one, and the product is reported with state 3.
        GooglePlayBillingService.makePurchase("noads");
        assertEquals(screen, shadowOf(activity).getLastIntentSenderRequest());
        assertEquals(Collections.singletonList(String.format(purchased(paid), 3)), nativeCalls());
    }

    @Test
    public void incompletePurchasesAreProcessedFinalisedAndRestored() throws Exception
    {
        startWithAccount();
        GooglePlayBillingService.makePurchase("gems");
        Intent gems = store.completePurchase("gems");
        GooglePlayBillingService.makePurchase("noads");
        Intent noads = store.completePurchase("noads");

        // Both purchases were completed in the store but never answered through the screen, so
        // they count as incomplete.
        assertTrue(GooglePlayBillingService.hasIncompletePurchases());
        GooglePlayBillingService.processIncompletePurchases();
        GooglePlayBillingService.restorePurchases();
        // Together, processing and restoring report gems with state 0 and noads with state 3.
        assertEquals(Arrays.asList(String.format(purchased(gems), 0), String.format(purchased(noads), 3)), nativeCalls());

        // Finalising by the purchase's orderId consumes gems in the store, while noads stays owned
        // and nothing is left incomplete.
        assertTrue(GooglePlayBillingService.finalisePurchase(new JSONObject(gems.getStringExtra("INAPP_PURCHASE_DATA")).getString("orderId")));
        assertFalse(store.owns("gems"));
        assertTrue(store.owns("noads"));
        assertFalse(GooglePlayBillingService.hasIncompletePurchases());
    }
}
