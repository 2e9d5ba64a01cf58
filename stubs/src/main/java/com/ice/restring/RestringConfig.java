package com.ice.restring;

/**
 * Stand-in for the Restring library's configuration (not served by any registry here).
 */
public class RestringConfig {
    private final boolean mPersist;

    private RestringConfig(boolean persist) {
        mPersist = persist;
    }

    public boolean isPersist() {
        return mPersist;
    }

    public static class Builder {
        private boolean mPersist = true;

        public Builder persist(boolean persist) {
            mPersist = persist;
            return this;
        }

        public RestringConfig build() {
            return new RestringConfig(mPersist);
        }
    }
}
