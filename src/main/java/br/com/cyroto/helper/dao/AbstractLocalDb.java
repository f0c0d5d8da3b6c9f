package br.com.cyroto.helper.dao;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

/**
 * The app's local store of objects, kept across restarts in SharedPreferences as JSON: one list
 * for each class. save adds an object to its class's list, getDefault gives the first one stored
 * and clearObject removes them all.
 */
public abstract class AbstractLocalDb<E> {

    private static final String PREFERENCES = "local_db";

    private final SharedPreferences preferences;
    private final Gson gson = new Gson();

    public AbstractLocalDb(Context context) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public E getDefault(Class<E> type) {
        JsonArray objects = read(type);
        return objects.size() == 0 ? null : gson.fromJson(objects.get(0), type);
    }

    public void save(E object) {
        JsonArray objects = read(object.getClass());
        objects.add(gson.toJsonTree(object));
        preferences.edit().putString(object.getClass().getName(), objects.toString()).commit();
    }

    public void clearObject(Class<?> type) {
        preferences.edit().remove(type.getName()).commit();
    }

    private JsonArray read(Class<?> type) {
        String json = preferences.getString(type.getName(), null);
        return json == null ? new JsonArray() : new JsonParser().parse(json).getAsJsonArray();
    }
}
