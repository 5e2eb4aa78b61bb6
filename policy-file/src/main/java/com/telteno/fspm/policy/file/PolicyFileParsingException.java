/*
 * Signals a policy file that could not be parsed, either wrapping a lexer or parser error or
 * naming the failing line.
 */
package com.telteno.fspm.policy.file;

import com.telteno.common.lang.FRuntimeException;

public class PolicyFileParsingException extends FRuntimeException {
  
  private static final long serialVersionUID = 5988751475591872267L;

  public PolicyFileParsingException(String message, Throwable cause, String localizedMessage) {
    // Passes a separate localized message through, which PolicyFileParserImpl fills from the
    // wrapped error.
    super(message, cause, localizedMessage);
  }

  public PolicyFileParsingException(String message, int line) {
    super(message + " (line: " + line + ")");
  }
}
