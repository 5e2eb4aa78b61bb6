// Stand-in for the maker's common library (no registry serves it): only the members this project calls.
package com.telteno.common.lang;

import java.util.Collection;

public final class AssertUtils {

  private AssertUtils() { }

  /** Throws IllegalArgumentException when the condition on a parameter does not hold. */
  public static void checkParam(boolean condition) {
    if (!condition) {
      throw new IllegalArgumentException("Invalid parameter");
    }
  }

  /** Throws IllegalArgumentException when the collection holds a null element. */
  public static void checkContainsNoNulls(Collection<?> values) {
    for (Object value : values) {
      checkParam(value != null);
    }
  }
}
