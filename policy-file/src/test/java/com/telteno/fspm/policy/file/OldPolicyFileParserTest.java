/*
 * Checks OldPolicyFileParser against the newer parsing in PolicyFileUtils on one file, then tests
 * its two filtering options and its error messages. The constructor takes a set of OIDs to leave
 * out and a boolean that drops a branch. Broken files go through NullPolicyFileBuilder, so only
 * the parser's own checks can fail them.
 */
package com.telteno.fspm.policy.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

class OldPolicyFileParserTest {

  private static final String PRODUCT = "1.3.6.1.4.1.9999.1";

  /**
   * Values are counted as length:text, so the table cell 3:a}b keeps its brace and the row reads
   * as 1 and a}b. Branch 41 sits beside branch 4 so filtering can be told apart from a text prefix
   * match.
   */
  private static final String CONTENT = "{" + PRODUCT + "\n"
      + "{1:Integer = 1}\n"
      + "{2:String = 3:abc (final)}\n"
      + "{4{1:Integer = 4}{2:Table(iInteger,String) = {{1}{3:a}b}}}}\n"
      + "{41:Integer = 41}\n"
      + "}\n";

  private static Map<String, String> values(OldPolicyFileParser parser) throws IOException {
    final PolicyValuesCollector collector = new PolicyValuesCollector();
    // createIpfStream wraps CONTENT in a whole file whose header includes the 8:version1 text that
    // the version test rewrites.
    parser.parse(PolicyFileUtils.createIpfStream(CONTENT), collector);
    return collector.getOidToValueMap();
  }

  private static PolicyFileParsingException parseError(byte[] file) {
    return assertThrows(PolicyFileParsingException.class,
        () -> new OldPolicyFileParser(Collections.emptySet(), false).parse(file, file.length, new NullPolicyFileBuilder()));
  }

  @Test
  void readsTheFileTheNewParserReads() throws IOException {
    final PolicyFileCollector expected = PolicyFileUtils.parsePolicyFile(PolicyFileUtils.createIpfBytes(CONTENT));
    final PolicyValuesCollector old = new PolicyValuesCollector();
    new OldPolicyFileParser(Collections.emptySet(), false).parse(PolicyFileUtils.createIpfStream(CONTENT), old);
    assertEquals(expected.getOidToValueMap(), old.getOidToValueMap());
    assertArrayEquals(new String[] {"1", "a}b"}, old.getOidToTableMap().get(PRODUCT + ".4.2").get(0));
  }

  @Test
  void leavesOutSkippedOidsAndThePrivateBranch() throws IOException {
    // Skipping .2 removes only that value. The boolean drops .4.1 but keeps .41, so the branch is
    // matched by whole arcs, not by text prefix.
    assertEquals(Set.of(PRODUCT + ".1", PRODUCT + ".4.1", PRODUCT + ".41"),
        values(new OldPolicyFileParser(Set.of(PRODUCT + ".2"), false)).keySet());
    assertEquals(Set.of(PRODUCT + ".1", PRODUCT + ".2", PRODUCT + ".41"),
        values(new OldPolicyFileParser(Collections.emptySet(), true)).keySet());
  }

  @Test
  void errorsNameTheirLine() {
    final byte[] file = PolicyFileUtils.createIpfBytes("{1\n{2:Integer = 5}\n{3:Bogus = 1}}");
    final PolicyFileParsingException error = parseError(file);
    assertEquals("Invalid type (line: 8)", error.getMessage());

    // A file cut off inside a counted string must also fail rather than return partial data.
    final byte[] cut = PolicyFileUtils.createIpfBytes("{1{2:String = 9:abc");
    parseError(cut);
  }

  @Test
  void rejectsAnyVersionButVersion1AndAColumnTypeTooShortToRead() {
    // Both a shorter and a longer version text are refused. The message quotes the text after its
    // length prefix, e.g. "version12" for 9:version12.
    for (String version : new String[] {"7:version", "9:version12"}) {
      final byte[] file = new String(PolicyFileUtils.createIpfBytes("{1}"), StandardCharsets.US_ASCII)
          .replace("8:version1", version).getBytes(StandardCharsets.US_ASCII);
      final PolicyFileParsingException error = parseError(file);
      assertTrue(error.getMessage().startsWith("Policy file format version is invalid: \"" + version.substring(2) + '"'));
    }

    final byte[] file = PolicyFileUtils.createIpfBytes("{1{2:Table(Integer,In) = {{1}{2}}}}");
    final PolicyFileParsingException error = parseError(file);
    assertEquals("Invalid type (line: 6)", error.getMessage());
  }
}
