// Stand-in for the maker's common library (no registry serves it): only the members this project calls.
package com.telteno.common.util;

import java.io.UTFDataFormatException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public final class UnicodeUtils {

  private UnicodeUtils() { }

  /** Decodes length bytes from offset as UTF-8; malformed input throws UTFDataFormatException. */
  public static String decodeFromUtf8(byte[] bytes, int offset, int length) throws UTFDataFormatException {
    try {
      return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
          .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes, offset, length)).toString();
    } catch (CharacterCodingException e) {
      throw new UTFDataFormatException("Malformed UTF-8 input: " + e.getMessage());
    }
  }
}
