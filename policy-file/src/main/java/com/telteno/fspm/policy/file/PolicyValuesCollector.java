package com.telteno.fspm.policy.file;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PolicyValuesCollector extends AbstractPolicyFileBuilder {
  
  /**
   * Holds one value per OID, so a repeated OID keeps its last value.
   */
  private final Map<String, String>          oidToValueMap = new HashMap<>();
  private final Map<String, List<String[]>> oidToTableMap = new HashMap<>();  
  
  /**
   * This field and currentTableRows are both null outside a table and both set between startTable
   * and endTable.
   */
  private String          currentTableOid;
  private List<String[]>  currentTableRows;
  

  @Override
  public void addValue(String oid, String value) {
    oidToValueMap.put(oid, value);
  }

  @Override
  public void startTable(String tableOid) {
    currentTableOid = tableOid;
    // Each table gets a fresh list. Calling startTable again before endTable discards the rows
    // collected so far.
    currentTableRows = new ArrayList<>();
  }
  
  @Override
  public void addRow(String... values) {
    // Rows arriving outside a started table are dropped.
    if (currentTableOid != null) {
      currentTableRows.add(values);
    }
  }

  @Override
  public void endTable() {
    // only a started table is stored
    if (currentTableOid != null) {
      // A table OID that was already stored has its earlier rows replaced.
      oidToTableMap.put(currentTableOid, currentTableRows);
      
      // Clearing both fields makes a later addRow or endTable without a new startTable a no-op.
      currentTableOid = null;
      currentTableRows = null;
    }
  }  

  public Map<String, String> getOidToValueMap() {
    // Returns the internal map itself, so callers see later additions and can change collector
    // state.
    return oidToValueMap;
  }
  
  public Map<String, List<String[]>> getOidToTableMap() {
    return oidToTableMap;
  }
}
