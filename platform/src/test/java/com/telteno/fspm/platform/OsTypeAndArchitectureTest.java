/*
 * Checks the id lookups of OsType and Architecture and the display names of these enums and of
 * WindowsEdition. The lenient lookups fall back to an UNKNOWN constant for unknown, unparsable or
 * null ids. The exact lookups return null for an unknown id.
 */
package com.telteno.fspm.platform;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OsTypeAndArchitectureTest {

  @Test
  void looksUpOsTypesById() {
    assertEquals(OsType.DOMAIN_CONTROLLER, OsType.getOsTypeById("2"));
    assertEquals(OsType.UNKNOWN_TYPE, OsType.getOsTypeById("7"));
    // The exact lookup still maps a null id to UNKNOWN_TYPE; only an unknown id yields null.
    assertEquals(OsType.UNKNOWN_TYPE, OsType.getExactOsTypeById(null));
    assertNull(OsType.getExactOsTypeById("7"));
    assertEquals(3, OsType.SERVER.getId());
    // isServer treats DOMAIN_CONTROLLER as a server and null as not one.
    assertTrue(OsType.isServer(OsType.DOMAIN_CONTROLLER));
    assertFalse(OsType.isServer(OsType.WORKSTATION));
    assertFalse(OsType.isServer(null));
    assertEquals("Domain Controller", OsType.DOMAIN_CONTROLLER.toString());
  }

  @Test
  void looksUpArchitecturesById() {
    assertEquals(Architecture.X64, Architecture.getArchitectureById("9"));
    assertEquals(Architecture.UNKNOWN_ARCH, Architecture.getArchitectureById("x"));
    assertEquals(Architecture.UNKNOWN_ARCH, Architecture.getArchitectureById(null));
    assertNull(Architecture.getExactArchitectureById("5"));
    assertEquals(65535, Architecture.UNKNOWN_ARCH.getId());
    assertEquals("Itanium", Architecture.ITANIUM.toString());
    // WindowsEdition.toString reads its text from the Resources bundle of its package in the
    // default locale, so this string holds only where that bundle supplies it.
    assertEquals("Security Server", WindowsEdition.PRODUCT_MEDIUMBUSINESS_SERVER_SECURITY.toString());
  }
}
