// Stand-in for the maker's common library (no registry serves it): only the members this project calls.
package com.telteno.common.lang;

import java.nio.charset.StandardCharsets;

public final class StringUtils {

  private StringUtils() { }

  public static boolean isBlank(String text) {
    return org.apache.commons.lang3.StringUtils.isBlank(text);
  }

  /** Returns null for null or "", otherwise the text itself. */
  public static String normalizeEmptyToNull(String text) {
    return org.apache.commons.lang3.StringUtils.defaultIfEmpty(text, null);
  }

  /** Decodes length bytes from offset as US-ASCII. */
  public static String getAsciiString(byte[] bytes, int offset, int length) {
    return new String(bytes, offset, length, StandardCharsets.US_ASCII);
  }
}
