/*
 * Checks a policy file's DSA signature over the bytes that follow its three-line signature block.
 * It also wraps PolicyFileParserImpl and PolicyFileCollector into one-call parsing from a stream
 * or a byte array. createIpfBytes and createIpfStream prepend a fixed signature block, the version
 * line and a line holding 1 to the given text, producing input in the layout that findBodyOffset
 * and the parser read.
 */
package com.telteno.fspm.policy.file;

import com.telteno.common.io.ByteArray;
import com.telteno.common.security.SecurityUtils;
import com.telteno.common.security.SignatureAlgorithm;

import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Base64;
import java.util.Map;

public abstract class PolicyFileUtils {

  /**
   * Only \n counts as a line end, so a \r before it stays part of the preceding line.
   */
  private static final byte[] LINE_END = {'\n'};

  
  
  /**
   * @param signature Base64 encoded signature from IPF-file
   * @param policyFileContent all of IPF-file
   * @param publicKey signer's public key
   * @throws SignatureException if signature verification failed
   */
  public static void checkPolicyFileSignature(String signature, ByteArray policyFileContent, PublicKey publicKey)
      throws SignatureException {
    try {
      // The MIME decoder accepts line separators inside the Base64 text, and malformed input
      // raises IllegalArgumentException, which is handled below.
      final byte[] signatureBytes = Base64.getMimeDecoder().decode(signature);
      final Signature signatureChecker = SecurityUtils.getStandardSignature(SignatureAlgorithm.DSA);
      signatureChecker.initVerify(publicKey);

      // For example, with newlines at offsets 64, 129 and 194, the body starts at 195.
      int bodyOffset = findBodyOffset(policyFileContent);

      // Only the bytes from the body offset up to getSize are fed to the verifier, so the
      // signature lines themselves are outside the signed data.
      signatureChecker.update(policyFileContent.getBytes(), bodyOffset, policyFileContent.getSize() - bodyOffset);
      if (!signatureChecker.verify(signatureBytes)) {
        throw new SignatureException("Signature verification failed");
      }
    } catch (InvalidKeyException ex) {
      // A key that cannot initialise verification is rethrown unchecked, so SignatureException
      // from this method only ever concerns the file content or the signature text.
      throw new RuntimeException(ex);
    } catch (IllegalArgumentException iae) {
      throw new SignatureException("Cannot decode signature from Base64", iae);
    }
  }

  private static int findBodyOffset(ByteArray policy) throws SignatureException {
    // The body begins after the third \n. Each search starts one byte past the previous newline,
    // so consecutive newlines count as separate lines.
    int bodyOffset = policy.indexOf(LINE_END);

    // signature begin line
    if (bodyOffset == -1) {
      throw new SignatureException("Cannot found policy file body");
    }

    bodyOffset = policy.indexOf(LINE_END, bodyOffset + 1);

    // signature base64 string line
    if (bodyOffset == -1) {
      throw new SignatureException("Cannot found policy file body");
    }

    bodyOffset = policy.indexOf(LINE_END, bodyOffset + 1);

    // signature end line
    if (bodyOffset == -1) {
      throw new SignatureException("Cannot found policy file body");
    }

    // Go Beyond the LINE_END
    return bodyOffset + 1;
  }

  public static Map<String, String> parsePolicyValues(InputStream in) throws PolicyFileParsingException, IOException {
   // Only the plain OID values are returned, and tables and attributes collected by the parse are
   // dropped.
   return parsePolicyFile(in).getOidToValueMap();
  }

  public static PolicyFileCollector parsePolicyFile(InputStream in) throws PolicyFileParsingException, IOException {
    PolicyFileParser parser = new PolicyFileParserImpl();
    PolicyFileCollector collector = new PolicyFileCollector();
    parser.parse(in, collector);
    return collector;
  }

  public static PolicyFileCollector parsePolicyFile(byte[] bytes) throws PolicyFileParsingException {
    PolicyFileParser parser = new PolicyFileParserImpl();
    PolicyFileCollector collector = new PolicyFileCollector();
    // The whole array is parsed, because the size passed is its full length.
    parser.parse(bytes, bytes.length, collector);
    return collector;
  }

  public static byte[] createIpfBytes(String ipfContent) {
    // Returns a copy of the assembled bytes, while createIpfStream reads them through a stream
    // instead.
    return createIpfByteArray(ipfContent).getBytesCopy();
  }

  public static InputStream createIpfStream(String ipfContent) {
    return createIpfByteArray(ipfContent).getInputStream();
  }
  
  private static ByteArray createIpfByteArray(String ipfContent) {
    ByteArray ipf = new ByteArray();
    ipf.addAsciiStringBytes("------------------BEGIN SIGNATURE-------------------------------\n");
    ipf.addAsciiStringBytes("abcdefghijklmnopqrstuvwxyzabcdefghijklmnopqrstuvwxyzabcdefghijk=\n");
    ipf.addAsciiStringBytes("-------------------END SIGNATURE--------------------------------\n");
    ipf.addAsciiStringBytes("8:version1\n");
    ipf.addAsciiStringBytes("1\n");
    ipf.addAsciiStringBytes(ipfContent);
    return ipf;
  }

}
