// Stand-in for the app store's billing client, which can't be had here: it reaches no store, so
// setup succeeds, the inventory owns nothing and every purchase ends unpaid.
package com.dorteza.learnchinese.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BillingHelper {

    public interface SetupFinishedListener {
        void onSetupFinished(ErrorInfo result);
    }

    public interface InventoryFinishedListener {
        void onInventoryFinished(ErrorInfo result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(ErrorInfo result, Purchase purchase);
    }

    /** Thrown when an operation starts while another one is still running. */
    public static class BillingBusyException extends Exception {
        public BillingBusyException(String message) {
            super(message);
        }
    }

    private boolean debugLogging = false;
    private boolean setupDone = false;
    private boolean disposed = false;
    private String operation = null;
    private int purchaseRequestCode = -1;

    public BillingHelper(Context context, String publicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(SetupFinishedListener listener) {
        checkNotDisposed();
        setupDone = true;
        log("Setup finished.");
        listener.onSetupFinished(new ErrorInfo(ErrorInfo.OK, "Setup successful."));
    }

    public void queryInventory(InventoryFinishedListener listener) throws BillingBusyException {
        checkSetupDone("queryInventory");
        start("refresh inventory");
        end();
        listener.onInventoryFinished(new ErrorInfo(ErrorInfo.OK, "Inventory refresh successful."), new Inventory());
    }

    public void launchPurchase(Activity activity, String sku, int requestCode, PurchaseFinishedListener listener,
                               String payload) throws BillingBusyException {
        checkSetupDone("launchPurchase");
        start("launchPurchase");
        purchaseRequestCode = requestCode;
        end();
        log("No store to pay " + sku + ": the purchase ends unpaid.");
        listener.onPurchaseFinished(new ErrorInfo(ErrorInfo.UNPAID, "Purchase of " + sku + " not paid."), null);
    }

    /** True only for the result of a purchase flow that this helper started. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return purchaseRequestCode != -1 && requestCode == purchaseRequestCode;
    }

    public void dispose() {
        setupDone = false;
        disposed = true;
        operation = null;
    }

    private void checkNotDisposed() {
        if (disposed) {
            throw new IllegalStateException("Billing was disposed of.");
        }
    }

    private void checkSetupDone(String what) {
        checkNotDisposed();
        if (!setupDone) {
            throw new IllegalStateException("Billing is not set up, can't " + what + ".");
        }
    }

    private void start(String what) throws BillingBusyException {
        if (operation != null) {
            throw new BillingBusyException("Can't " + what + ": " + operation + " is in progress.");
        }
        operation = what;
    }

    private void end() {
        operation = null;
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d("BillingHelper", message);
        }
    }
}
