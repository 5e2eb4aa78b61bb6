package com.telteno.fspm.policy.file;

import java.io.IOException;
import java.io.InputStream;

/**
 * Both overloads send parse events to the builder. The byte-array form reads only the first size
 * bytes, starting at offset 0.
 */
public interface PolicyFileParser {

  /**
   * Parses the given stream and collects its contents using the given builder.
   * 
   * @throws IOException if there was an error
   * @throws PolicyFileParsingException if the parsed values were invalid
   */
  public void parse(InputStream in, PolicyFileBuilder builder) throws IOException, PolicyFileParsingException;

  /**
   * Parses the given content and collects its contents using the given builder.
   * 
   * @param content a byte-array containing the contents to be parsed
   * @param size number of leading bytes in {@code content} to be parsed
   * @throws PolicyFileParsingException if the parsed values were invalid
   */
  public void parse(byte[] content, int size, PolicyFileBuilder builder) throws PolicyFileParsingException;
}
