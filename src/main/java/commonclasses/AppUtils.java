/*
 * Wraps the "mdvr_app" preferences file, which is separate from the session file, together with
 * small UI and network helpers. Toasts use the context given at construction, while the loading
 * dialog and the connectivity check use the context passed to each call.
 */
package commonclasses;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.syrivan.mdvrfms.R;

import java.util.HashSet;
import java.util.Set;

/**
 * App preferences (strings read as "" when absent), toasts, the loading dialog, the connectivity
 * check and the page size of list requests.
 */
public class AppUtils {
    private final Context context;
    private final SharedPreferences preferences;

    public AppUtils(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("mdvr_app", Context.MODE_PRIVATE);
    }

    public String getSharedPrefernce(String key) {
        return preferences.getString(key, "");
    }

    public void setSharedPreference(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public Set<String> getSharedPrefernceList(String key) {
        // Returns a new empty HashSet when the key is absent; a stored set belongs to the
        // preferences and should not be changed in place.
        return preferences.getStringSet(key, new HashSet<>());
    }

    public void setSharedPreferenceList(String key, Set<String> values) {
        preferences.edit().putStringSet(key, values).apply();
    }

    public void clearIndividualSharedPrefreence(String key) {
        preferences.edit().remove(key).apply();
    }

    public void clearSharedPreference() {
        preferences.edit().clear().apply();
    }

    public void showToastMessage(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public AlertDialog showProgressDialog(Context context) {
        // Only builds the dialog from layout_loading_dialog; the caller shows and dismisses it.
        return new AlertDialog.Builder(context).setView(R.layout.layout_loading_dialog).create();
    }

    public boolean checkInternetConnection(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the NetworkInfo is null, which gives false rather than an
        // exception.
        return info != null && info.isConnected();
    }

    public int getPageSize() {
        return 10;
    }
}
