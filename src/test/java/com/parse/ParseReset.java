package com.parse;

/**
 * Parse is a static singleton and Parse.destroy() is package-private: tests reset it through here.
 */
public class ParseReset {
    public static void destroy() {
        Parse.destroy();
    }
}
