package com.telteno.fspm.platform;

import com.telteno.common.util.ResourceUtils;

/**
 * The Windows product editions that change how OperatingSystem names a host.
 */
public enum WindowsEdition {
  PRODUCT_UNDEFINED,
  PRODUCT_SMALLBUSINESS_SERVER,
  PRODUCT_MEDIUMBUSINESS_SERVER_MANAGEMENT,
  PRODUCT_MEDIUMBUSINESS_SERVER_MESSAGING,
  PRODUCT_MEDIUMBUSINESS_SERVER_SECURITY;

  @Override
  public String toString() {
    return ResourceUtils.getResourceString(name());
  }
}
