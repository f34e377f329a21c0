/*
 * Keeps the back-end session state for each account. There is one lazily created instance per
 * account index. Whether the user is signed in depends only on the access token that ApiClient
 * reads from its file. The marketplace user is stored as Gson JSON in a per-account
 * SharedPreferences file. The boost packages are cached only in memory, so they are empty again
 * after a process restart. logout removes the stored "token" and "user" keys and clears the
 * package cache.
 */
package plus;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;

import org.telegram.messenger.ApplicationLoader;
import org.telegram.messenger.LocaleController;
import org.telegram.messenger.R;
import org.telegram.messenger.UserConfig;
import org.telegram.ui.ActionBar.AlertDialog;
import org.telegram.ui.ActionBar.BaseFragment;

import plus.marketplace.data.ShopDataSerializer;
import plus.net.ApiClient;

/**
 * The account's sign-in to the app's back end (the token that the sign-in bot hands out) and what
 * is kept for it.
 */
public class PlusUserConfig {

    /**
     * Sized by MAX_ACCOUNT_COUNT, so an account index outside 0..MAX_ACCOUNT_COUNT-1 makes
     * getInstance throw ArrayIndexOutOfBoundsException.
     */
    private static final PlusUserConfig[] instances = new PlusUserConfig[UserConfig.MAX_ACCOUNT_COUNT];

    private final int currentAccount;
    /**
     * Maps a product type to its last loaded package list; uses raw ArrayList types and is not
     * persisted.
     */
    private final HashMap<String, ArrayList> packages = new HashMap<>();

    private PlusUserConfig(int account) {
        currentAccount = account;
    }

    /**
     * synchronized on the class, so two threads asking for the same account at once cannot each
     * create an instance.
     */
    public static synchronized PlusUserConfig getInstance(int account) {
        if (instances[account] == null) {
            instances[account] = new PlusUserConfig(account);
        }
        return instances[account];
    }

    /**
     * True when the account holds a back-end token. Otherwise the user is told to open the
     * marketplace, which signs in, and false is returned.
     */
    public boolean isUserActivated(BaseFragment fragment) {
        String access = ApiClient.getInstance(currentAccount).readTokenFromFile().access;
        if (access != null && !access.isEmpty()) {
            return true;
        }
        // The dialog is shown only when the fragment is attached to an activity; false is returned
        // either way.
        if (fragment != null && fragment.getParentActivity() != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getParentActivity());
            builder.setTitle(LocaleController.getString(R.string.MarketSignInTitle));
            builder.setMessage(LocaleController.getString(R.string.MarketSignInRequired));
            builder.setPositiveButton(LocaleController.getString(R.string.OK), null);
            fragment.showDialog(builder.create());
        }
        return false;
    }

    /** Forgets the account's token and what was kept with it. */
    public void logout() {
        // apply() writes in the background; the in-memory package cache is cleared at once.
        getPreferences().edit().remove("token").remove("user").apply();
        packages.clear();
    }

    private SharedPreferences getPreferences() {
        // Account 0 uses the file "request_preference"; any other account appends its index, e.g.
        // account 2 uses "request_preference2".
        return ApplicationLoader.applicationContext.getSharedPreferences(currentAccount == 0 ? "request_preference" : "request_preference" + currentAccount, Context.MODE_PRIVATE);
    }

    /** The marketplace user last loaded for the account (ShopDataController.loadUserSelf), or null. */
    public ShopDataSerializer.User getHulugramUser() {
        String json = getPreferences().getString("user", null);
        // Each call parses a new object, so changes to a returned user are not kept until
        // setHulugramUser is called with it.
        return json != null ? new Gson().fromJson(json, ShopDataSerializer.User.class) : null;
    }

    public void setHulugramUser(ShopDataSerializer.User user) {
        getPreferences().edit().putString("user", new Gson().toJson(user)).apply();
    }

    /** The boost packages last loaded for the product type, or an empty list. */
    public ArrayList getPackages(String productType) {
        ArrayList list = packages.get(productType);
        // Returns a copy, so a caller changing the list does not touch the cache; an unknown type
        // gives a new empty list.
        return list != null ? new ArrayList(list) : new ArrayList();
    }

    /** Keeps the boost packages loaded for the product type (ShopDataController.GetAllPackages). */
    public void savePackages(String productType, ArrayList list) {
        // Stores a copy so later changes to the caller's list are not seen; a null list throws
        // NullPointerException from the ArrayList copy constructor.
        packages.put(productType, new ArrayList(list));
    }
}
