// Part of the stand-in for the app store's billing client (see BillingHelper): hands each
// broadcast it receives, such as the store's PURCHASES_UPDATED, to its listener.
package com.dorteza.learnchinese.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ConnectivityReceiver extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onConnectivityChanged();
    }

    private final ConnectivityListener listener;

    public ConnectivityReceiver(ConnectivityListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onConnectivityChanged();
    }
}
