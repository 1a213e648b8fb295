/*
 * Checks that a purchase of AD_FREE fails while the store holds no payment for it and succeeds
 * once it does. BillingHelper hands both requests to AppStore, which answers later on the main
 * looper, so the test idles that looper before reading the answers its listeners have recorded.
 */
package com.sytetor.snapcheats.scrabblego.billing;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import appstore.AppStore;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {

    @After
    public void unpaid() {
        // AppStore keeps owned products in a static set, so without this reset a paid AD_FREE
        // would leak into the next test run in the same process.
        AppStore.setOwned(ProFeature.AD_FREE.name(), false);
    }

    @Test
    public void purchaseFailsUnpaidAndSucceedsOnlyOnceTheStoreHoldsThePayment() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BillingHelper billing = BillingManagerProvider.getBillingHelper();
        final List<String> answers = new ArrayList<>();
        // Records each answer as text, e.g. "AD_FREE FAILED", so that one list shows both the
        // order of the answers and their content.
        billing.setPurchaseListener((feature, result) -> answers.add(feature + " " + result));
        billing.setRestoreListener(success -> answers.add("restored " + success));

        // AppStore reads its owned set when the call is made, not when the answer runs, so
        // ownership must be set before these calls.
        billing.restorePurchases(activity);
        billing.purchase(ProFeature.AD_FREE);
        shadowOf(getMainLooper()).idle();
        // The restore reports true even though nothing is owned, so true here means the query was
        // answered, not that a product was found; its answer comes first because it was posted
        // first.
        assertEquals(List.of("restored true", "AD_FREE FAILED"), answers);
        assertFalse(billing.isPurchased(ProFeature.AD_FREE));

        // From here AppStore reports AD_FREE as paid, to a query and to a purchase.
        AppStore.setOwned(ProFeature.AD_FREE.name(), true);
        billing.restorePurchases(activity);
        billing.purchase(ProFeature.AD_FREE);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of("restored true", "AD_FREE FAILED", "restored true", "AD_FREE SUCCESS"), answers);
        assertTrue(billing.isPurchased(ProFeature.AD_FREE));
    }
}
