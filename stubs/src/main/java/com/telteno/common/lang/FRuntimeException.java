// Stand-in for the maker's common library (no registry serves it): only the members this project calls.
package com.telteno.common.lang;

/**
 * A runtime exception that may carry a localized message of its own beside the plain one.
 */
public class FRuntimeException extends RuntimeException {

  private static final long serialVersionUID = 1L;

  private final String localizedMessage;

  public FRuntimeException(String message, Throwable cause, String localizedMessage) {
    super(message, cause);
    this.localizedMessage = localizedMessage;
  }

  public FRuntimeException(String message) {
    this(message, null, null);
  }

  @Override
  public String getLocalizedMessage() {
    return localizedMessage != null ? localizedMessage : getMessage();
  }
}
