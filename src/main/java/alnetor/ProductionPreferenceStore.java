/*
 * Names the SharedPreferences file that PreferenceStore opens for this subclass.
 */
package alnetor;

public final class ProductionPreferenceStore extends PreferenceStore {
    @Override
    public final String getPreferencesName() {
        return "041f5b3b-3c24-4c58-91f5-e86e66514541";
    }
}
