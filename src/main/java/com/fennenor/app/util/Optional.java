package com.fennenor.app.util;

/**
 * A value that may be absent (null).
 */
public class Optional<T> {
    private final T mValue;

    public Optional(T value) {
        mValue = value;
    }

    public boolean isEmpty() {
        return mValue == null;
    }

    /**
     * The value, or null when empty.
     */
    public T get() {
        return mValue;
    }
}
