// Stand-in for the maker's common library (no registry serves it): only the members this project calls.
package com.telteno.common.lang;

public final class ClassExtensionsKt {

  private ClassExtensionsKt() { }

  /** Returns the class whose code calls this method. */
  public static Class<?> thisClass() {
    return StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE).getCallerClass();
  }
}
