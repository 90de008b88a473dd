/*
 * Names the SharedPreferences file that PreferenceStore opens for this subclass.
 */
package alnetor;

public final class StagingPreferenceStore extends PreferenceStore {
    @Override
    public final String getPreferencesName() {
        return "1bca992e-c98b-4ab7-a789-737ec20fd436-2";
    }
}
