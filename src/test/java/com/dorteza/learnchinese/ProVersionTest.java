/*
 * Tests the pro lock on phrase groups and the purchase flow around it. LOCKED lists the 13 groups,
 * out of the 27 in GROUPS, that must show a badge and open BuyProVersionFragment instead of their
 * phrases. Purchases are simulated by calling the activity's purchase listener and broadcasts
 * directly. Checks on later launches show that the pro state is stored in PurchaseDatabase.
 */
package com.dorteza.learnchinese;

import android.content.Intent;
import android.view.View;

import com.dorteza.learnchinese.a.ErrorInfo;
import com.dorteza.learnchinese.a.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProVersionTest {

    static final List<String> LOCKED = Arrays.asList("time_and_date", "directions", "transportation",
            "accommodation", "sightseeing", "driving", "eating_out", "shopping", "dating", "emergency",
            "feeling_sick", "colours", "occasion");

    static final List<String> GROUPS = Arrays.asList("greetings", "general_conversation", "numbers",
            "time_and_date", "directions", "places", "transportation", "accommodation", "provinces_and_towns",
            "countries", "weather", "sightseeing", "driving", "eating_out", "fruits", "shopping", "dating",
            "family", "hobbies", "emergency", "feeling_sick", "study", "occupations", "animals", "colours",
            "occasion", "body_parts");

    static View group(MainActivity activity, String group) {
        return activity.findViewById(R.id.content).findViewWithTag(group);
    }

    static boolean badgeShows(MainActivity activity, String group) {
        return ((android.view.ViewGroup) group(activity, group)).getChildAt(1).getVisibility() == View.VISIBLE;
    }

    static BuyProVersionFragment buyProDialog(MainActivity activity) {
        return Device.dialog(activity, BuyProVersionFragment.class);
    }

    @Test
    public void aLockedGroupOpensTheBuyProDialogAndBuyLeavesItLocked() throws Exception {
        MainActivity activity = Device.launch().get();
        assertTrue(badgeShows(activity, "eating_out"));
        group(activity, "eating_out").performClick();
        // Under Robolectric, tapping buy closes the dialog without starting an activity or
        // granting pro, so the group stays locked.
        buyProDialog(activity).getView().findViewById(R.id.buyProVersion).performClick();

        assertNull(buyProDialog(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.purchaseStore.hasProVersion());
        assertTrue(badgeShows(activity, "eating_out"));

        group(activity, "eating_out").performClick();
        buyProDialog(activity).getView().findViewById(R.id.closeBuyProVersion).performClick();
        assertNull(buyProDialog(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void lockedGroupsShowABadgeAndOpenTheDialogOthersOpenTheirPhrases() throws Exception {
        MainActivity activity = Device.launch().get();
        for (String group : GROUPS) {
            // The group key is passed as the assertion message, so a failure names the group.
            assertEquals(group, LOCKED.contains(group), badgeShows(activity, group));
            group(activity, group).performClick();
            BuyProVersionFragment dialog = buyProDialog(activity);
            // getNextStartedActivity consumes the intent, so each iteration sees only the start
            // caused by its own tap.
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (LOCKED.contains(group)) {
                assertTrue(group, dialog != null && started == null);
                // Device.dialog returns the first dialog it finds, so each locked group's dialog
                // must be dismissed. Otherwise the next iteration would find the old one.
                dialog.dismiss();
            } else {
                assertTrue(group, dialog == null && started != null);
                assertEquals(group, started.getStringExtra("com.dorteza.learnchinese.GROUP"));
            }
        }
    }

    @Test
    public void buyWithBillingNotReadyShowsPurchaseFailed() throws Exception {
        MainActivity activity = Device.launch().get();
        // Disposing the billing helper before buying leads to the "Purchase failed" alert, and pro
        // stays off.
        activity.billingHelper.dispose();
        group(activity, "shopping").performClick();
        buyProDialog(activity).getView().findViewById(R.id.buyProVersion).performClick();

        assertEquals("Purchase failed", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertFalse(activity.purchaseStore.hasProVersion());
    }

    @Test
    public void aFinishedPurchaseHidesEveryBadgeAndOpensTheTappedGroup() throws Exception {
        MainActivity activity = Device.launch().get();
        group(activity, "shopping").performClick();
        buyProDialog(activity).dismiss();

        // Reports an OK result for the upgrade_to_pro_version item, as the billing flow would
        // after payment.
        activity.purchaseListener.onPurchaseFinished(new ErrorInfo(ErrorInfo.OK, "paid"),
                new Purchase("upgrade_to_pro_version", ""));

        // The group tapped before the purchase is opened once it finishes, and every badge is
        // hidden.
        assertEquals("shopping", shadowOf(activity).getNextStartedActivity().getStringExtra("com.dorteza.learnchinese.GROUP"));
        for (String group : GROUPS) {
            assertFalse(group, badgeShows(activity, group));
        }
        group(activity, "driving").performClick();
        assertNull(buyProDialog(activity));
        assertEquals("driving", shadowOf(activity).getNextStartedActivity().getStringExtra("com.dorteza.learnchinese.GROUP"));

        // A fresh launch reads the purchase back, so shopping stays unlocked.
        MainActivity restarted = Device.launch().get();
        assertFalse(badgeShows(restarted, "shopping"));
    }

    @Test
    public void thePurchasesUpdatedBroadcastQueriesTheInventoryAgain() throws Exception {
        MainActivity activity = Device.launch().get();
        // Launching queries the inventory once. Each PURCHASES_UPDATED broadcast adds one more
        // query, so the count goes from 1 to 2.
        assertEquals(1, inventoryQueries());

        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        shadowOf(activity.getMainLooper()).idle();

        assertEquals(2, inventoryQueries());
        assertFalse(activity.purchaseStore.hasProVersion());
    }

    /**
     * Counts the HomeFragment log lines that mark a finished inventory query.
     */
    private static long inventoryQueries() {
        return ShadowLog.getLogsForTag("HomeFragment").stream()
                .filter(log -> log.msg.equals("Query inventory finished.")).count();
    }

    @Test
    public void purchaseDatabaseLocksExactGroupNamesAndRecordsItems() throws Exception {
        MainActivity activity = Device.launch().get();
        PurchaseDatabase purchases = new PurchaseDatabase(activity);
        // isFreeGroup answers true for a LOCKED group when the case matches exactly ("Eating_out"
        // fails), and false for an open group like greetings.
        assertTrue(purchases.isFreeGroup("eating_out"));
        assertFalse(purchases.isFreeGroup("Eating_out"));
        assertFalse(purchases.isFreeGroup("greetings"));

        assertFalse(purchases.isItemPurchased("upgrade_to_pro_version"));
        purchases.markPurchased("some_other_item");
        // Buying another item does not grant pro, and marking the upgrade twice is accepted.
        assertFalse(purchases.hasProVersion());
        assertTrue(purchases.isItemPurchased("some_other_item"));

        purchases.markPurchased("upgrade_to_pro_version");
        purchases.markPurchased("upgrade_to_pro_version");
        assertTrue(new PurchaseDatabase(activity).hasProVersion());
    }
}
