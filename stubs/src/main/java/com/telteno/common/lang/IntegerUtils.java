// Stand-in for the maker's common library (no registry serves it): only the members this project calls.
package com.telteno.common.lang;

public final class IntegerUtils {

  private IntegerUtils() { }

  /**
   * Returns the decimal value of the text, or defaultValue when the text is null or not a valid int.
   */
  public static int parseIntIfValid(String text, int defaultValue) {
    try {
      return parseInt(text);
    } catch (FNumberFormatException e) {
      return defaultValue;
    }
  }

  public static int parseInt(String text) throws FNumberFormatException {
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      throw new FNumberFormatException(e.getMessage());
    }
  }
}
