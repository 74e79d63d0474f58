/*
 * Holds the package's C2D_MESSAGE permission name as a string constant.
 */
package com.health.walking2015;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.health.walking2015.permission.C2D_MESSAGE";
  }
}
