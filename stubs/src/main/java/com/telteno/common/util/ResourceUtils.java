// Stand-in for the maker's common library (no registry serves it): only the members this project calls.
package com.telteno.common.util;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Reads strings from the bundle "Resources" in the calling class's package, in the default locale.
 */
public final class ResourceUtils {

  private static final StackWalker STACK_WALKER = StackWalker.getInstance(StackWalker.Option.RETAIN_CLASS_REFERENCE);

  private ResourceUtils() { }

  public static String getResourceString(String key) {
    return bundleOf(STACK_WALKER.getCallerClass()).getString(key);
  }

  /** Fills the placeholders {0}, {1}, ... of the string with the arguments. */
  public static String getResourceString(String key, Object[] arguments) {
    return MessageFormat.format(bundleOf(STACK_WALKER.getCallerClass()).getString(key), arguments);
  }

  private static ResourceBundle bundleOf(Class<?> caller) {
    return ResourceBundle.getBundle(caller.getPackageName() + ".Resources", java.util.Locale.getDefault(), caller.getClassLoader());
  }
}
