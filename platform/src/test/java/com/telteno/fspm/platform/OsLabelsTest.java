/*
 * Checks OsLabels.osLabelFor, which gives a short family label for an OperatingSystem, and
 * windowsLabel, which maps an extended Windows id to its label. Every host is built on X64, so
 * only platform, version and type vary.
 */
package com.telteno.fspm.platform;

import static com.telteno.fspm.platform.OperatingSystem.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OsLabelsTest {

  private static String label(int id, String version, OsType type) {
    return OsLabels.osLabelFor(operatingSystem(id, version, type, Architecture.X64));
  }

  @Test
  void labelsHostsByPlatformAndWindowsVersion() {
    assertEquals("Windows 11", label(PLATFORM_NT, "10.0.22631", null));
    // Windows versions that have a label keep it, but NT 4.0 falls back to plain Windows; W9X 4.0
    // still labels as Windows 95.
    assertEquals("Windows 2008 R2", label(PLATFORM_NT, "6.1", OsType.SERVER));
    assertEquals("Windows", label(PLATFORM_NT, "4.0", null));
    assertEquals("Windows 95", label(PLATFORM_W9X, "4.0", null));
    assertEquals("Linux", label(PLATFORM_LINUX, "5.15", null));
    // Mac labels split at the same point as the names: 10.9 is Mac OS X and 14.0 is macOS.
    assertEquals("Mac OS X", label(PLATFORM_MAC, "10.9", null));
    assertEquals("macOS", label(PLATFORM_MAC, "14.0", null));
    assertEquals("N/A", label(PLATFORM_ID_UNAVAILABLE, "", null));
    // An unknown platform id gets N/A, just like PLATFORM_ID_UNAVAILABLE.
    assertEquals("N/A", label(7, "1.0", null));
  }

  @Test
  void windowsLabelRefusesIdsWithoutLabel() {
    assertEquals("Windows 2016", OsLabels.windowsLabel(WIN_2016));
    // STANDARD and WIN_95 have no Windows label, so the call throws instead of returning a
    // default.
    assertThrows(RuntimeException.class, () -> OsLabels.windowsLabel(STANDARD));
    assertThrows(RuntimeException.class, () -> OsLabels.windowsLabel(WIN_95));
  }
}
