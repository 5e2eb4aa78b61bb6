/*
 * Builds fixed English labels for an OperatingSystem without resource lookups, except for Mac
 * names. It derives the extended Windows ID, maps known Windows releases through a static table,
 * and otherwise falls back to a label array indexed by base platform ID.
 */
package com.telteno.fspm.platform;

import java.util.HashMap;
import java.util.Map;

public class OsLabels {

  /**
   * Indexed directly by base platform ID, so entry 0 serves unavailable and unknown IDs, and the
   * order must match the PLATFORM_ constants 1 through 6.
   */
  private static final String[] osLabels = { "N/A", "Windows", "Windows 95", "Solaris", "Linux", "HP-UX", OperatingSystem.MACOS };

  private static Map<Integer, String> windowsSubtypes = new HashMap<Integer, String>();

  static {
    windowsSubtypes.put(OperatingSystem.WIN_2K, "Windows 2000");
    windowsSubtypes.put(OperatingSystem.WIN_2K_SERVER, "Windows 2000 Server");
    windowsSubtypes.put(OperatingSystem.WIN_XP, "Windows XP");
    windowsSubtypes.put(OperatingSystem.WIN_XP_64, "Windows XP 64-Bit Edition");
    windowsSubtypes.put(OperatingSystem.WIN_2003, "Windows 2003");
    windowsSubtypes.put(OperatingSystem.WIN_98, "Windows 98");
    windowsSubtypes.put(OperatingSystem.WIN_ME, "Windows Me");
    windowsSubtypes.put(OperatingSystem.WIN_VISTA, "Windows Vista");
    windowsSubtypes.put(OperatingSystem.WIN_2008, "Windows 2008");
    windowsSubtypes.put(OperatingSystem.WIN_7, "Windows 7");
    windowsSubtypes.put(OperatingSystem.WIN_2008_R2, "Windows 2008 R2");
    windowsSubtypes.put(OperatingSystem.WIN_8, "Windows 8");
    windowsSubtypes.put(OperatingSystem.WIN_8_1, "Windows 8.1");
    windowsSubtypes.put(OperatingSystem.WIN_10, "Windows 10");
    windowsSubtypes.put(OperatingSystem.WIN_11, "Windows 11");
    windowsSubtypes.put(OperatingSystem.WIN_2012_R2, "Windows 2012 R2");
    windowsSubtypes.put(OperatingSystem.WIN_2012, "Windows 2012");
    windowsSubtypes.put(OperatingSystem.WIN_2016, "Windows 2016");
    windowsSubtypes.put(OperatingSystem.WIN_2019, "Windows 2019");
    windowsSubtypes.put(OperatingSystem.WIN_2022, "Windows 2022");
  }

  public static String osLabelFor(OperatingSystem os) {
    final int platformId = os.getId();
    final int extendedPlatformId = OperatingSystem.getExtendedPlatformId(platformId, os.getVersion(), os.getType());
    switch (extendedPlatformId) {
      case OperatingSystem.STANDARD:
      // WIN_95 shares this path because the table has no entry for it: base ID 2 with version 4.0
      // gets osLabels[2].
      case OperatingSystem.WIN_95:
        // Mac IDs always land here, since getExtendedPlatformId returns STANDARD for non-Windows
        // base IDs.
        if (platformId == OperatingSystem.PLATFORM_MAC) {
          return os.getMacOsName();
        }
        return platformLabel(platformId);
      default:
        return windowsLabel(extendedPlatformId);
    }
  }

  public static String windowsLabel(int extendedPlatformId) {
    if (windowsSubtypes.containsKey(extendedPlatformId)) {
      return windowsSubtypes.get(extendedPlatformId);
    }
    // Throws for STANDARD, WIN_95 and any ID not put into the table in the static block.
    throw new RuntimeException("unknown extended platform ID: " + extendedPlatformId);
  }

  private static String platformLabel(int platform) {
    if (platform < OperatingSystem.FIRST_KNOWN_PLATFORM || platform > OperatingSystem.LAST_KNOWN_PLATFORM) {
      return osLabels[OperatingSystem.PLATFORM_ID_UNAVAILABLE];
    } else {
      return osLabels[platform];
    }
  }
}
