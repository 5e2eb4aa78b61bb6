/*
 * Checks PolicyFileUtils.checkPolicyFileSignature with fresh DSA keys. The file is a signature
 * block followed by a body, only the body is signed with SHA1withDSA, and the signature text is
 * read back through parsePolicyFile. Each failure case changes one input and expects
 * SignatureException.
 */
package com.telteno.fspm.policy.file;

import static org.junit.jupiter.api.Assertions.*;

import com.telteno.common.io.ByteArray;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class PolicyFileSignatureTest {

  /**
   * Holds the version header, a counter and a minimal branch. Only these bytes are signed, so the
   * check must leave the signature block out of the verified data.
   */
  private static final String BODY = "8:version1\n7\n{1{2:Integer = 5}}\n";

  private static KeyPair newKeyPair() throws GeneralSecurityException {
    final KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
    // Each call makes a new pair, so a second call gives a public key that cannot verify the first
    // pair's signatures.
    generator.initialize(1024);
    return generator.generateKeyPair();
  }

  private static ByteArray file(String signature, String body) {
    final ByteArray file = new ByteArray();
    file.addAsciiStringBytes("------------------BEGIN SIGNATURE-------------------------------\n" + signature
        + "\n-------------------END SIGNATURE--------------------------------\n" + body);
    return file;
  }

  @Test
  void checksTheSignatureOfTheBody() throws GeneralSecurityException {
    final KeyPair keys = newKeyPair();
    final Signature signer = Signature.getInstance("SHA1withDSA");
    signer.initSign(keys.getPrivate());
    // getBytes uses the platform charset; BODY is plain ASCII, so these bytes match what file
    // writes with addAsciiStringBytes.
    signer.update(BODY.getBytes());
    final ByteArray signed = file(Base64.getEncoder().encodeToString(signer.sign()), BODY);

    final String signature = PolicyFileUtils.parsePolicyFile(signed.getBytesCopy()).getSignature();
    PolicyFileUtils.checkPolicyFileSignature(signature, signed, keys.getPublic());

    // The failure cases are another public key, a body changed after signing, a signature text
    // that is not Base64, and a file with no END SIGNATURE line. All of them raise
    // SignatureException.
    final PublicKey otherKey = newKeyPair().getPublic();
    assertThrows(SignatureException.class, () -> PolicyFileUtils.checkPolicyFileSignature(signature, signed, otherKey));
    assertThrows(SignatureException.class,
        () -> PolicyFileUtils.checkPolicyFileSignature(signature, file(signature, BODY.replace('5', '6')), keys.getPublic()));
    assertThrows(SignatureException.class,
        () -> PolicyFileUtils.checkPolicyFileSignature("not*base64", signed, keys.getPublic()));
    final ByteArray headOnly = new ByteArray();
    headOnly.addAsciiStringBytes("BEGIN\n" + signature + "\n");
    assertThrows(SignatureException.class, () -> PolicyFileUtils.checkPolicyFileSignature(signature, headOnly, keys.getPublic()));
  }
}
