/*
 * Holds one static method, shouldNotRunInMainThread, whose empty body does nothing.
 */
package com.fennenor.app.util;

public class DebugUtil {

    public static void shouldNotRunInMainThread() {
    }

}
