// Stand-in for the maker's common library (no registry serves it): only the members this project calls.
package com.telteno.common.security;

import java.security.NoSuchAlgorithmException;
import java.security.Signature;

public final class SecurityUtils {

  private SecurityUtils() { }

  /** A new Signature object of the JDK's providers for the algorithm. */
  public static Signature getStandardSignature(SignatureAlgorithm algorithm) {
    try {
      return Signature.getInstance(algorithm.getStandardName());
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
