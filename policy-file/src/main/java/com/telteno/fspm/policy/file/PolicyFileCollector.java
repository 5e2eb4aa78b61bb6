/*
 * Keeps everything a parse delivers. The superclass stores plain values and tables, while this
 * class stores the signature, the serial number and per-OID attributes. Attributes are sorted into
 * sets for final and fixedsize, and into maps holding the value lists for range and choice, which
 * the getters then answer per OID.
 */
package com.telteno.fspm.policy.file;

import com.telteno.common.lang.AssertUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Allows to collect data parsed from an IPF content.
 * This is not thread-safe !!
 */
public final class PolicyFileCollector extends PolicyValuesCollector {

  private String signature;
  private String serialNumber;
  private final Set<String>    finalValues      = new HashSet<>();
  private final Set<String>    fixedSizeTables  = new HashSet<>();
  private final Map<String, List<String>> ranges  = new HashMap<>();
  private final Map<String, List<String>> choices  = new HashMap<>();
  
  @Override
  public void signature(String signature) {
    this.signature = signature;
  }

  @Override
  public void serialNumber(String policyCounter) {
    this.serialNumber = policyCounter;
  }

  @Override
  public void addValueAttribute(String oid, String attributeName, String... values) {
    // Attribute names other than the four cases fall through and are ignored, while a null name
    // throws NullPointerException from the String switch.
    switch (attributeName) {
    case "final":
      finalValues.add(oid);
      break;
    case "fixedsize":
      fixedSizeTables.add(oid);
      break;
    case "range":
      List<String> valuesList = getValuesAsList(values);
      // A range must carry exactly two values, presumably its two bounds, for example "0" and
      // "100", and this is checked through checkParam before it is stored.
      AssertUtils.checkParam(valuesList.size() == 2);
      // A second range for the same OID replaces the first, and choices behave the same way.
      ranges.put(oid, valuesList);
      break;
    case "choice":
      choices.put(oid, getValuesAsList(values));
      break;
    }
  }

  private List<String> getValuesAsList(String[] values) {
    Objects.requireNonNull(values);
    // Arrays.asList returns a fixed-size list backed by the varargs array, so later writes to that
    // array show through the stored list.
    List<String> valuesList = Arrays.asList(values);
    AssertUtils.checkContainsNoNulls(valuesList);
    return valuesList;
  }

  public String getSignature() {
    return signature;
  }

  /**
   * Returns the value stored by serialNumber.
   */
  public String getPolicyCounter() {
    return serialNumber;
  }
  
  public boolean isFinal(final String oid) {
    return finalValues.contains(oid);
  }

  public boolean isFixedSize(final String oid) {
    return fixedSizeTables.contains(oid);
  }

  /**
   * Returns null for an OID that had no range attribute, and getChoice does the same for choices.
   */
  public List<String> getRange(final String oid) {
    return ranges.get(oid);
  }
  
  public List<String> getChoice(final String oid) {
    return choices.get(oid);
  }
}
