package app.main.exit;

import android.app.Activity;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Per-activity settings of the exit helper: whether the exit dialog is enabled, and the ad unit
 * id of the exit ad.
 */
public class ActivityUtils {
    private static final Map<Activity, Boolean> dialogEnabled = new WeakHashMap<>();
    private static final Map<Activity, String> adUnitIds = new WeakHashMap<>();

    public static void setDialogEnabled(Activity activity, boolean enabled) {
        dialogEnabled.put(activity, enabled);
    }

    /**
     * False until setDialogEnabled turns it on.
     */
    public static boolean isDialogEnabled(Activity activity) {
        Boolean enabled = dialogEnabled.get(activity);
        return enabled != null && enabled;
    }

    public static void setAdUnitId(Activity activity, String adUnitId) {
        adUnitIds.put(activity, adUnitId);
    }

}
