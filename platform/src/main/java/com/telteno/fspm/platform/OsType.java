/*
 * Maps OS type ID strings to enum constants, each flagged as server or not. isServer treats null
 * as non-server, and OperatingSystem uses it to choose server release names and suffixes.
 */
package com.telteno.fspm.platform;

import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.util.ResourceUtils;

public enum OsType {
  // The OS type is UNKNOWN_TYPE only when parsing or resolving ID has
  // failed. It should not be made visible to user
  UNKNOWN_TYPE("0", false),
  WORKSTATION("1", false),
  DOMAIN_CONTROLLER("2", true),
  SERVER("3", true);

  public static OsType getOsTypeById(final String id) {
    final OsType type = getExactOsTypeById(id);
    return type == null ? UNKNOWN_TYPE : type;
  }

  public static OsType getExactOsTypeById(final String id) {
    // A null ID yields UNKNOWN_TYPE here rather than null, so both lookups agree for null input;
    // an ID that matches no constant still returns null.
    if (id == null) {
      return UNKNOWN_TYPE;
    }
    for (final OsType osType : values()) {
      if (ObjectUtils.equal(osType.getIdString(), id)) {
        return osType;
      }
    }
    return null;
  }

  public static boolean isServer(final OsType type) {
    return type != null && type.server;
  }

  private final String idString;

  private final boolean server;

  OsType(final String idString, final boolean server) {
    this.idString = idString;
    this.server = server;
  }

  public String getIdString() {
    return idString;
  }

  public Integer getId() {
    return idString == null ? null : IntegerUtils.parseIntIfValid(idString, 1);
  }

  @Override
  public String toString() {
    return ResourceUtils.getResourceString(name());
  }
}
