/*
 * Only declares three public static string constants; it holds no state and no logic.
 */
package com.selrolix.itouchbase.resources;

public class Animations {
    public static final String CYCLE5 = "cycle_5";
    public static final String ROTATE = "rotate";
    public static final String SHAKE = "shake";
}
