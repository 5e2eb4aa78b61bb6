/*
 * Gives every PolicyFileBuilder callback an empty body, so a subclass overrides only the events it
 * needs and ignores the rest.
 */
package com.telteno.fspm.policy.file;

public abstract class AbstractPolicyFileBuilder implements PolicyFileBuilder {

  @Override
  public void signature(String signature) { }
  
  @Override
  public void serialNumber(String serialNumber) { }

  @Override
  public void addValue(String oid, String value) { }
  
  @Override
  public void addValueAttribute(String oid, String attributeName, String... values) { }
  
  @Override
  public void startTable(String tableOid) { }
  
  @Override
  public void addRow(String... values) { }
  
  @Override
  public void endTable() { }
}
