/*
 * Persists single objects with Java serialization in the app's private files directory, one object
 * per file name. saveEntity writes an object, and getEntity reads it back or returns null when
 * nothing was saved under that name.
 */
package com.evralio.core.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 对象存取：用 Java 序列化把对象保存到 context.getFilesDir() 下的文件。
 */
public class FileHelper {

    private FileHelper() {
    }

    /** 把对象（须实现 Serializable）写入 files 目录下名为 fileName 的文件，覆盖原有内容 */
    public static void saveEntity(Context context, Object entity, String fileName) throws Exception {
        File file = new File(context.getFilesDir(), fileName);
        // FileOutputStream truncates an existing file, so each save replaces the previous object,
        // and an object that is not Serializable makes writeObject throw NotSerializableException.
        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
        try {
            out.writeObject(entity);
        } finally {
            out.close();
        }
    }

    /** 读出 files 目录下名为 fileName 的对象；文件不存在时返回 null */
    public static Object getEntity(Context context, String fileName) throws Exception {
        File file = new File(context.getFilesDir(), fileName);
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
        try {
            // The caller must cast the result, and a class whose serialized form changed since
            // saving can make readObject throw instead of returning.
            return in.readObject();
        } finally {
            in.close();
        }
    }
}
