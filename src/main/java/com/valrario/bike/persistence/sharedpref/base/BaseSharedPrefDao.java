/*
 * Shared-preferences helpers that subclasses build on: each subclass points mSharePre at its own
 * preferences file, then uses these methods to write strings, ints, JSON objects or an object's
 * fields found by reflection, and to read them back. Most readers check mSharePre for null and
 * fall back to a default instead of failing. Write timing differs: the string and int setters and
 * the reflective save commit synchronously, while the type-token JSON save uses apply, which
 * returns before the data reaches disk.
 */
package com.valrario.bike.persistence.sharedpref.base;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.valrario.bike.component.util.JsonUtils;
import com.valrario.bike.transport.http.model.annotation.IgnoreField;
import com.valrario.bike.transport.http.model.annotation.NotNecessary;
import com.valrario.bike.transport.http.model.response.base.data.Data;
import com.valrario.bike.transport.http.model.response.base.data.sub.PageData;
import com.valrario.bike.transport.http.model.response.bike.device.DeviceInfo;

import java.lang.reflect.Field;

public class BaseSharedPrefDao {
    /**
     * Set by each subclass constructor; this class never assigns it.
     */
    protected SharedPreferences mSharePre;

    /**
     * Overload without a suffix index, so field names are used as keys unchanged.
     */
    protected void saveData(Object obj, Class<?> cla, SharedPreferences.Editor editor) {
        saveData(obj, cla, editor, -1);
    }

    public void saveData(String key, String value) {
        SharedPreferences.Editor editor = mSharePre.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void saveData(String key, int value) {
        SharedPreferences.Editor editor = mSharePre.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * Serializes with the given token so generic type parameters are kept in the JSON, then writes
     * it asynchronously.
     */
    protected <T> void saveData(String key, T obj, TypeToken<T> typeToken) {
        String value = JsonUtils.toJson(obj, typeToken);

        SharedPreferences.Editor editor = mSharePre.edit();
        editor.putString(key, value);
        editor.apply();
    }

    // Stores each non-ignored field of obj and of its superclasses under the field name,
    // suffixed with i unless it is -1.
    protected void saveData(Object obj, Class<?> cla, SharedPreferences.Editor editor, int i) {
        if (cla != null) {
            // Creates an editor only when none is passed in; the recursive call on the superclass
            // passes the same one along, so every class level writes into a single editor.
            if (editor == null && mSharePre != null) {
                editor = mSharePre.edit();
            }
            Field[] fields = cla.getDeclaredFields();
            for (Field field : fields) {
                field.setAccessible(true);
                IgnoreField ignoreField = field.getAnnotation(IgnoreField.class);
                if (ignoreField != null) {
                    continue;
                }
                // With i = 3, a field named "speed" is stored as "speed3"; with -1 it is stored as
                // just "speed".
                String key = field.getName() + (i != -1 ? String.valueOf(i) : "");
                if (field.getType() == int.class) {
                    int value = 0;
                    try {
                        value = field.getInt(obj);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    // Int fields are stored as strings, except the one named "rankLimit", which is
                    // stored as a real int so getIntData can read it back.
                    if (!field.getName().equals("rankLimit")) {
                        editor.putString(key, String.valueOf(value));
                    } else {
                        editor.putInt(key, value);
                    }
                } else if (field.getType() == String.class) {
                    String value = null;
                    try {
                        // String.valueOf turns a null field into the text "null", which the check
                        // below skips, so null fields are not written.
                        value = String.valueOf(field.get(obj));
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    NotNecessary notNecessary = field
                            .getAnnotation(NotNecessary.class);
                    // For fields marked NotNecessary, an empty string is also left unwritten.
                    if (notNecessary != null && value.isEmpty()) {
                        value = null;
                    }
                    if (value != null && !"null".equals(value)) {
                        editor.putString(key, value);
                    }
                } else if (field.getType() == long.class) {
                    Long value = null;
                    try {
                        value = field.getLong(obj);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    if (value != null && !"null".equals(value)) {
                        editor.putLong(key, value);
                    }
                } else if (field.getType() == float.class) {
                    float value = 0;
                    try {
                        value = field.getFloat(obj);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }
                    // Float fields are truncated to int and stored as strings under the key
                    // prefixed with "rank"; for example, 4.7 in field "score" becomes "4" at
                    // "rankscore".
                    editor.putString("rank" + key, String.valueOf((int) value));
                }
            }

            // Walks up the class hierarchy; the recursion ends when getSuperclass returns null
            // after Object.
            saveData(obj, cla.getSuperclass(), editor);
        }
        // Commits at every level of the recursion, so the same editor can be committed more than
        // once.
        if (editor != null) {
            editor.commit();
        }
    }

    @Deprecated
    protected <T> T transformJsonToObj(String content, TypeToken<T> typeToken) {
        // Empty or null content gives null without calling the JSON parser.
        T obj = TextUtils.isEmpty(content) ? null : JsonUtils.fromJson(content, typeToken);

        return obj;
    }

    public <T> T getDataOfObj(String key, TypeToken<T> typeToken) {
        // With no preferences object the JSON is null, and the result is null.
        String json = mSharePre != null ? getData(key) : null;
        T obj = transformJsonToObj(json, typeToken);

        return obj;
    }

    @Deprecated
    public Data<PageData<DeviceInfo>> getObjData(String key) {
        // Unlike getDataOfObj, this passes the stored string straight to the parser, even when it
        // is empty.
        String json = mSharePre != null ? mSharePre.getString(key, "") : null;
        return JsonUtils.fromJson(json,
                new TypeToken<Data<PageData<DeviceInfo>>>() {
                }
        );
    }

    public int getIntData(String key) {
        // A missing key yields -1, while a missing preferences object yields 0.
        int data = mSharePre != null ? mSharePre.getInt(key, -1) : 0;

        return data;
    }

    public String getData(String key) {
        // A missing key gives an empty string; a missing preferences object gives null.
        String data = mSharePre != null ? mSharePre.getString(key, "") : null;

        return data;
    }

    protected float getDataOfFloat(String key) {
        float data = mSharePre != null ? mSharePre.getFloat(key, 0) : 0;
        return data;
    }

    protected Long getDataOfLong(String key) {
        // A missing key gives 0; a missing preferences object gives null.
        Long data = mSharePre != null ? Long.valueOf(mSharePre.getLong(key, 0)) : null;
        return data;
    }
}
