/*
 * Reads a whole file as UTF-8 text into one string.
 */
package com.bradavan.heater.utils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;

public class WifiUtils {

    public static String loadFileAsString(String path) throws IOException {
        StringBuilder builder = new StringBuilder();
        Reader reader = new InputStreamReader(new FileInputStream(path), "UTF-8");
        try {
            char[] buffer = new char[1024];
            int read;
            // read returns -1 at end of file, and only the count read is appended, so a
            // 2500-character file arrives as 1024, 1024 and 452.
            while ((read = reader.read(buffer)) != -1) {
                builder.append(buffer, 0, read);
            }
        } finally {
            reader.close();
        }
        return builder.toString();
    }
}
