package com.telteno.fspm.policy.file;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Calling  {@link #parse(InputStream, PolicyFileBuilder)} or {@link #parse(byte[], int, PolicyFileBuilder)} 
 * generates series of calls to the methods of the PolicyFileBuilder in the order of data in IPF file.
 * <p>
 * This is thread safe (as long as the builder is).
 */
public class PolicyFileParserImpl implements PolicyFileParser {

  @Override
  public void parse(InputStream in, PolicyFileBuilder builder) throws PolicyFileParsingException {
    try {
      JavaCcPolicyFileParser parser = 
          new JavaCcPolicyFileParser(builder, new RawBytesReader(in));
      parser.analyze();
    } catch (ParseException | TokenMgrError ex) {
      // Lexer and parser errors both become one exception type, so callers handle a single failure
      // kind.
      throw new PolicyFileParsingException(ex.getMessage(), ex, ex.getLocalizedMessage());
    }
  }
  
  @Override
  public void parse(byte[] buffer, int size, PolicyFileBuilder builder) throws PolicyFileParsingException {
    parse(new ByteArrayInputStream(buffer, 0, size), builder);
  }

  /**
   * Maps each byte to the char with the same value, so no charset decoding can alter or reject
   * input bytes.
   */
  private static final class RawBytesReader extends Reader {
    
    private final InputStream in;
    private final byte[] byteBuffer = new byte[8192];
    
    private RawBytesReader(InputStream in) {
      this.in = in;
    }
    
    @Override
    public int read() throws IOException {
      return in.read();
    }

    @Override
    public int read(char[] charBuffer, int offset, int length) throws IOException {
      // Clamps the request to the scratch buffer. Returning fewer chars than requested is allowed
      // by Reader.
      if (length > byteBuffer.length) {
        length = byteBuffer.length;
      }
      final int count = in.read(byteBuffer, 0, length);
      // At end of stream count is -1, so the loop is skipped and -1 is returned as Reader
      // requires.
      for (int i = 0; i < count; i++) {
        // read bytes as is and convert into 8-bit char
        charBuffer[offset + i] = (char) (byteBuffer[i] & 0xff);
      }
      return count;
    }

    @Override
    public void close() throws IOException {
      in.close();
    }
  }
}
