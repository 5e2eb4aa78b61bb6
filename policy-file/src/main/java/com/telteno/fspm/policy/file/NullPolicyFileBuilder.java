/*
 * Receives every parse event and keeps nothing, through the inherited empty methods.
 */
package com.telteno.fspm.policy.file;

public class NullPolicyFileBuilder extends AbstractPolicyFileBuilder {

}
