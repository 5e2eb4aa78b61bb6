/*
 * Describes an operating system by base platform ID, version, type, architecture, Windows edition,
 * service pack and distribution, all fixed at construction through the static operatingSystem
 * factories. The factories guess a missing type from the Windows version and store every
 * architecture other than X86 or ITANIUM as X64. getExtendedPlatformId turns the base ID, a
 * version prefix and the server flag into a specific Windows release ID, and both type guessing
 * and display naming depend on it. toString caches a localized display name: Linux is built from
 * distribution and kernel, Mac from its version, and every other ID goes through the Windows
 * release name with edition, architecture and service pack suffixes. Ordering follows that display
 * name.
 */
package com.telteno.fspm.platform;

import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.ObjectUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.ResourceUtils;
import com.telteno.commons.java.util.version.FscVersion;

import java.util.regex.Pattern;

public final class OperatingSystem implements Comparable<OperatingSystem> {
  public static final int PLATFORM_ID_UNAVAILABLE = 0;

  public static final int PLATFORM_NT = 1;

  public static final int PLATFORM_W9X = 2;

  public static final int PLATFORM_SOLARIS = 3;

  public static final int PLATFORM_LINUX = 4;

  public static final int PLATFORM_HPUX = 5;

  public static final int PLATFORM_MAC = 6;

  public static final int FIRST_KNOWN_PLATFORM = PLATFORM_NT;

  /**
   * FIRST and LAST bound the contiguous known range, so adding a platform after MAC means updating
   * LAST_KNOWN_PLATFORM, platformNames and OsLabels.osLabels together.
   */
  public static final int LAST_KNOWN_PLATFORM = PLATFORM_MAC;

  /**
   * Only IDs 1 through 6 are known; 0 (unavailable), negatives and anything above 6 count as
   * unknown.
   */
  public static boolean isUnknownPlatform(int platformId) {
    return platformId < FIRST_KNOWN_PLATFORM || platformId > LAST_KNOWN_PLATFORM;
  }

  //
  // extended platform IDs, identifying specific Windows versions
  //
  public static final int STANDARD = 0;

  public static final int WIN_2K = 1;

  public static final int WIN_2K_SERVER = 2;

  public static final int WIN_XP = 3;

  /**
   * Numbered 17, out of sequence with its neighbours, so these IDs do not follow release order and
   * must be compared by identity, never by magnitude.
   */
  public static final int WIN_XP_64 = 17;

  public static final int WIN_2003 = 4;

  public static final int WIN_95 = 5;

  public static final int WIN_98 = 6;

  public static final int WIN_ME = 7;

  public static final int WIN_VISTA = 8;

  public static final int WIN_2008 = 9;

  public static final int WIN_2008_R2 = 10;

  public static final int WIN_7 = 11;

  public static final int WIN_2012 = 12;

  public static final int WIN_8 = 13;

  public static final int WIN_2012_R2 = 14;

  public static final int WIN_8_1 = 15;

  public static final int WIN_10 = 16;

  public static final int WIN_2016 = 18;

  public static final int WIN_2019 = 19;

  public static final int WIN_11 = 20;

  public static final int WIN_2022 = 21;

  public static final String MACOS = "macOS";

  public static final String DEFAULT_DISTRIBUTION = "UNDEFINED";

  private static final String MAC_OS_X = "Mac OS X";

  /**
   * Accepts major.minor with an optional third numeric part and any trailing text, for example
   * 10.15.7 or 11.2; used to parse Mac versions for comparison with MACOS_SIERRA.
   */
  private static final Pattern MACOS_VERSION_PATTERN = Pattern.compile("(\\d+)\\.(\\d+)(?:\\.(\\d+))?(.+)?");

  /**
   * Threshold below which getMacOsName switches to the older Mac OS X name.
   */
  private static final FscVersion MACOS_SIERRA = FscVersion.parseFscVersion("10.12", MACOS_VERSION_PATTERN);

  /**
   *
   * Resolves "extended" Windows id from base ID and version string.
   *
   * @param id base Windows platform ID, one of
   * {@link OperatingSystem#PLATFORM_W9X} or
   * {@link OperatingSystem#PLATFORM_NT}; any other value yields
   * {@link OperatingSystem#STANDARD}.
   * @param version Windows version string.
   * @param type the OS type, if it is already known. May be null, in which
   * case a non-server OS is assumed.
   * @return extended Windows ID (roughly corresponds to marketing name, as
   * Microsoft represents it) or {@link OperatingSystem#STANDARD} if the
   * information provided is insufficient for inferring more precise version
   * of Windows.
   */
  public static int getExtendedPlatformId(int id, String version, OsType type) {
    // A null version becomes empty, so every startsWith check below fails and the result is
    // STANDARD instead of an exception.
    if (version == null) {
      version = "";
    }
    switch (id) {
      case PLATFORM_W9X:
        if (version.startsWith("4.0")) {
          return WIN_95;
        } else if (version.startsWith("4.1")) {
          return WIN_98;
        } else if (version.startsWith("4.9")) {
          return WIN_ME;
        } else {
          return STANDARD;
        }
      case PLATFORM_NT:
        if (version.startsWith("5.0")) {
          // A null type counts as non-server, so guessType, which passes null, always resolves 5.0
          // to WIN_2K.
          if (OsType.isServer(type)) {
            return WIN_2K_SERVER;
          } else {
            return WIN_2K;
          }
        } else if (version.startsWith("5.1")) {
          return WIN_XP;
        } else if (type == OsType.WORKSTATION && version.startsWith("5.2")) {
          // 5.2 = 2003 or xp 64 bit
          return WIN_XP_64;
        } else if (version.startsWith("5.2")) {
          // Reached for 5.2 with any type except WORKSTATION, null included, so guessType sees
          // WIN_2003 for 5.2 and returns SERVER.
          return WIN_2003;
        } else if (version.startsWith("6.0")) {
          if (OsType.isServer(type)) {
            return WIN_2008;
          } else {
            return WIN_VISTA;
          }
        } else if (version.startsWith("6.1")) {
          if (OsType.isServer(type)) {
            return WIN_2008_R2;
          } else {
            return WIN_7;
          }
        } else if (version.startsWith("6.2")) {
          if (OsType.isServer(type)) {
            return WIN_2012;
          } else {
            return WIN_8;
          }
        } else if (version.startsWith("6.3")) {
          if (OsType.isServer(type)) {
            return WIN_2012_R2;
          } else {
            return WIN_8_1;
          }
        } else if (version.startsWith("10.0")) {
          // The build is the third dot-separated part; for example 10.0.22621 gives 22621, so a
          // workstation maps to WIN_11, and a server at 10.0.17763 maps to WIN_2019.
          final int buildNumber = getBuildNumber(version);
          if (OsType.isServer(type)) {
            if (buildNumber >= 20348) {
              return WIN_2022;
            } else if (buildNumber >= 17763) {
              return WIN_2019;
            } else if (buildNumber >= 14393) {
              return WIN_2016;
            } else {
              // A server on 10.0 below build 14393 gets no specific release, and so does a bare
              // 10.0 with no build part, because its build number is 0.
              return STANDARD;
            }
          } else {
            if (buildNumber >= 22000) {
              return WIN_11;
            } else {
              // Covers builds below 22000, including a bare 10.0 whose build number is 0.
              return WIN_10;
            }
          }
        } else {
          return STANDARD;
        }
      default:
        // unknown Windows
        return STANDARD;
    }
  }

  /**
   * Returns the third dot-separated field as an int, falling back to 0 through parseIntIfValid, or
   * 0 when there are fewer than three fields; for example 6.1.7601 gives 7601 and 10.0 gives 0.
   */
  private static int getBuildNumber(String version) {
    final String[] versionParts = version.split("\\.");
    if (versionParts.length > 2) {
      return IntegerUtils.parseIntIfValid(versionParts[2], 0);
    }
    return 0;
  }

  private final int id;

  private final String version;

  private final OsType type;

  private final Architecture arch;

  private final WindowsEdition windowsEdition;

  private final String servicePackVersion;

  private final String distribution;

  private static boolean isUnusualArchitecture(Architecture architecture) {
    // X86 and ITANIUM are the unusual cases; null, UNKNOWN_ARCH and X64 all count as the default,
    // which names omit.
    return (architecture != null && architecture != Architecture.UNKNOWN_ARCH && architecture != Architecture.X64);
  }

  //
  // static factory methods
  //
  public static OperatingSystem operatingSystem(int id, String version, OsType type, Architecture arch) {
    return operatingSystem(id, version, type, arch, WindowsEdition.PRODUCT_UNDEFINED, null);
  }

  public static OperatingSystem operatingSystem(int id, String version, OsType type, Architecture arch, String distribution) {
    return operatingSystem(id, version, type, arch, WindowsEdition.PRODUCT_UNDEFINED, null, distribution);
  }

  public static OperatingSystem operatingSystem(int id, String version, OsType type, Architecture arch, WindowsEdition windowsEdition,
      String servicePackVersion) {
    return operatingSystem(id, version, type, arch, windowsEdition, servicePackVersion, null);
  }

  /**
   * Every overload funnels here; windowsEdition is stored as given and may be null, while a null
   * distribution becomes DEFAULT_DISTRIBUTION in the constructor.
   */
  public static OperatingSystem operatingSystem(final int id, final String version, OsType type, final Architecture architecture,
      final WindowsEdition windowsEdition, final String servicePackVersion, final String distribution) {

    // Fill type and arch unknown by arguments
    type = (type == null || type == OsType.UNKNOWN_TYPE) ? guessType(id, version) : type;
    // Null, UNKNOWN_ARCH and X64 are all stored as X64, so instances from these factories never
    // hold a null architecture, and hashCode relies on that.
    final Architecture arch = (isUnusualArchitecture(architecture)) ? architecture : Architecture.X64;

    return new OperatingSystem(id, version, type, arch, windowsEdition, servicePackVersion, distribution);
  }

  private static OsType guessType(final int id, final String version) {
    // With a null type, the server flag is never set, so among server releases only WIN_2003 (from
    // 5.2) can come back; every other Windows version resolves to a workstation release, and
    // non-Windows IDs give STANDARD and hence WORKSTATION.
    final int extendedPlatformId = getExtendedPlatformId(id, version, null);
    switch (extendedPlatformId) {
      case WIN_2K_SERVER:
      case WIN_2003:
      case WIN_2008:
      case WIN_2008_R2:
      case WIN_2012:
      case WIN_2012_R2:
      case WIN_2016:
      case WIN_2019:
      case WIN_2022:
        return OsType.SERVER;
      case STANDARD:
      case WIN_2K:
      case WIN_95:
      case WIN_98:
      case WIN_ME:
      case WIN_XP:
      case WIN_VISTA:
      case WIN_7:
      case WIN_8:
      case WIN_8_1:
      case WIN_10:
      case WIN_XP_64:
      case WIN_11:
        return OsType.WORKSTATION;
      default:
        throw new RuntimeException("unknown extended platform ID: " + extendedPlatformId);
    }
  }

  private OperatingSystem(final int id, final String version, final OsType type, final Architecture arch, final WindowsEdition windowsEdition,
      final String servicePackVersion, final String distribution) {
    this.id = id;
    this.version = version;
    this.type = type;
    this.arch = arch;
    this.windowsEdition = windowsEdition;
    this.servicePackVersion = servicePackVersion;
    // DEFAULT_DISTRIBUTION is later treated as absent by resolveLinuxOsName.
    this.distribution = distribution == null ? DEFAULT_DISTRIBUTION : distribution;
  }

  private OperatingSystem(final int id, final String version, final OsType type, final Architecture arch) {
    this(id, version, type, arch, WindowsEdition.PRODUCT_UNDEFINED, null, null);
  }

  public int getId() {
    return id;
  }

  public String getVersion() {
    return version;
  }

  public OsType getType() {
    return type;
  }

  public Architecture getArchitecture() {
    return arch;
  }

  public WindowsEdition getWindowsEdition() {
    return this.windowsEdition;
  }

  public String getServicePackVersion() {
    return this.servicePackVersion;
  }

  public String getDistribution() {
    return this.distribution;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;

    final OperatingSystem that = (OperatingSystem) o;

    if (id != that.id)
      return false;
    if (arch != that.arch)
      return false;
    if (type != that.type)
      return false;

    // Empty and null versions count as the same version.
    if (!ObjectUtils.equal(StringUtils.normalizeEmptyToNull(version), StringUtils.normalizeEmptyToNull(that.version))) {
      return false;
    }

    if (windowsEdition != that.windowsEdition)
      return false;
    if (!ObjectUtils.equal(servicePackVersion, that.servicePackVersion)) {
      return false;
    }
    if (!ObjectUtils.equal(distribution, that.distribution)) {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode() {
    int result = id;
    result = (31 * result) + ((version != null) ? version.hashCode() : 0);
    // type and arch are dereferenced without null checks; through the factories guessType fills
    // any missing type and the architecture is normalised, so both are set.
    result = (31 * result) + type.hashCode();
    result = (31 * result) + arch.hashCode();
    result = (31 * result) + ((windowsEdition != null) ? windowsEdition.hashCode() : 0);
    result = (31 * result) + ((servicePackVersion != null) ? servicePackVersion.hashCode() : 0);
    result = (31 * result) + ((distribution != null) ? distribution.hashCode() : 0);

    return result;
  }

  @Override
  public int compareTo(final OperatingSystem that) {
    // Unequal systems are ordered by localized display name, so two unequal systems that render
    // the same name also compare as 0.
    if (this.equals(that)) {
      return 0;
    } else {
      return this.toString().compareTo(that.toString());
    }
  }

  /**
   * Computed on the first toString call and reused afterwards.
   */
  private transient String platformName;

  @Override
  public String toString() {
    if (platformName == null) {
      platformName = getPlatformName();
    }
    return platformName;
  }

  private String getPlatformName() {
    // Every ID except Linux and Mac, including Solaris, HP-UX, unavailable and unknown IDs, takes
    // the Windows path, where getExtendedPlatformId yields STANDARD for non-Windows IDs.
    switch (id) {
      case PLATFORM_LINUX:
        return resolveLinuxOsName(distribution, version, arch.getIdString());
      case PLATFORM_MAC:
        return resolveMacOs();
      default:
        return getWindowsPlatformName();
    }
  }

  private String getWindowsPlatformName() {
    // Passes the stored type, unlike guessType, so server releases are chosen here when the type
    // is SERVER or DOMAIN_CONTROLLER.
    final int extendedPlatformId = getExtendedPlatformId(id, version, type);
    switch (extendedPlatformId) {
      case STANDARD: {
        // Reached for non-Windows IDs and for Windows versions matched by no prefix; for example,
        // ID 3 with version 5.10 gives the platformId.3 resource, then a space and 5.10, then any
        // type and architecture suffixes.
        final boolean versionIsEmpty = StringUtils.isBlank(version);
        final String idStr = Integer.toString(id);
        if (OperatingSystem.isUnknownPlatform(id)) {
          // ID 0 yields the na resource alone, with no type or architecture suffix.
          if (id == PLATFORM_ID_UNAVAILABLE) {
            return ResourceUtils.getResourceString("na");
          } else if (versionIsEmpty) {
            return appendTypeAndArch(ResourceUtils.getResourceString("unknown_nover", new Object[]{idStr}), type, arch);
          } else {
            return appendTypeAndArch(ResourceUtils.getResourceString("unknown", new Object[]{idStr, version}), type, arch);
          }
        } else {
          // platformNames starts at index 0 for ID 1, hence the offset.
          String platformName = platformNames[id - FIRST_KNOWN_PLATFORM];
          if (!versionIsEmpty) {
            platformName = platformName + ' ' + version;
          }
          return appendTypeAndArch(platformName, type, arch);
        }
      }
      case WIN_95:
        return buildProductName(ResourceUtils.getResourceString("win95"), arch, windowsEdition, servicePackVersion);
      case WIN_98:
        return buildProductName(ResourceUtils.getResourceString("win98"), arch, windowsEdition, servicePackVersion);
      case WIN_ME:
        return buildProductName(ResourceUtils.getResourceString("winme"), arch, windowsEdition, servicePackVersion);
      case WIN_2K:
        return buildProductName(ResourceUtils.getResourceString("win2k"), arch, windowsEdition, servicePackVersion);
      case WIN_2K_SERVER:
        return buildProductName(ResourceUtils.getResourceString(customizeKeyForSuites("win2kserver", "winSbs2k", null)), arch, windowsEdition,
            servicePackVersion);
      case WIN_2003:
        return buildProductName(ResourceUtils.getResourceString(customizeKeyForSuites("win2003", "winSbs2k3", null)), arch, windowsEdition,
            servicePackVersion);
      case WIN_XP:
        return buildProductName(ResourceUtils.getResourceString("winxp"), arch, windowsEdition, servicePackVersion);
      case WIN_XP_64:
        return buildProductName(ResourceUtils.getResourceString("winxp64"), arch, windowsEdition, servicePackVersion);
      case WIN_VISTA:
        return buildProductName(ResourceUtils.getResourceString("winvista"), arch, windowsEdition, servicePackVersion);
      case WIN_2008:
        return buildProductName(ResourceUtils.getResourceString(customizeKeyForSuites("win2008", "winSbs2k8", "winEbs2k8")), arch, windowsEdition,
            servicePackVersion);
      case WIN_2008_R2:
        return buildProductName(ResourceUtils.getResourceString(customizeKeyForSuites("win2008r2", "winSbs2011", null)), arch, windowsEdition,
            servicePackVersion);
      case WIN_7:
        return buildProductName(ResourceUtils.getResourceString("win7"), arch, windowsEdition, servicePackVersion);
      case WIN_2012:
        return buildProductName(ResourceUtils.getResourceString(customizeKeyForSuites("win2012", null, null)), arch, windowsEdition,
            servicePackVersion);
      case WIN_8:
        return buildProductName(ResourceUtils.getResourceString("win8"), arch, windowsEdition, servicePackVersion);
      case WIN_2012_R2:
        return buildProductName(ResourceUtils.getResourceString(customizeKeyForSuites("win2012r2", null, null)), arch, windowsEdition,
            servicePackVersion);
      case WIN_8_1:
        return buildProductName(ResourceUtils.getResourceString("win81"), arch, windowsEdition, servicePackVersion);
      case WIN_10:
        return buildProductName(ResourceUtils.getResourceString("win10"), arch, windowsEdition, servicePackVersion);
      case WIN_2016:
        return buildProductName(ResourceUtils.getResourceString(customizeKeyForSuites("win2016", null, null)), arch, windowsEdition,
            servicePackVersion);
      case WIN_2019:
        return buildProductName(ResourceUtils.getResourceString(customizeKeyForSuites("win2019", null, null)), arch, windowsEdition,
            servicePackVersion);
      case WIN_11:
        return buildProductName(ResourceUtils.getResourceString("win11"), arch, windowsEdition, servicePackVersion);
      case WIN_2022:
        return buildProductName(ResourceUtils.getResourceString(customizeKeyForSuites("win2022", null, null)), arch, windowsEdition,
            servicePackVersion);
      default:
        throw new RuntimeException("unknown extended platform ID: " + extendedPlatformId);
    }
  }

  /**
   * Picks the resource key for a server release: the SBS key when one is given and the edition is
   * small business, otherwise the EBS key when one is given and the edition is one of the three
   * medium business editions, otherwise the plain server key; for example, WIN_2008 with a
   * messaging edition uses winEbs2k8.
   */
  private String customizeKeyForSuites(final String serverKey, final String SBSKey, final String EBSKey) {
    if (SBSKey != null && isSmallBusinessServer(windowsEdition)) {
      return SBSKey;
    }
    if (EBSKey != null && isEssentialBusinessServer(windowsEdition)) {
      return EBSKey;
    }
    return serverKey;
  }

  private boolean isSmallBusinessServer(WindowsEdition edition) {
    return edition == WindowsEdition.PRODUCT_SMALLBUSINESS_SERVER;
  }

  private boolean isEssentialBusinessServer(WindowsEdition edition) {
    return edition == WindowsEdition.PRODUCT_MEDIUMBUSINESS_SERVER_MANAGEMENT || edition == WindowsEdition.PRODUCT_MEDIUMBUSINESS_SERVER_MESSAGING
        || edition == WindowsEdition.PRODUCT_MEDIUMBUSINESS_SERVER_SECURITY;
  }

  private String appendTypeAndArch(String name, OsType type, Architecture arch) {
    boolean server = OsType.isServer(type);
    boolean unusualArch = isUnusualArchitecture(arch);

    if (!server && !unusualArch) {
      return name;
    }

    StringBuilder builder = new StringBuilder(name);
    if (server) {
      // Appends the localized SERVER name for DOMAIN_CONTROLLER too, since only the server flag is
      // checked.
      builder.append(' ').append(OsType.SERVER);
    }
    if (unusualArch) {
      builder.append(' ').append(arch);
    }
    return builder.toString();
  }

  private String buildProductName(String name, Architecture arch, WindowsEdition windowsEdition, String servicePackVersion) {
    StringBuilder builder = new StringBuilder(name);

    // Undefined and Small Business Server editions add nothing; for the latter, the SBS resource
    // key already names the product where one exists.
    if (windowsEdition != null && !WindowsEdition.PRODUCT_UNDEFINED.equals(windowsEdition) && !isSmallBusinessServer(windowsEdition)) {
      builder.append(' ').append(windowsEdition.toString());
    }
    if (isUnusualArchitecture(arch)) {
      builder.append(' ').append(arch);
    }
    if (!StringUtils.isBlank(servicePackVersion) && !"0.0".equals(servicePackVersion)) {
      // append latest service pack (major part only)
      final int dotIndex = servicePackVersion.indexOf(".");
      builder.append(' ').append(ResourceUtils.getResourceString("servicePack")).append(' ').append(servicePackVersion,
          0, dotIndex < 0 ? servicePackVersion.length() : dotIndex);
    }
    return builder.toString();
  }

  private String resolveMacOs() {
    final String name = getMacOsName();

    // A blank version shows the name alone; otherwise the result is the name, a space, then the
    // version exactly as stored.
    if (org.apache.commons.lang3.StringUtils.isNotBlank(version)) {
      return String.format("%s %s", name, version);
    } else {
      return name;
    }
  }

  /**
   * Package-private so OsLabels can reuse it; a null version, or one whose parse throws
   * IllegalArgumentException, keeps the macOS name.
   */
  String getMacOsName() {
    String name = MACOS;
    if (version != null) {
      try {
        final FscVersion macVersion = FscVersion.parseFscVersion(version, MACOS_VERSION_PATTERN);

        if (macVersion.compareTo(MACOS_SIERRA) < 0) {
          // Prior to macOS Sierra the OS was called OS X.
          name = MAC_OS_X;
        }
      } catch (final IllegalArgumentException e) {
        // invalid version
      }
    }

    return name;
  }

  /**
   * Localized names for base IDs 1 to 6, stored at index ID minus 1 and resolved once when the
   * class initialises.
   */
  private static final String[] platformNames = { ResourceUtils.getResourceString("platformId.1"), ResourceUtils.getResourceString("platformId.2"),
      ResourceUtils.getResourceString("platformId.3"), ResourceUtils.getResourceString("platformId.4"), ResourceUtils.getResourceString("platformId.5"),
      ResourceUtils.getResourceString("platformId.6") };

  /**
   * Uses the distribution unless it is blank or DEFAULT_DISTRIBUTION, otherwise the Linux platform
   * name; for example, Ubuntu with version 5.15 and the X86 ID string gives Ubuntu (Kernel 5.15)
   * followed by a space and the localized X86 name.
   */
  public static String resolveLinuxOsName(String distribution, String platformVersion, String architecture) {
    StringBuilder builder = new StringBuilder();
    if (!StringUtils.isBlank(distribution) && !DEFAULT_DISTRIBUTION.equals(distribution)) {
      builder.append(distribution);
    } else {
      builder.append(platformNames[PLATFORM_LINUX - FIRST_KNOWN_PLATFORM]);
    }
    if (!StringUtils.isBlank(platformVersion)) {
      builder.append(" (Kernel ").append(platformVersion).append(")");
    }
    // Only X86 is named, matched case-insensitively against its ID string; every other
    // architecture adds nothing.
    if (Architecture.X86.getIdString().equalsIgnoreCase(architecture)) {
      builder.append(' ').append(Architecture.X86.toString());
    }
    return builder.toString();
  }
}
