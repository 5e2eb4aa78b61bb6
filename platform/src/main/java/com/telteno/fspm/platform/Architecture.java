/*
 * Maps architecture ID strings to enum constants by exact comparison. getArchitectureById falls
 * back to UNKNOWN_ARCH when nothing matches, while getExactArchitectureById returns null. toString
 * looks up a localized resource keyed by the constant name.
 */
package com.telteno.fspm.platform;

import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;

public enum Architecture {
  UNKNOWN_ARCH("65535"),
  X86("0"),
  X64("9"),
  ITANIUM("6");

  public static Architecture getArchitectureById(String id) {
    Architecture arch = getExactArchitectureById(id);
    return arch == null ? UNKNOWN_ARCH : arch;
  }

  public static Architecture getExactArchitectureById(String id) {
    for (final Architecture archType : values()) {
      if (ObjectUtils.equal(archType.getIdString(), id)) {
        return archType;
      }
    }
    return null;
  }

  private final String idString;

  Architecture(String idString) {
    this.idString = idString;
  }

  public String getIdString() {
    return idString;
  }

  public Integer getId() {
    // Every declared constant has a non-null ID string, so this always parses that string.
    return idString == null ? null : IntegerUtils.parseIntIfValid(idString, 65535);
  }

  @Override
  public String toString() {
    return ResourceUtils.getResourceString(name());
  }
}
