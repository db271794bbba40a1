/*
 * Exposes a custom permission name as a string constant for code.
 */
package com.example.aymutilused2;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="so.shanku.essential.permission.JPUSH_MESSAGE";
  }
}
