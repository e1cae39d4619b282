/*
 * Turns an object into bytes with Java serialization, Base64-encodes them without line breaks and
 * stores the text under a key in the "objects" preferences file; reading runs the same steps
 * backwards. Errors in either direction go to Init.showLog with the key rather than being thrown.
 */
package com.bradavan.heater.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps Serializable objects in SharedPreferences as Base64 text.
 */
public class ObjectSaveUtils {
    private static final String NAME = "objects";

    public static void saveObject(Context context, String key, Object object) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(object);
            // Closing flushes the stream's buffered block data; taking the bytes before this could
            // give an incomplete stream.
            out.close();
            context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
                    .putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            Init.showLog(key, e.toString());
        }
    }

    /**
     * The object saved under key, or null when there is none.
     */
    public static Object getObject(Context context, String key) {
        String text = context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            // Corrupt text, or a stored class that no longer matches, lands in the catch below, so
            // the caller gets null just as for an absent key.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Init.showLog(key, e.toString());
            return null;
        }
    }
}
