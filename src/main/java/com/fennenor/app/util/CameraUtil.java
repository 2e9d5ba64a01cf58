/*
 * Reports whether value is in the entries list; empty entries give false.
 */
package com.fennenor.app.util;

import java.util.List;

public class CameraUtil {

    private CameraUtil() { }

    public static boolean isSupported(String value, Optional<List<String>> entries) {
        return !entries.isEmpty() && entries.get().contains(value);
    }

}
