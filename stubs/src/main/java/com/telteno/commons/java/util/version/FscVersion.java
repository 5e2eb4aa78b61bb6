// Stand-in for the maker's common library (no registry serves it): only the members this project calls.
package com.telteno.commons.java.util.version;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A version read through a pattern whose groups 1, 2 and 3 are the major, minor and micro numbers.
 * A missing group counts as 0.
 */
public final class FscVersion implements Comparable<FscVersion> {

  private final int major;
  private final int minor;
  private final int micro;

  private FscVersion(int major, int minor, int micro) {
    this.major = major;
    this.minor = minor;
    this.micro = micro;
  }

  /**
   * @throws IllegalArgumentException if the whole text does not match the pattern
   */
  public static FscVersion parseFscVersion(String text, Pattern pattern) {
    final Matcher matcher = pattern.matcher(text);
    if (!matcher.matches()) {
      throw new IllegalArgumentException("Invalid version: " + text);
    }
    return new FscVersion(group(matcher, 1), group(matcher, 2), group(matcher, 3));
  }

  private static int group(Matcher matcher, int group) {
    return matcher.group(group) != null ? Integer.parseInt(matcher.group(group)) : 0;
  }

  @Override
  public int compareTo(FscVersion that) {
    int result = Integer.compare(major, that.major);
    if (result == 0) {
      result = Integer.compare(minor, that.minor);
    }
    return result == 0 ? Integer.compare(micro, that.micro) : result;
  }
}
