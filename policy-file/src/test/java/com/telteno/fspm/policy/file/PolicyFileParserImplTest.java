/*
 * Checks PolicyFileParserImpl through PolicyFileUtils and PolicyFileCollector on one file that
 * uses every value type and attribute, then compares its builder calls with OldPolicyFileParser's.
 * RecordingBuilder turns each call into a text line, so order and content compare as lists. Later
 * tests cover string decoding, syntax errors with NullPolicyFileBuilder and the collector's own
 * argument checks.
 */
package com.telteno.fspm.policy.file;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class PolicyFileParserImplTest {

  static final String P = "1.3.6.1.4.1.9999";

  /**
   * CONTENT mixes a host line, // comments, counted strings holding spaces and closing brackets,
   * and attributes in parentheses: flags, a range with two bounds, and choice lists. Choice items
   * are counted strings for String and separated by commas or spaces for other types.
   */
  static final String CONTENT = "H host identity\n"
      + "// a comment\n"
      + "{" + P + "\n"
      + "  {1:Integer = -42 (final, hidden, range = -100 .. 100)}\n"
      + "  {2:String = 5:hello (read_only, choice 5:hello 5:world 0:)}\n"
      + "  {3:Counter = 7}{4:Gauge = 8}{5:Timeticks = 100}\n"
      + "  {6:DisplayString = 3:a b}\n"
      + "  {7:Opaque = 4:h}i) (choice 1:x)}\n"
      + "  {8:IpAddress = 10.0.0.1 (choice 10.0.0.1, fe80::1)}\n"
      + "  {9:OID = 1.3.6.1 (choice 1.3.6.1 1.3.6.2)}\n"
      + "  {10:Null = }\n"
      + "  {11:String = 3:   }\n"
      + "  {12:Table(iInteger,String,Null,IpAddress,OID) = {{1}{3:abc}{}{10.0.0.1}{1.3}}{{2}{3:def}} (fixedsize)}\n"
      + "  {13{1:Counter = 5 (choice 1, 5)}{2:Table(Integer) = }}\n"
      + "}\n"
      + "// the end\n";

  static RecordingBuilder parse(PolicyFileParser parser, byte[] file) {
    final RecordingBuilder builder = new RecordingBuilder();
    parser.parse(file, file.length, builder);
    return builder;
  }

  @Test
  void parsesAFileIntoValuesTablesAndAttributes() throws IOException {
    final PolicyFileCollector collector = PolicyFileUtils.parsePolicyFile(PolicyFileUtils.createIpfStream(CONTENT));
    // The signature and the counter "1" come from the wrapper that createIpfStream puts around
    // CONTENT, since CONTENT holds neither.
    assertEquals("abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijk=", collector.getSignature());
    assertEquals("1", collector.getPolicyCounter());

    final Map<String, String> values = collector.getOidToValueMap();
    assertEquals("-42", values.get(P + ".1"));
    // The count 4 takes h}i) whole, so the brackets inside it do not end the value.
    assertEquals("h}i)", values.get(P + ".7"));
    assertEquals("10.0.0.1", values.get(P + ".8"));
    assertEquals("1.3.6.1", values.get(P + ".9"));
    // A Null value and a string of only blanks add no entry to the value map.
    assertFalse(values.containsKey(P + ".10"));
    assertFalse(values.containsKey(P + ".11"));
    // parsePolicyValues must yield the same map as the full collector.
    assertEquals(values, PolicyFileUtils.parsePolicyValues(PolicyFileUtils.createIpfStream(CONTENT)));

    final List<String[]> rows = collector.getOidToTableMap().get(P + ".12");
    // Cells keep their column's text, and a Null column gives an empty string in a full row. A
    // short row pads its missing cells with null.
    assertArrayEquals(new String[] {"1", "abc", "", "10.0.0.1", "1.3"}, rows.get(0));
    assertArrayEquals(new String[] {"2", "def", null, null, null}, rows.get(1));
    // A table with no rows still maps to an empty list.
    assertEquals(Collections.emptyList(), collector.getOidToTableMap().get(P + ".13.2"));

    // final and fixedsize are flags; read_only on .2 does not make it final.
    assertTrue(collector.isFinal(P + ".1"));
    assertFalse(collector.isFinal(P + ".2"));
    assertEquals(List.of("-100", "100"), collector.getRange(P + ".1"));
    assertTrue(collector.isFixedSize(P + ".12"));
    // The zero-length string 0: in a choice becomes an empty item.
    assertEquals(List.of("hello", "world", ""), collector.getChoice(P + ".2"));
    assertEquals(List.of("x"), collector.getChoice(P + ".7"));
    assertEquals(List.of("10.0.0.1", "fe80::1"), collector.getChoice(P + ".8"));
    assertEquals(List.of("1.3.6.1", "1.3.6.2"), collector.getChoice(P + ".9"));
    assertEquals(List.of("1", "5"), collector.getChoice(P + ".13.1"));
  }

  @Test
  void sendsTheOldParsersCallsInItsOrder() {
    // Attribute events are removed from the new parser's list only, so the old parser's events
    // must match everything else, in order.
    final byte[] file = PolicyFileUtils.createIpfBytes(CONTENT);
    final RecordingBuilder expected = parse(new OldPolicyFileParser(Collections.emptySet(), false), file);
    final RecordingBuilder actual = parse(new PolicyFileParserImpl(), file);
    assertEquals(expected.events, actual.withoutAttributes());
  }

  @Test
  void decodesStringsAsUtf8OrElseAscii() throws IOException {
    final ByteArrayOutputStream file = new ByteArrayOutputStream();
    // The String at .2 gets 2 bytes, the UTF-8 form of é. The Opaque at .3 gets 0xff and then 'a',
    // which is not valid UTF-8.
    file.write(PolicyFileUtils.createIpfBytes("{1{2:String = 2:"));
    file.write("é}{3:Opaque = 2:".getBytes(StandardCharsets.UTF_8));
    file.write(new byte[] {(byte) 0xff, 'a'});
    file.write("}}".getBytes(StandardCharsets.US_ASCII));
    final byte[] bytes = file.toByteArray();

    final RecordingBuilder builder = parse(new PolicyFileParserImpl(), bytes);
    // Valid bytes decode as UTF-8 to é. The invalid bytes fall back to US-ASCII, where 0xff
    // becomes U+FFFD, and the old parser yields exactly the same events.
    assertTrue(builder.events.contains("addValue 1.2 é"));
    assertTrue(builder.events.contains("addValue 1.3 \uFFFDa"));
    assertEquals(parse(new OldPolicyFileParser(Collections.emptySet(), false), bytes).events, builder.events);
  }

  @Test
  void checksSyntaxWithTheNullBuilder() {
    final PolicyFileParser parser = new PolicyFileParserImpl();
    final byte[] good = PolicyFileUtils.createIpfBytes(CONTENT);
    parser.parse(good, good.length, new NullPolicyFileBuilder());

    // The broken texts are a non-numeric Integer, a missing closing bracket, a row with two cells
    // for one column, a flag inside a choice list, and a second top-level branch.
    for (String broken : List.of("{1{2:Integer = x}}", "{1{2:Integer = 5}", "{1{2:Table(Integer) = {{1}{2}}}}",
        "{1{2:Integer = 5 (choice 1 final)}}", "{1}{2}")) {
      final byte[] file = PolicyFileUtils.createIpfBytes(broken);
      assertThrows(PolicyFileParsingException.class, () -> parser.parse(file, file.length, new NullPolicyFileBuilder()), broken);
    }
  }

  @Test
  void collectorRefusesARangeWithoutTwoBounds() {
    final PolicyFileCollector collector = new PolicyFileCollector();
    // A range with one bound and a choice holding null are refused with IllegalArgumentException,
    // and the refused range leaves nothing stored.
    assertThrows(IllegalArgumentException.class, () -> collector.addValueAttribute("1", "range", "1"));
    assertThrows(IllegalArgumentException.class, () -> collector.addValueAttribute("1", "choice", "1", null));
    assertNull(collector.getRange("1"));
  }
}
