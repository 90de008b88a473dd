package app.device;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
    public static final DeviceInfo INSTANCE = new DeviceInfo();
    /**
     * Built once when the class loads and shared by every caller; JSONObject is mutable, so any
     * change to it is seen everywhere.
     */
    public static final JSONObject deviceInfoJson;

    static {
        JSONObject object = new JSONObject();
        try {
            // The only entry is deviceOS, fixed to ANDROID.
            object.put("deviceOS", "ANDROID");
        } catch (JSONException e) {
            // put only fails for a null key or a non-finite number
            throw new IllegalStateException(e);
        }
        deviceInfoJson = object;
    }
}
