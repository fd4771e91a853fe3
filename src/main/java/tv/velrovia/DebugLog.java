/*
 * Holds one shared logger that writes debug messages only while its flag is on, and shows short
 * toasts whatever the flag says.
 */
package tv.velrovia;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

public class DebugLog {

    /**
     * Created on the first call to getInstance, then the same object is returned every time after
     * that.
     */
    private static DebugLog instance = null;
    private boolean enabled = false;

    private DebugLog() {
    }

    public static DebugLog getInstance() {
        if (instance == null) {
            instance = new DebugLog();
        }
        return instance;
    }

    public void log(String _msg) {
        // While enabled is false, log calls do nothing.
        if (enabled) {
            Log.d("velrovia.tv", _msg);
        }
    }

    public void showToast(Context activity, String message) {
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }
}
