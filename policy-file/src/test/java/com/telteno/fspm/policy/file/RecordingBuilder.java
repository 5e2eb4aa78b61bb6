/*
 * Records each PolicyFileBuilder call as one text line in events, so tests can compare two
 * parsers' call sequences with equals. Arrays are written with Arrays.toString, so a null cell
 * prints as null and an empty string as nothing between commas.
 */
package com.telteno.fspm.policy.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A caller's own builder: writes down each event as one line. */
class RecordingBuilder extends AbstractPolicyFileBuilder {

  /**
   * Package-visible, so tests read it directly; it only grows over the builder's life and is never
   * cleared.
   */
  final List<String> events = new ArrayList<>();

  @Override
  public void signature(String signature) {
    events.add("signature " + signature);
  }

  @Override
  public void serialNumber(String serialNumber) {
    events.add("serialNumber " + serialNumber);
  }

  @Override
  public void addValue(String oid, String value) {
    events.add("addValue " + oid + " " + value);
  }

  @Override
  public void addValueAttribute(String oid, String attributeName, String... values) {
    events.add("addValueAttribute " + oid + " " + attributeName + " " + Arrays.toString(values));
  }

  @Override
  public void startTable(String tableOid) {
    events.add("startTable " + tableOid);
  }

  @Override
  public void addRow(String... values) {
    events.add("addRow " + Arrays.toString(values));
  }

  @Override
  public void endTable() {
    events.add("endTable");
  }

  /**
   * Returns a copy without the addValueAttribute lines and leaves events unchanged, for
   * comparisons that ignore attributes.
   */
  List<String> withoutAttributes() {
    final List<String> rest = new ArrayList<>(events);
    rest.removeIf(event -> event.startsWith("addValueAttribute"));
    return rest;
  }
}
