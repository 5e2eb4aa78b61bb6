/*
 * Checks how OperatingSystem builds a display name from a platform id, version text, type and
 * architecture, and for some factories a Windows edition, service pack or Linux distribution. Two
 * helpers build an instance and return its toString, so most assertions compare names only. The
 * extended-id test calls getExtendedPlatformId directly, and the last test checks that the
 * factories fill gaps and that equals, hashCode and compareTo agree.
 */
package com.telteno.fspm.platform;

import static com.telteno.fspm.platform.OperatingSystem.*;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OperatingSystemTest {

  /**
   * Uses the four-argument factory, which takes no edition, service pack or distribution.
   */
  private static String name(int id, String version, OsType type, Architecture arch) {
    return operatingSystem(id, version, type, arch).toString();
  }

  /**
   * Fixes the platform to PLATFORM_NT, so each case varies only the Windows-specific inputs.
   */
  private static String windows(String version, OsType type, Architecture arch, WindowsEdition edition, String servicePack) {
    return operatingSystem(PLATFORM_NT, version, type, arch, edition, servicePack).toString();
  }

  @Test
  void namesWindowsVersions() {
    // Every NT 10.0 case differs only in the build part. With a null type, 22631 gives Windows 11
    // and 19045 gives Windows 10. With server types, builds 14393, 17763 and 20348 give Server
    // 2016, 2019 and 2022, and DOMAIN_CONTROLLER names like SERVER.
    assertEquals("Windows 11", name(PLATFORM_NT, "10.0.22631", null, Architecture.X64));
    assertEquals("Windows 10", name(PLATFORM_NT, "10.0.19045", null, Architecture.X64));
    assertEquals("Windows Server 2016", name(PLATFORM_NT, "10.0.14393", OsType.SERVER, Architecture.X64));
    assertEquals("Windows Server 2019", name(PLATFORM_NT, "10.0.17763", OsType.SERVER, Architecture.X64));
    assertEquals("Windows Server 2022", name(PLATFORM_NT, "10.0.20348", OsType.DOMAIN_CONTROLLER, Architecture.X64));
    // A server build with no known name falls back to the generic form "Windows NT <version>
    // Server".
    assertEquals("Windows NT 10.0.9600 Server", name(PLATFORM_NT, "10.0.9600", OsType.SERVER, Architecture.X64));
    // Version 5.2 depends on the type: WORKSTATION on X64 names XP 64-Bit Edition, while a null
    // type names Server 2003.
    assertEquals("Windows XP 64-Bit Edition", name(PLATFORM_NT, "5.2", OsType.WORKSTATION, Architecture.X64));
    assertEquals("Windows Server 2003", name(PLATFORM_NT, "5.2", null, Architecture.X64));
    // A PLATFORM_W9X host with no type or architecture still gets a version name, here Windows 98
    // for 4.10.1998.
    assertEquals("Windows 98", name(PLATFORM_W9X, "4.10.1998", null, null));
  }

  @Test
  void namesSuitesEditionsArchitecturesAndServicePacks() {
    // The small-business edition turns Server 2003 into its Small Business name. The messaging
    // edition on 6.0 appends its edition name after an Essential Business Server 2008 name.
    assertEquals("Windows Small Business Server 2003",
        windows("5.2", OsType.SERVER, Architecture.X64, WindowsEdition.PRODUCT_SMALLBUSINESS_SERVER, null));
    assertEquals("Windows Essential Business Server 2008 Messaging Server",
        windows("6.0", OsType.SERVER, Architecture.X64, WindowsEdition.PRODUCT_MEDIUMBUSINESS_SERVER_MESSAGING, null));
    // On 6.2 the same small-business edition adds nothing, and a "0.0" service pack prints no
    // Service Pack suffix.
    assertEquals("Windows Server 2012",
        windows("6.2", OsType.SERVER, Architecture.X64, WindowsEdition.PRODUCT_SMALLBUSINESS_SERVER, "0.0"));
    // Only the major part of the service pack shows, so "2.1" gives Service Pack 2. X86 and
    // Itanium appear in the name before it, while X64 does not appear in any of these cases.
    assertEquals("Windows Server 2008 R2 Security Server x86 Service Pack 2",
        windows("6.1", OsType.SERVER, Architecture.X86, WindowsEdition.PRODUCT_MEDIUMBUSINESS_SERVER_SECURITY, "2.1"));
    // PRODUCT_UNDEFINED adds no edition text.
    assertEquals("Windows XP Itanium Service Pack 3",
        windows("5.1", OsType.WORKSTATION, Architecture.ITANIUM, WindowsEdition.PRODUCT_UNDEFINED, "3"));
  }

  @Test
  void namesLinuxByDistributionOrPlatform() {
    // A distribution text replaces the word Linux and the kernel version follows in brackets. A
    // blank distribution falls back to plain Linux.
    assertEquals("Ubuntu 22.04 (Kernel 5.15.0) x86",
        operatingSystem(PLATFORM_LINUX, "5.15.0", OsType.WORKSTATION, Architecture.X86, "Ubuntu 22.04").toString());
    assertEquals("Linux (Kernel 5.15.0)", operatingSystem(PLATFORM_LINUX, "5.15.0", null, Architecture.X64, " ").toString());
    // resolveLinuxOsName takes the architecture as an id string: the X64 id adds no suffix, while
    // "0" adds x86. An empty or null kernel drops the brackets.
    assertEquals("Linux", resolveLinuxOsName(DEFAULT_DISTRIBUTION, "", Architecture.X64.getIdString()));
    assertEquals("Linux x86", resolveLinuxOsName(null, null, "0"));
  }

  @Test
  void namesMacByVersion() {
    // Versions below 10.12 are named Mac OS X and later ones macOS. A non-numeric text such as
    // "Sonoma" is appended as it stands, and a null version leaves bare macOS.
    assertEquals("Mac OS X 10.11.6", name(PLATFORM_MAC, "10.11.6", null, Architecture.X64));
    assertEquals("macOS 10.12", name(PLATFORM_MAC, "10.12", null, Architecture.X64));
    assertEquals("macOS 12.1", name(PLATFORM_MAC, "12.1", null, Architecture.X64));
    assertEquals("macOS Sonoma", name(PLATFORM_MAC, "Sonoma", null, Architecture.X64));
    assertEquals("macOS", name(PLATFORM_MAC, null, null, Architecture.X64));
  }

  @Test
  void namesOtherAndUnknownPlatforms() {
    // Other platforms append version, type and architecture; SERVER shows but WORKSTATION does
    // not. An id without a name prints as "Unknown platform" with its number, and an empty version
    // is skipped.
    assertEquals("Solaris 11.4 Server x86", name(PLATFORM_SOLARIS, "11.4", OsType.SERVER, Architecture.X86));
    assertEquals("HP-UX B.11.31 Itanium", name(PLATFORM_HPUX, "B.11.31", OsType.WORKSTATION, Architecture.ITANIUM));
    assertEquals("Unknown platform 9 1.0 Server", name(9, "1.0", OsType.SERVER, Architecture.X64));
    assertEquals("Unknown platform 9 x86", name(9, "", null, Architecture.X86));
    // PLATFORM_ID_UNAVAILABLE gives N/A whatever the other inputs are.
    assertEquals("N/A", name(PLATFORM_ID_UNAVAILABLE, "1.0", OsType.SERVER, Architecture.X86));
  }

  @Test
  void resolvesExtendedPlatformIds() {
    // getExtendedPlatformId narrows a platform id by version and type: W9X 4.0.950 is WIN_95 and
    // 4.90 is WIN_ME. Inputs it cannot place get STANDARD: W9X 3.1, NT 10.0 with SERVER, a null
    // version and a non-Windows platform.
    assertEquals(WIN_95, getExtendedPlatformId(PLATFORM_W9X, "4.0.950", null));
    assertEquals(WIN_ME, getExtendedPlatformId(PLATFORM_W9X, "4.90", null));
    assertEquals(STANDARD, getExtendedPlatformId(PLATFORM_W9X, "3.1", null));
    // On NT 5.0 a DOMAIN_CONTROLLER counts as a server while UNKNOWN_TYPE does not. On 6.3 a
    // SERVER type gives WIN_2012_R2 and a null type gives WIN_8_1.
    assertEquals(WIN_2K_SERVER, getExtendedPlatformId(PLATFORM_NT, "5.0", OsType.DOMAIN_CONTROLLER));
    assertEquals(WIN_2K, getExtendedPlatformId(PLATFORM_NT, "5.0", OsType.UNKNOWN_TYPE));
    assertEquals(WIN_VISTA, getExtendedPlatformId(PLATFORM_NT, "6.0", OsType.WORKSTATION));
    assertEquals(WIN_2012_R2, getExtendedPlatformId(PLATFORM_NT, "6.3", OsType.SERVER));
    assertEquals(WIN_8_1, getExtendedPlatformId(PLATFORM_NT, "6.3", null));
    assertEquals(WIN_10, getExtendedPlatformId(PLATFORM_NT, "10.0", null));
    assertEquals(STANDARD, getExtendedPlatformId(PLATFORM_NT, "10.0", OsType.SERVER));
    assertEquals(STANDARD, getExtendedPlatformId(PLATFORM_NT, null, null));
    assertEquals(STANDARD, getExtendedPlatformId(PLATFORM_SOLARIS, "5.0", null));
  }

  @Test
  void factoriesNormalizeAndValuesCompare() {
    // UNKNOWN_TYPE and UNKNOWN_ARCH are replaced at construction, so NT 6.1 becomes WORKSTATION on
    // X64. A null type on 5.2.3790 becomes SERVER.
    final OperatingSystem guessed = operatingSystem(PLATFORM_NT, "6.1", OsType.UNKNOWN_TYPE, Architecture.UNKNOWN_ARCH);
    assertEquals(OsType.WORKSTATION, guessed.getType());
    assertEquals(Architecture.X64, guessed.getArchitecture());
    assertEquals(OsType.SERVER, operatingSystem(PLATFORM_NT, "5.2.3790", null, null).getType());

    // A null version equals an empty one and a null distribution equals DEFAULT_DISTRIBUTION, with
    // equal hashCode and a compareTo of zero. A null architecture doesn't break the equality with
    // X64 here.
    final OperatingSystem noVersion = operatingSystem(PLATFORM_LINUX, null, null, Architecture.X64, null);
    final OperatingSystem emptyVersion = operatingSystem(PLATFORM_LINUX, "", null, null, DEFAULT_DISTRIBUTION);
    assertEquals(noVersion, emptyVersion);
    assertEquals(noVersion.hashCode(), emptyVersion.hashCode());
    assertEquals(0, noVersion.compareTo(emptyVersion));
    // A different distribution makes the value unequal, and so does an NT value with a service
    // pack against one without.
    assertNotEquals(noVersion, operatingSystem(PLATFORM_LINUX, "", null, null, "Debian"));
    assertNotEquals(operatingSystem(PLATFORM_NT, "6.1", null, null, WindowsEdition.PRODUCT_UNDEFINED, "1.0"), guessed);

    // compareTo orders NT versions by build number, so 19045 sorts before 22631.
    assertTrue(operatingSystem(PLATFORM_NT, "10.0.19045", null, null).compareTo(operatingSystem(PLATFORM_NT, "10.0.22631", null, null)) < 0);
  }
}
