// Stand-in for the maker's common library (no registry serves it): only the members this project calls.
package com.telteno.common.lang;

public class FNumberFormatException extends NumberFormatException {

  private static final long serialVersionUID = 1L;

  public FNumberFormatException(String message) {
    super(message);
  }
}
