/*
 * Receives, one call per item, what the parser reads from a policy file: the signature, the serial
 * number, plain values, attributes of values, and tables given as a start, its rows and an end.
 */
package com.telteno.fspm.policy.file;

public interface PolicyFileBuilder {

  public void signature(String base64EncodedSignature);

  public void serialNumber(String serialNumber);
  
  public void addValue(String oid, String stringValue);

  public void addValueAttribute(String oid, String attributeName, String... values);

  public void startTable(String tableOid);

  public void addRow(String... values);
  
  public void endTable();

}
