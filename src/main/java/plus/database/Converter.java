/*
 * Room calls these two static converters through one shared Gson: the first turns a LocalFolder's
 * stored JSON text back into its list of dialog ids, and the second writes the list out as JSON
 * text.
 */
package plus.database;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Keeps LocalFolder.dialogs in one TEXT column as a JSON array; null stays null.
 */
public class Converter {

    private static final Gson gson = new Gson();

    @TypeConverter
    public static ArrayList<Long> fromString(String value) {
        // The anonymous TypeToken keeps the Long element type, so Gson reads the JSON numbers back
        // as Long values and not as Double.
        return gson.fromJson(value, new TypeToken<ArrayList<Long>>() {}.getType());
    }

    @TypeConverter
    public static String fromArrayList(ArrayList<Long> list) {
        return list == null ? null : gson.toJson(list);
    }
}
