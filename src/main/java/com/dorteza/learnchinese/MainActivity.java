/*
 * Hosts the app's four bottom-navigation tabs (phrases, favorites, search and settings), swaps a
 * new fragment into R.id.content on each tab change, and shows a different set of action-bar items
 * for each tab. selectedTabId, currentFragmentTag and currentFragment together say which tab is
 * active; they are saved across recreation and drive the menu-visibility switch. In-app billing is
 * set up asynchronously in onCreate and then checks which pro items are owned, recording them in
 * PurchaseDatabase. The same inventory query runs again when a purchases-updated broadcast
 * arrives. Tapping a phrase group either opens PhraseActivity or, for groups gated by
 * purchaseStore, shows the buy dialog, whose purchase flow completes through onActivityResult and
 * purchaseListener.
 */
package com.dorteza.learnchinese;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.BottomNavigationView;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.dorteza.learnchinese.a.BillingHelper;
import com.dorteza.learnchinese.a.ConnectivityReceiver;
import com.dorteza.learnchinese.a.ErrorInfo;
import com.dorteza.learnchinese.a.Inventory;
import com.dorteza.learnchinese.a.Purchase;

public class MainActivity extends AppCompatActivity implements ConnectivityReceiver.ConnectivityListener, PhraseMarker, LanguageSelectionListener, ActionCallback
{
    /**
     * Set by onCreateOptionsMenu; until then it is null and the menu helpers below do nothing.
     */
    private Menu optionsMenu;
    /**
     * Chooses both the title and the menu item set, and is saved as "tab_id" so the same tab
     * survives recreation.
     */
    private int selectedTabId = R.id.navigation_phrases;
    private String currentFragmentTag = "phrases";
    private Fragment currentFragment = null;
    private LanguageSelectionFragment languageDialog = null;
    private BuyProVersionFragment buyProDialog = null;
    /**
     * Group tag remembered by showPhraseList so that openPhraseList can still open it after a
     * purchase completes asynchronously.
     */
    private String groupId = null;
    PurchaseDatabase purchaseStore = null;

    /**
     * Set to null in onDestroy; the async billing callbacks check for null so they stop after the
     * activity is gone.
     */
    BillingHelper billingHelper;
    ConnectivityReceiver purchaseReceiver;

    private void setMenuItemIcon(int menuItemId, int iconId)
    {
        // The menu helpers can run before the options menu exists, for example from the empty-view
        // callbacks, so a null menu is skipped. A menu that lacks the item would make findItem
        // return null.
        if(optionsMenu != null)
        {
            MenuItem item = optionsMenu.findItem(menuItemId);
            item.setIcon(iconId);
        }
    }

    private void hideMenuItem(int menuItemId)
    {
        if(optionsMenu != null)
        {
            MenuItem item = optionsMenu.findItem(menuItemId);
            item.setVisible(false);
        }
    }

    private void showMenuItem(int menuItemId)
    {
        if(optionsMenu != null)
        {
            MenuItem item = optionsMenu.findItem(menuItemId);
            item.setVisible(true);
        }
    }

    /**
     * Labels are read through LanguageHelper rather than plain resources, so they follow the
     * language chosen in the app; onLanguageSelected recreates the activity so this runs again.
     */
    private void setupNavigationTitles()
    {
        setTitle(LanguageHelper.getLocalizedString(this, R.string.title_home));

        BottomNavigationView navView = (BottomNavigationView) findViewById(R.id.navigation);
        Menu navViewMenu = navView.getMenu();
        navViewMenu.findItem(R.id.navigation_phrases).setTitle(LanguageHelper.getLocalizedString(this, R.string.title_phrases));
        navViewMenu.findItem(R.id.navigation_favorites).setTitle(LanguageHelper.getLocalizedString(this, R.string.title_favorites));
        navViewMenu.findItem(R.id.navigation_search).setTitle(LanguageHelper.getLocalizedString(this, R.string.title_search));
        navViewMenu.findItem(R.id.navigation_settings).setTitle(LanguageHelper.getLocalizedString(this, R.string.title_settings));
    }

    /**
     * Hides every action item; used for the settings tab and for a favorites list with no entries.
     */
    private void hideEditFavoritesButtons()
    {
        hideMenuItem(R.id.action_language_button);
        hideMenuItem(R.id.action_change_sound_button);
        hideMenuItem(R.id.action_edit_favorites_button);
        hideMenuItem(R.id.action_edit_favorites_delete_all_button);
        hideMenuItem(R.id.action_edit_favorites_done_button);
    }

    private void showPhrasesMenu()
    {
        showMenuItem(R.id.action_language_button);
        hideMenuItem(R.id.action_change_sound_button);
        hideMenuItem(R.id.action_edit_favorites_button);
        hideMenuItem(R.id.action_edit_favorites_delete_all_button);
        hideMenuItem(R.id.action_edit_favorites_done_button);
    }

    private void showSearchMenu()
    {
        hideMenuItem(R.id.action_language_button);
        showMenuItem(R.id.action_change_sound_button);
        hideMenuItem(R.id.action_edit_favorites_button);
        hideMenuItem(R.id.action_edit_favorites_delete_all_button);
        hideMenuItem(R.id.action_edit_favorites_done_button);
    }

    private void showFavoritesMenu()
    {
        hideMenuItem(R.id.action_language_button);
        showMenuItem(R.id.action_change_sound_button);
        showMenuItem(R.id.action_edit_favorites_button);
        hideMenuItem(R.id.action_edit_favorites_delete_all_button);
        hideMenuItem(R.id.action_edit_favorites_done_button);
    }

    /**
     * Flips the stored voice between "female" and "male" and repaints the icon. A missing key
     * reads as "female", so the first toggle stores "male". Any stored value other than "female"
     * is replaced by "female". PhraseActivity reads the same key to pick sound files.
     */
    private void toggleSoundType()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String soundType = prefs.getString("com.dorteza.learnchinese.SOUND_TYPE", "female");

        if(soundType.equals("female")){
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("com.dorteza.learnchinese.SOUND_TYPE", "male");
            editor.commit();
        }else{
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("com.dorteza.learnchinese.SOUND_TYPE", "female");
            editor.commit();
        }

        updateSoundIcon();
    }

    private void updateSoundIcon()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String soundType = prefs.getString("com.dorteza.learnchinese.SOUND_TYPE", "female");

        if(soundType.equals("female")){
            setMenuItemIcon(R.id.action_change_sound_button, R.drawable.ic_woman);
        }else{
            setMenuItemIcon(R.id.action_change_sound_button, R.drawable.ic_man);
        }
    }

    /**
     * Passes the group from groupId under the same extra key that PhraseActivity reads in its
     * onCreate.
     */
    private void openPhraseList()
    {
        Intent intent = new Intent(this, PhraseActivity.class);
        intent.putExtra("com.dorteza.learnchinese.GROUP", groupId);
        startActivity(intent);
    }

    /**
     * Each tab selection builds a fresh fragment and replaces the content view under a fixed tag.
     * The tag lets onCreate find the fragment again after recreation. An item id outside the four
     * cases leaves the previous fragment and tag in place and replaces the content with that
     * fragment again.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener navigationListener =
            new BottomNavigationView.OnNavigationItemSelectedListener()
            {
                @Override
                public boolean onNavigationItemSelected(MenuItem item)
                {
                    selectedTabId = item.getItemId();

                    switch(item.getItemId())
                    {
                        case R.id.navigation_phrases:
                            setTitle(LanguageHelper.getLocalizedString(MainActivity.this, R.string.title_home));
                            currentFragment = HomeFragment.newInstance();
                            currentFragmentTag = "phrases";
                            break;
                        case R.id.navigation_favorites:
                            setTitle(LanguageHelper.getLocalizedString(MainActivity.this, R.string.title_favorites));
                            currentFragment = FavoritesFragment.newInstance();
                            currentFragmentTag = "favorites";
                            break;
                        case R.id.navigation_search:
                            setTitle(LanguageHelper.getLocalizedString(MainActivity.this, R.string.title_search));
                            currentFragment = SearchFragment.newInstance();
                            currentFragmentTag = "search";
                            break;
                        case R.id.navigation_settings:
                            setTitle(LanguageHelper.getLocalizedString(MainActivity.this, R.string.title_settings));
                            currentFragment = SettingsFragment.newInstance();
                            currentFragmentTag = "settings";
                            break;
                    }

                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.content, currentFragment, currentFragmentTag);
                    transaction.commit();
                    // Forces onPrepareOptionsMenu to run, so the action items match the newly
                    // selected tab.
                    invalidateOptionsMenu();
                    return true;
                }
            };

    @Override
    public void onLanguageSelected(PhraseItem selectedLanguage)
    {
        String language = LanguageHelper.getSelectedLanguage(this);
        // Choosing a different language stores it and restarts this activity with its own intent,
        // so every title is reloaded in the new language. Choosing the current language only
        // closes the dialog.
        if(!language.equals(selectedLanguage.getCode()))
        {
            LanguageHelper.setSelectedLanguage(this, selectedLanguage.getCode());
            // Restart activity
            finish();
            startActivity(getIntent());
        }else
        {
            if(languageDialog != null)
            {
                languageDialog.dismiss();
            }
        }
    }

    void showError(final String message)
    {
        Log.e("HomeFragment", "**** Error: " + message);
        showAlert("Error: " + message);
    }

    // Every purchase is accepted
    boolean handlePurchase(final Purchase purchase)
    {
        purchase.getPayload();
        return true;
    }

    /**
     * Builds a plain alert whose neutral button has an empty label and no listener, so tapping it
     * only closes the dialog.
     */
    void showAlert(final String message)
    {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        bld.setNeutralButton("", null);
        Log.d("HomeFragment", "Showing alert dialog: " + message);
        bld.create().show();
    }

    /**
     * Closes the buy dialog before starting the purchase flow. 18875 is the request code handed to
     * the billing helper, and the result comes back through onActivityResult. Either exception
     * leaves no purchase running and shows the same localized failure dialog, whose OK listener
     * does nothing beyond closing it.
     */
    public void buyProVersion(View view)
    {
        if(buyProDialog != null)
        {
            buyProDialog.dismiss();
            buyProDialog = null;
        }

        try
        {
            // launch the purchase flow
            billingHelper.launchPurchase(this, "upgrade_to_pro_version", 18875, purchaseListener, "");
        }catch(IllegalStateException ex)
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.purchase_failed)
                    .setMessage(R.string.purchase_failed_msg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }catch(BillingHelper.BillingBusyException e)
        {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.purchase_failed)
                    .setMessage(R.string.purchase_failed_msg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .show();
        }
    }

    public void closeBuyProVersionDialog(View view)
    {
        if(buyProDialog != null)
        {
            buyProDialog.dismiss();
            buyProDialog = null;
        }
    }

    public void closeLanguageSelectionDialog(View view)
    {
        if(languageDialog != null)
        {
            languageDialog.dismiss();
            languageDialog = null;
        }
    }

    /**
     * Keeps a reference so onLanguageSelected and closeLanguageSelectionDialog can dismiss the
     * dialog later.
     */
    void showLanguageDialog()
    {
        languageDialog = LanguageSelectionFragment.newInstance();
        languageDialog.show(getSupportFragmentManager(), getString(R.string.select_language));
    }

    void showBuyProDialog()
    {
        buyProDialog = BuyProVersionFragment.newInstance();
        buyProDialog.show(getSupportFragmentManager(), getString(R.string.select_language));
    }

    /**
     * PhraseMarker callbacks: while the favorites list shows its empty view, every action item is
     * hidden; when entries return, the favorites item set is shown again.
     */
    @Override
    public void onEmptyViewShown()
    {
        hideEditFavoritesButtons();
    }

    @Override
    public void onEmptyViewHidden()
    {
        showFavoritesMenu();
    }

    /**
     * Called through the ConnectivityReceiver.ConnectivityListener interface by the receiver
     * registered in onCreate. It repeats the inventory query so that purchases made elsewhere are
     * recorded. A query already in flight makes the helper throw BillingBusyException, which is
     * reported as an error alert.
     */
    @Override
    public void onConnectivityChanged()
    {
        Log.d("HomeFragment", "Received broadcast notification. Querying inventory.");

        try
        {
            billingHelper.queryInventory(inventoryListener);
        }catch(BillingHelper.BillingBusyException e)
        {
            showError("Error querying inventory. Another async operation in progress.");
        }
    }

    // Listener that's called when we finish querying the items we own
    BillingHelper.InventoryFinishedListener inventoryListener = new BillingHelper.InventoryFinishedListener()
    {
        @Override
        public void onInventoryFinished(ErrorInfo result, Inventory inventory)
        {
            Log.d("HomeFragment", "Query inventory finished.");

            // onDestroy sets billingHelper to null, so a result that arrives after destruction is
            // dropped before it touches purchaseStore, which is closed by then.
            if(billingHelper == null)
            {
                return;
            }

            if(result.isFailure())
            {
                System.err.println("Failed to query inventory: " + result);
                return;
            }

            Log.d("HomeFragment", "Query inventory was successful.");

            // Do we have the pro version?
            for(String item: XorCipher.proItems)
            {
                Purchase purchase = inventory.getPurchase(item);

                if(purchase != null && handlePurchase(purchase))
                {
                    purchaseStore.markPurchased(item);
                }
            }
        }
    };

    // Callback for when a purchase is finished
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener()
    {
        @Override
        public void onPurchaseFinished(ErrorInfo result, Purchase purchase)
        {
            Log.d("HomeFragment", "Purchase finished: " + result + ", purchase: " + purchase);

            if(billingHelper == null)
            {
                return;
            }

            if(result.isFailure())
            {
                return;
            }

            // handlePurchase returns true in all cases, so this check passes for any successful
            // result.
            if(!handlePurchase(purchase))
            {
                return;
            }

            Log.d("HomeFragment", "Purchase successful.");

            // Records the bought SKU, casts the current fragment to HomeFragment so it can refresh
            // its pro-dependent views, and then opens the group that showPhraseList stored in
            // groupId before the dialog appeared.
            purchaseStore.markPurchased(purchase.getSku());
            ((HomeFragment)currentFragment).updateProVisibility();
            openPhraseList();
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d("HomeFragment", "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // The billing helper gets the first look at every activity result. Only results it does
        // not claim go on to the default handling.
        if(!billingHelper.handleActivityResult(requestCode, resultCode, data))
        {
            // not handled by in-app billing, so handle it ourselves
            super.onActivityResult(requestCode, resultCode, data);
        }
        else
        {
            Log.d("HomeFragment", "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_main);

        BottomNavigationView view = (BottomNavigationView) findViewById(R.id.navigation);
        view.setOnNavigationItemSelectedListener(navigationListener);
        BottomNavigationHelper.configure(view);

        LanguageHelper.ensureDefaultLanguage(this);
        setupNavigationTitles();

        // On a fresh start the phrases tab is installed. On recreation the framework has already
        // restored the fragment, so it is looked up by the saved tag rather than created again,
        // and only the title is set again.
        if(savedInstanceState == null)
        {
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            selectedTabId = R.id.navigation_phrases;
            currentFragmentTag = "phrases";
            currentFragment = HomeFragment.newInstance();
            transaction.replace(R.id.content, currentFragment, currentFragmentTag);
            transaction.commit();
            setTitle(LanguageHelper.getLocalizedString(this, R.string.title_home));
        }else
        {
            selectedTabId = savedInstanceState.getInt("tab_id");
            currentFragmentTag = savedInstanceState.getString("fragment_tag");
            currentFragment = getFragmentManager().findFragmentByTag(currentFragmentTag);

            switch(selectedTabId)
            {
                case R.id.navigation_phrases:
                    setTitle(LanguageHelper.getLocalizedString(this, R.string.title_home));
                    break;
                case R.id.navigation_favorites:
                    setTitle(LanguageHelper.getLocalizedString(this, R.string.title_favorites));
                    break;
                case R.id.navigation_search:
                    setTitle(LanguageHelper.getLocalizedString(this, R.string.title_search));
                    break;
                case R.id.navigation_settings:
                    setTitle(LanguageHelper.getLocalizedString(this, R.string.title_settings));
                    break;
            }
        }

        // Opened here and closed in onDestroy; both billing listeners write through it and
        // showPhraseList reads from it.
        purchaseStore = new PurchaseDatabase(this);

        // The billing key is not stored as plain text. It is produced at runtime by
        // XorCipher.decrypt from XorCipher.encodedPayload, with XorCipher.cipherKey converted to a
        // string as the key argument.
        String key = XorCipher.decrypt(XorCipher.encodedPayload, "" + XorCipher.cipherKey);

        billingHelper = new BillingHelper(this, key);
        billingHelper.enableDebugLogging(true);
        //Set up purchase process
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener()
        {
            @Override
            public void onSetupFinished(ErrorInfo result)
            {
                if (!result.isSuccess())
                {
                    // Oh noes, there was a problem.
                    System.err.println("Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit.
                if(billingHelper == null)
                {
                    return;
                }

                // Show new purchases
                purchaseReceiver = new ConnectivityReceiver(MainActivity.this);

                IntentFilter intentFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                MainActivity.this.registerReceiver(purchaseReceiver, intentFilter);

                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                System.err.println("Setup successful. Querying inventory.");

                try
                {
                    billingHelper.queryInventory(inventoryListener);
                }catch(BillingHelper.BillingBusyException e)
                {
                    showError("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Stored before anything else, because the show and hide helpers called below read
        // optionsMenu.
        optionsMenu = menu;

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        menu.findItem(R.id.action_language_button).setTitle(LanguageHelper.getLocalizedString(this, R.string.select_language));
        menu.findItem(R.id.action_change_sound_button).setTitle(LanguageHelper.getLocalizedString(this, R.string.change_sound));
        menu.findItem(R.id.action_edit_favorites_button).setTitle(LanguageHelper.getLocalizedString(this, R.string.edit_favorites));

        switch(selectedTabId)
        {
            case R.id.navigation_phrases:
                showPhrasesMenu();
                break;
            case R.id.navigation_favorites:
                // For the favorites tab, currentFragment must be a FavoritesFragment. An empty
                // list hides all items, otherwise only the sound and edit items show.
                if(((FavoritesFragment)currentFragment).hasNoFavorites()){
                    hideEditFavoritesButtons();
                }else {
                    showFavoritesMenu();
                }
                break;
            case R.id.navigation_search:
                showSearchMenu();
                break;
            case R.id.navigation_settings:
                hideEditFavoritesButtons();
                break;
        }

        updateSoundIcon();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // dispose is wrapped in a catch-all so that a failure there still lets the purchase
        // database close. Both fields are then set to null so pending async callbacks see the null
        // and return.
        if(billingHelper != null)
        {
            try
            {
                billingHelper.dispose();
            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        billingHelper = null;

        if(purchaseStore != null)
        {
            purchaseStore.close();
        }

        purchaseStore = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean retVal = false;

        switch(item.getItemId())
        {
            case android.R.id.home:
                onBackPressed();
                retVal = true;
                break;
            case R.id.action_language_button:
                showLanguageDialog();
                retVal = true;
                break;
            case R.id.action_change_sound_button:
                toggleSoundType();
                retVal = true;
                break;
             // Enters edit mode: every favorite is marked selected and the edit item is swapped
             // for the delete-all and done items. The done case below reverses both steps.
             case R.id.action_edit_favorites_button:
                ((FavoritesFragment)currentFragment).setAllSelected(true);
                hideMenuItem(R.id.action_edit_favorites_button);
                showMenuItem(R.id.action_edit_favorites_delete_all_button);
                showMenuItem(R.id.action_edit_favorites_done_button);
                retVal = true;
                break;
            case R.id.action_edit_favorites_delete_all_button:
                // Favorites are cleared only after the user confirms; choosing no leaves them and
                // the edit mode unchanged.
                new AlertDialog.Builder(this)
                        .setTitle(LanguageHelper.getLocalizedString(this, R.string.clear_all_favorites))
                        .setMessage(LanguageHelper.getLocalizedString(this, R.string.clear_all_favorites_msg))
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((FavoritesFragment)currentFragment).resetFavorites();
                            }
                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
                retVal = true;
                break;
            case R.id.action_edit_favorites_done_button:
                ((FavoritesFragment)currentFragment).setAllSelected(false);
                showMenuItem(R.id.action_edit_favorites_button);
                hideMenuItem(R.id.action_edit_favorites_delete_all_button);
                hideMenuItem(R.id.action_edit_favorites_done_button);
                retVal = true;
                break;
        }

        // Items not handled above, such as any added to the menu later, are passed to the default
        // handling.
        if(retVal == false)
        {
            retVal = super.onOptionsItemSelected(item);
        }

        return retVal;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // Applies the same per-tab visibility rules as onCreateOptionsMenu each time the menu is
        // invalidated, for example after a tab change.
        switch(selectedTabId)
        {
            case R.id.navigation_phrases:
                showPhrasesMenu();
                break;
            case R.id.navigation_favorites:
                if(((FavoritesFragment)currentFragment).hasNoFavorites()){
                    hideEditFavoritesButtons();
                }else {
                    showFavoritesMenu();
                }
                break;
            case R.id.navigation_search:
                showSearchMenu();
                break;
            case R.id.navigation_settings:
                hideEditFavoritesButtons();
                break;
        }

        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read back in onCreate.
        outState.putInt("tab_id", selectedTabId);
        outState.putString("fragment_tag", currentFragmentTag);
    }

    /**
     * The tapped view's tag is the group id. When purchaseStore reports no pro version and
     * isFreeGroup returns true for that group, the buy dialog is shown and groupId is kept for
     * after a purchase. In every other case the list opens at once.
     */
    public void showPhraseList(View view)
    {
        String group = view.getTag().toString();
        groupId = group;
        boolean hasProVersion = purchaseStore.hasProVersion();

        if(!hasProVersion && purchaseStore.isFreeGroup(group)){
            showBuyProDialog();
        }else{
            openPhraseList();
        }
    }
}
