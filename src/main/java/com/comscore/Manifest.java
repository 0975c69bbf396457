/*
 * Repeats the same two permission name constants under this package's nested permission class.
 */
package com.comscore;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE="com.evtetec.frozenletitroll_goo.permission.C2D_MESSAGE";
    public static final String UA_DATA="com.evtetec.frozenletitroll_goo.permission.UA_DATA";
  }
}
