// Stand-in for the maker's common library (no registry serves it): only the members this project calls.
package com.telteno.common.security;

public enum SignatureAlgorithm {
  DSA("SHA1withDSA");

  private final String standardName;

  SignatureAlgorithm(String standardName) {
    this.standardName = standardName;
  }

  /** The algorithm's name in the Java Security Standard Algorithm Names. */
  String getStandardName() {
    return standardName;
  }
}
