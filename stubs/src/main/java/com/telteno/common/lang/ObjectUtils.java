// Stand-in for the maker's common library (no registry serves it): only the members this project calls.
package com.telteno.common.lang;

import java.util.Objects;

public final class ObjectUtils {

  private ObjectUtils() { }

  /** Null-safe equality: two nulls are equal. */
  public static boolean equal(Object a, Object b) {
    return Objects.equals(a, b);
  }
}
