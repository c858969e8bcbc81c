/*
 * Keeps values in one private SharedPreferences file. Objects are Java-serialized, Base64-encoded
 * and stored as strings, while booleans and strings are stored directly. Every write uses
 * commit(), which writes synchronously. A serialization or decoding failure is logged and
 * swallowed, so saveObject leaves the old value in place and readObject returns null.
 */
package com.wellanex.howard.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 封装，对象以序列化形式保存
 */
public class PreferenceUtils {

    private static final String NAME = "howard_prefs";
    private final SharedPreferences sp;

    public PreferenceUtils(Context context) {
        // Taking the application context keeps this instance from holding on to whatever context
        // the caller passed.
        sp = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    /** 保存对象，null 即删除 */
    public void saveObject(String key, Object value) {
        if (value == null) {
            sp.edit().remove(key).commit();
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The value and everything it references must be Serializable; otherwise writeObject
            // throws, and the catch below logs it.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            // Closing flushes the object stream, so toByteArray sees the complete serialized form.
            oos.close();
            sp.edit().putString(key, Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)).commit();
        } catch (Exception e) {
            OLog.e("PreferenceUtils", "saveObject " + key + ": " + e);
        }
    }

    /** 读取对象，没有时返回 null */
    public Object readObject(String key) {
        // The key must hold a string; a boolean saved under the same key through write() makes
        // getString throw ClassCastException before the try starts.
        String value = sp.getString(key, null);
        if (value == null) {
            return null;
        }
        try {
            // If the stored bytes no longer match the class, for example after an incompatible
            // change to it, deserialization throws and the result is null.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
            return ois.readObject();
        } catch (Exception e) {
            OLog.e("PreferenceUtils", "readObject " + key + ": " + e);
            return null;
        }
    }

    public void write(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    public void write(String key, String value) {
        sp.edit().putString(key, value).commit();
    }

    public boolean readBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    /** 没有时返回 "" */
    public String readString(String key) {
        return sp.getString(key, "");
    }
}
