package com.selrolix;

/**
 * Resource ids of the library.
 */
public final class R {
    private R() {
    }
    public static final class string {
        /**
         * The application name.
         */
        public static final int app_name = 0x7f0f0035;
        private string() {}
    };
}
