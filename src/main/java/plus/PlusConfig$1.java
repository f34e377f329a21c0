/*
 * Captures the generic type ArrayList<Object> so Gson can deserialize untyped lists.
 */
package plus;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class PlusConfig$1 extends TypeToken<ArrayList<Object>> {
}
