/*
 * Shows the buy-pro layout as a dialog fragment, and on creation copies two optional string
 * arguments into fields when an argument bundle is present.
 */
package com.dorteza.learnchinese;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BuyProVersionFragment extends DialogFragment
{
    /**
     * Stays null unless the fragment was given arguments with the key "param1"; newInstance
     * supplies no bundle.
     */
    private String mParam1;
    private String mParam2;

    public static BuyProVersionFragment newInstance()
    {
        BuyProVersionFragment fragment = new BuyProVersionFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false for attachToRoot lets the dialog framework attach the inflated view
        // itself.
        return inflater.inflate(R.layout.fragment_buy_pro_version, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if(getArguments() != null)
        {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }
}
