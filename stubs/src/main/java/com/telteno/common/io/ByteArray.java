// Stand-in for the maker's common library (no registry serves it): only the members this project calls.
package com.telteno.common.io;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A growable byte buffer. getBytes returns the backing array, which may be longer than getSize.
 */
public class ByteArray {

  private byte[] bytes;
  private int size;

  public ByteArray() {
    this(256);
  }

  public ByteArray(int initialCapacity) {
    bytes = new byte[Math.max(initialCapacity, 1)];
  }

  public void addAsciiStringBytes(String text) {
    add(text.getBytes(StandardCharsets.US_ASCII));
  }

  /** Appends everything left in the stream. */
  public void addAllStreamBytes(InputStream in) throws IOException {
    int count;
    ensureCapacity(size + 1);
    while ((count = in.read(bytes, size, bytes.length - size)) != -1) {
      size += count;
      ensureCapacity(size + 1);
    }
  }

  public byte[] getBytes() {
    return bytes;
  }

  public int getSize() {
    return size;
  }

  public byte[] getBytesCopy() {
    return Arrays.copyOf(bytes, size);
  }

  public InputStream getInputStream() {
    return new ByteArrayInputStream(bytes, 0, size);
  }

  public int indexOf(byte[] pattern) {
    return indexOf(pattern, 0);
  }

  /** Returns the offset of the first occurrence of pattern at or after from, or -1. */
  public int indexOf(byte[] pattern, int from) {
    for (int i = Math.max(from, 0); i + pattern.length <= size; i++) {
      if (Arrays.equals(bytes, i, i + pattern.length, pattern, 0, pattern.length)) {
        return i;
      }
    }
    return -1;
  }

  private void add(byte[] data) {
    ensureCapacity(size + data.length);
    System.arraycopy(data, 0, bytes, size, data.length);
    size += data.length;
  }

  private void ensureCapacity(int capacity) {
    if (capacity > bytes.length) {
      bytes = Arrays.copyOf(bytes, Math.max(capacity, bytes.length * 2));
    }
  }
}
