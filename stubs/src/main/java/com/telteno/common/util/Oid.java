// Stand-in for the maker's common library (no registry serves it): only the members this project calls.
package com.telteno.common.util;

/**
 * An SNMP object identifier.
 */
public final class Oid {

  /** iso.org.dod.internet.private.enterprises */
  public static final Oid ENTERPRISES_OID = new Oid("1.3.6.1.4.1");

  private final String numberedString;

  private Oid(String numberedString) {
    this.numberedString = numberedString;
  }

  /** The arcs as decimal numbers joined by dots, such as "1.3.6.1.4.1". */
  public String getNumberedString() {
    return numberedString;
  }
}
