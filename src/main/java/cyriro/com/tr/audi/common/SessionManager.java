/*
 * Keeps the session for the whole process through a lazily created singleton. It stores the token,
 * dealer key and user JSON in the default SharedPreferences under the fixed keys "tokenKey",
 * "dealerKey" and "user", and holds a separate in-memory Hashtable cache. Each save passes its
 * value through encrypt and each getter through decrypt. On API 18 and above (JELLY_BEAN_MR2)
 * these use RsaKeyStoreCipher; on older devices the values are stored and read as plain text.
 */
package cyriro.com.tr.audi.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import app.crypto.RsaKeyStoreCipher;
import app.util.GsonFactory;
import app.auth.CurrentUser;

import java.util.Hashtable;

import org.apache.commons.lang3.StringUtils;

/**
 * Session manager. For Android 4.3 and above, uses a {@link RsaKeyStoreCipher} to encrypt
 * and decrypt sensitive data.
 */
public class SessionManager {

    /**
     * Monitor used only to guard first creation of the instance.
     */
    private static final Object LOCK = new Object();
    private static SessionManager instance;

    private Context context;
    /**
     * The cache lives in memory only and is never written to preferences. Hashtable synchronizes
     * each call and rejects null keys and values.
     */
    private Hashtable<String, Object> cache;

    private SessionManager(Context context) {
        this.context = context;
        cache = new Hashtable<>();
    }

    /**
     * Only the first caller's context is kept; later calls return the existing instance whatever
     * context they pass.
     */
    public static SessionManager getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                // The second check inside the lock stops two threads that both passed the first
                // check from creating two instances.
                if (instance == null) {
                    instance = new SessionManager(context);
                }
            }
        }
        return instance;
    }

    public void saveToken(String token) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("tokenKey", encrypt(token));
        editor.apply();
    }

    public String getDealerKey()
    {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key gives null, which decrypt returns unchanged, so callers get null rather
        // than an exception.
        return decrypt(preferences.getString("dealerKey", null));
    }

    public String getToken() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return decrypt(preferences.getString("tokenKey", null));
    }

    public String getUser() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return decrypt(preferences.getString("user", null));
    }

    /**
     * Values for which StringUtils.isEmpty is true are returned untouched. The token, dealer key and
     * user all share one keystore alias.
     */
    private String decrypt(String value) {
        if (StringUtils.isEmpty(value)) {
            return value;
        }

        // Below API 18 the stored value is returned as is, matching encrypt, which stored it
        // unencrypted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return RsaKeyStoreCipher.getInstance(context, "AudiIntranetAliasForToken").decrypt(value);
        }
        return value;
    }

    /**
     * Mirrors decrypt. Null or empty input passes through, and below API 18 the value is stored as
     * plain text.
     */
    private String encrypt(String value) {
        if (StringUtils.isEmpty(value)) {
            return value;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return RsaKeyStoreCipher.getInstance(context, "AudiIntranetAliasForToken").encrypt(value);
        }
        return value;
    }

    /**
     * Returns the live table itself, so changes made by callers are seen by every other user of
     * the singleton.
     */
    public Hashtable<String, Object> getCache() {
        return cache;
    }

    public void saveDealerKey(String dealerKey) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("dealerKey", encrypt(dealerKey));
        editor.apply();
    }

    /**
     * Removes only the token; the dealer key and user entries stay in preferences.
     */
    public void clearToken() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove("tokenKey");
        editor.apply();
    }

    public void saveUser(CurrentUser user)
    {
        // The user is stored as Gson JSON, and getUser returns that decrypted JSON string rather
        // than a CurrentUser.
        String userJson = GsonFactory.createGson().toJson(user);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString("user", encrypt(userJson));
        editor.apply();
    }
}
