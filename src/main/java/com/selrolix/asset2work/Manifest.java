/*
 * Exposes the app's custom permission name as a string constant.
 */
package com.selrolix.asset2work;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.selrolix.seacam.permission.C2D_MESSAGE";
  }
}
