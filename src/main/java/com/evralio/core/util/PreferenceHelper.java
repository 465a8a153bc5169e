/*
 * Reads and writes app preferences in one private SharedPreferences file whose name is resolved
 * each time a helper is created. Primitive setters write synchronously with commit. saveData and
 * getObjectFromShared store whole serializable objects as Base64 text under a key, so both sides
 * must agree on the key and the class.
 */
package com.evralio.core.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.evralio.doctorpublic.PublicConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * SharedPreferences 读写。文件名取 PublicConstants.SHARED_PREFERENCES，
 * 为 null 时用 包名 + "_preferences"（即默认的那个文件）。
 */
public class PreferenceHelper {

    private final SharedPreferences mPreferences;

    private PreferenceHelper(Context context) {
        String name = PublicConstants.SHARED_PREFERENCES;
        if (name == null) {
            // For example, a package named a.b gives a.b_preferences.
            name = context.getPackageName() + "_preferences";
        }
        mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** 每次按当前的文件名取，SHARED_PREFERENCES 启动后才赋值也不受影响 */
    public static PreferenceHelper getInstance(Context context) {
        // Builds a new helper on every call, though the platform returns the same
        // SharedPreferences object for the same file name.
        return new PreferenceHelper(context);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // commit writes to disk on the calling thread and blocks until it finishes, as every
        // setter here does, so these calls add disk I/O to the main thread when made there.
        mPreferences.edit().putString(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        return mPreferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        mPreferences.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).commit();
    }

    public void remove(String key) {
        mPreferences.edit().remove(key).commit();
    }

    /** 清空全部保存的值 */
    public void removeAll() {
        // Clears every key in this file, including objects stored by saveData.
        mPreferences.edit().clear().commit();
    }

    /** 保存对象（须实现 Serializable）：Java 序列化后以 Base64 文本存入 */
    public void saveData(String key, Object object) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        try {
            out.writeObject(object);
        } finally {
            out.close();
        }
        // Base64 turns the serialized bytes into text for string storage; DEFAULT inserts line
        // breaks, which decode accepts.
        putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT));
    }

    /** 读出 saveData 保存的对象；没有保存过时返回 null */
    @SuppressWarnings("unchecked")
    public <T> T getObjectFromShared(String key) throws Exception {
        // A missing key gives null. A value written by putString instead of saveData would fail
        // Base64 decoding or deserialization and throw.
        String text = mPreferences.getString(key, null);
        if (text == null) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.DEFAULT)));
        try {
            // The unchecked cast means a wrong T shows up as a ClassCastException where the caller
            // uses the result.
            return (T) in.readObject();
        } finally {
            in.close();
        }
    }
}
