/*
 * Reads a list of strings from the nested "data" object of the JSON that JsonHelper holds.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.json.JsonHelper;

public final class SerializableConfig extends JsonHelper implements Serializable {
    public final ArrayList<String> getStringList(String key) {
        ArrayList<String> arrayList = new ArrayList<>();
        JSONArray array = (JSONArray) JsonHelper.get((JSONObject) get("data"), key);
        // When the lookup gives null, the method returns an empty list, never null.
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                String item = (String) JsonHelper.get(array, i);
                // Null entries are skipped, so the list can be shorter than the array.
                if (item != null) {
                    arrayList.add(item);
                }
            }
        }
        return arrayList;
    }
}
