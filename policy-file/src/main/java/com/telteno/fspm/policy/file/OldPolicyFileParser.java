/*
 * Parses a policy file held in bytes and reports its content to a PolicyFileBuilder. The file has
 * a header (a discarded first line, a signature line, a length-prefixed format version, a serial
 * number and optional host lines), followed by one tree of brace-delimited objects keyed by
 * numeric dotted identifiers. A single cursor, counter, walks the byte array by recursive descent:
 * object() builds each full identifier from its parent's, leaves become addValue calls, and tables
 * become startTable, addRow and endTable calls. Token readers record a span in stringBegin and
 * stringLength, which the create*String helpers then turn into text. Subtrees matched by
 * skippedOids or the private-branch rule are consumed by parallel *Skip methods that report
 * nothing, and all parse state lives in fields that init resets.
 */
package com.telteno.fspm.policy.file;

import com.telteno.common.io.ByteArray;
import com.telteno.common.lang.ClassExtensionsKt;
import com.telteno.common.lang.FNumberFormatException;
import com.telteno.common.lang.IntegerUtils;
import com.telteno.common.lang.StringUtils;
import com.telteno.common.util.Oid;
import com.telteno.common.util.UnicodeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UTFDataFormatException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps all parsing state in mutable fields, so one instance can run only one parse at a time;
 * concurrent parse calls on the same instance would overwrite each other's cursor and stack.
 */
public final class OldPolicyFileParser implements PolicyFileParser {

    // prefix "V" specifies snmp value type
    private static final int V_TIMETICKS = 1;
    /**
     * Internal type codes returned by getType and switched on in getValue, skipValue and
     * skipTableCell; only their distinctness matters, and they are never written out.
     */
    private static final int V_GAUGE = 2;
    private static final int V_COUNTER = 3;
    private static final int V_DISPLAY_STRING = 4;
    private static final int V_STRING = 5;
    private static final int V_OPAQUE = 6;
    private static final int V_IP_ADDRESS = 7;
    private static final int V_INT = 8;
    private static final int V_NULL = 9;
    private static final int V_OID = 10;

    // prefix "C" specifies char
    private static final byte C_OBJECT_BEGIN = '{';
    /**
     * Object grammar delimiters: braces enclose an object, a colon introduces a value, '='
     * precedes a literal, and parentheses enclose a table header or an attribute block.
     */
    private static final byte C_OBJECT_END = '}';
    private static final byte C_COLON = ':';
    private static final byte C_DOT = '.';
    private static final byte C_ASSIGN = '=';
    private static final String C_ASSIGN_STRING = "=";
    private static final byte C_LEFT_PARENT = '(';
    private static final byte C_RIGHT_PARENT = ')';

    // prefix "C" specifies char
    private static final byte C_ZERO_CHAR = '0';
    private static final byte C_MINUS = '-';
    private static final byte C_NINE_CHAR = '9';

    /**
     * Hex letter ranges in both cases, used so that ip() accepts hexadecimal groups.
     */
    private static final byte C_HEX_10_LOWER = 'a';
    private static final byte C_HEX_15_LOWER = 'f';

    private static final byte C_HEX_10_UPPER = 'A';
    private static final byte C_HEX_15_UPPER = 'F';

    /**
     * The only accepted format version; version() compares the token with it byte by byte, so
     * letter case matters.
     */
    private static final byte[] VERSION1 = "version1".getBytes(StandardCharsets.US_ASCII);

    /**
     * Used only to warn when a string value is not valid UTF-8.
     */
    private static final Logger logger = LoggerFactory.getLogger(ClassExtensionsKt.thisClass());

    /**
     * Dotted identifiers whose whole subtree is consumed without any builder calls; they are
     * matched against the full path held in objectId.
     */
    private final Set<String> skippedOids;
    /**
     * When true, subtrees that isUnderPrivateBranch accepts are skipped as well.
     */
    private final boolean skipPrivateBranch;

    /**
     * Parent paths: getObject pushes the enclosing objectId before extending it, and object() pops
     * it at the closing brace, so objectId returns to the parent's path after each object.
     */
    private final List<String> stack = new ArrayList<>(16);
    /**
     * Column types of the table being read; tableSyntax fills them from the header, and row() and
     * skipRow() read them per cell.
     */
    private final List<String> fieldTypes = new ArrayList<>();

    /**
     * Input bytes; only the first arrayLength of them are content.
     */
    private byte[] array;
    private int arrayLength;

    // position of string inside array
    private int stringBegin;

    // length of string inside array
    private int stringLength;
    /**
     * Current line, counted from 1; it advances whenever a newline is consumed and is reported in
     * every parsing exception.
     */
    private int lineNumber;
    /**
     * Dotted path of the object being read, e.g. "1.3" inside "{1 {3 ...}}"; it is empty at top
     * level.
     */
    private String objectId;

    /**
     * First three characters of a type word, lowercased, for getType to classify.
     */
    private final char[] typeArray = new char[3];

    private PolicyFileBuilder builder;
    /**
     * Cursor into array; most methods leave it on the first byte they did not consume.
     */
    private int counter;
    /**
     * Brace nesting depth, raised on each opening brace and lowered on each closing one;
     * checkObjectBegin rejects a negative value.
     */
    private int objectBegin;
    /**
     * Set by getType when the type word carried the extra leading 'i'; getValue(true) and
     * skipValue then require one more skip-and-'=' step before the value.
     */
    private boolean onIndex;

    /**
     * Keeps the given set reference; shouldSkip consults it during every parse.
     */
    public OldPolicyFileParser(Set<String> skippedOids, boolean skipPrivateBranch) {
        this.skippedOids = skippedOids;
        this.skipPrivateBranch = skipPrivateBranch;
    }

    @Override
    public void parse(InputStream in, PolicyFileBuilder b) throws PolicyFileParsingException, IOException {
        // Collects the whole stream in memory first, starting from a 64 KiB buffer, because the
        // scanner indexes directly into a byte array.
        ByteArray ba = new ByteArray(64 * 1024);
        ba.addAllStreamBytes(in);
        parse(ba.getBytes(), ba.getSize(), b);
    }

    @Override
    public void parse(byte[] arr, int size, PolicyFileBuilder b) throws PolicyFileParsingException {
        // init must run first, because it resets the cursor, depth, path and stack left over from
        // an earlier parse.
        init(arr, size, b);
        // Scanning loops that run past the end of the array raise ArrayIndexOutOfBoundsException;
        // that error is reported as the same incomplete-file exception, tagged with the line
        // reached.
        try {
            file();
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new PolicyFileParsingException("Incomplete policy file", lineNumber);
        }
    }

    private void init(byte[] arr, int size, PolicyFileBuilder b) {
        array = arr;
        arrayLength = size;
        builder = b;
        stack.clear();
        fieldTypes.clear();
        stringBegin = 0;
        stringLength = 0;
        lineNumber = 1;
        // The path starts empty, so getObject uses the top-level identifier on its own.
        objectId = "";
        counter = 0;
        objectBegin = 0;
        onIndex = false;
    }

    /**
     * The header order is fixed: signature, version, serial number, then optional host lines; only
     * after them may the single top-level object begin.
     */
    private void file() throws PolicyFileParsingException {
        signature();
        version();
        serialNumber();

        // Any byte other than '{' here is taken as the start of host-identity lines.
        if (counter < arrayLength && array[counter] != C_OBJECT_BEGIN) {
            hostIdentities();
        }

        // With no '{' here, parsing ends after the header without building any objects.
        if (counter < arrayLength && array[counter] == C_OBJECT_BEGIN) {
            object();
            // After the top-level object, only newlines and // comments may follow; skipToEnd
            // rejects anything else.
            skipToEnd();
        }
    }

    /**
     * Layout: the first line is dropped unread, the next line that is neither blank nor a comment
     * gives the signature (from its first non-space byte), and the following non-blank line is
     * dropped as well.
     */
    private void signature() throws PolicyFileParsingException {
        skipLines(1);
        skipSpaces();
        getSignatureString();

        // The signature runs up to but not including the newline and is decoded as ASCII.
        builder.signature(StringUtils.getAsciiString(array, stringBegin, stringLength));

        skipSpaces();
        skipLines(1);
    }

    /**
     * Each pass first steps one byte, so the byte under the cursor is discarded even if it is
     * itself a newline, then scans to the next newline and steps past it; the trailing skipSpaces
     * also drops blank and comment lines. Returns the count it was given.
     */
    private int skipLines(int lineCount) throws PolicyFileParsingException {
        for (int j = 0; j < lineCount; j++) {
            read();

            while (array[counter] != '\n' && counter < arrayLength) {
                read();
            }

            read();
            ++lineNumber;
            if (counter >= arrayLength) {
                throw new PolicyFileParsingException("Incomplete policy file", lineNumber);
            }
        }
        skipSpaces();
        return lineCount;
    }

    /**
     * Records the span from the cursor to the next newline and leaves the cursor on that newline.
     */
    private void getSignatureString() throws PolicyFileParsingException {
        stringBegin = counter;
        stringLength = 0;

        while (array[counter] != '\n' && counter < arrayLength) {
            read();
            ++stringLength;
        }
    }

    /**
     * The version is read by getString, so it must be length-prefixed: "8:version1" yields
     * stringBegin at 'v' and stringLength 8, while a bare "version1" starts with a non-digit, gets
     * length 0 and raises the missing-version error.
     */
    private void version() throws PolicyFileParsingException {
        skipSpaces();

        getString();

        if (stringLength == 0) {
            throw new PolicyFileParsingException("Format version is missing from "
                    + "policy file", lineNumber);
        }

        // The token must have the length of "version1" and match it byte by byte.
        for (int i = 0; i < stringLength; ++i) {
            // A length mismatch fails on the first pass of the loop, so "7:version" is rejected at
            // once.
            if (stringLength != VERSION1.length || array[i + stringBegin] != VERSION1[i]) {
                String versionString = createAsciiString();
                throw new PolicyFileParsingException("Policy file format version is invalid: \""
                        + versionString + '\"', lineNumber);
            }
        }
    }

    /**
     * The serial number is an optional minus sign followed by digits, and it is passed to the
     * builder as text, not as a number.
     */
    private void serialNumber() throws PolicyFileParsingException {
        skipSpaces();
        getNumberString();

        if (stringLength == 0) {
            throw new PolicyFileParsingException("Serial number is missing from "
                    + "policy file", lineNumber);
        }

        String serialNumber = StringUtils.getAsciiString(array, stringBegin, stringLength);

        skipSpaces();

        builder.serialNumber(serialNumber);
    }

    /**
     * Guards getObject against a brace depth below zero and reports it as an unexpected closing
     * brace.
     */
    private void checkObjectBegin() throws PolicyFileParsingException {
        if (objectBegin < 0) {
            throw new PolicyFileParsingException("Syntax error in policy file, unexpected "
                    + "character: \"" + charToString(C_OBJECT_END) + '\"', lineNumber);
        }
    }

    /**
     * Runs with the cursor on the first byte after the top-level object and its trailing
     * whitespace. Newlines and // comments are consumed, a '/' not followed by another '/' is
     * passed over, and any other byte raises a syntax error.
     */
    private void skipToEnd() throws PolicyFileParsingException {
        while (counter < arrayLength) {
            if (array[counter] == '\n') {
                ++lineNumber;
            } else if (array[counter] == '/') {
                if (counter + 1 < arrayLength && array[counter + 1] == '/') {
                    ++counter;
                    while (array[counter] != '\n' && counter < arrayLength) {
                        ++counter;
                    }
                    ++lineNumber;
                }
            } else {
                throw new PolicyFileParsingException("Syntax error in policy file, unexpected "
                        + "character: \"" + charToString(array[counter]) + '\"', lineNumber);
            }
            ++counter;
        }
    }

    /**
     * Consumes '{' and the digits and dots that follow, pushes the current path and appends the
     * new identifier: objectId "1.3.6" with "{1.4" becomes "1.3.6.1.4". At top level the
     * identifier is used alone.
     */
    private void getObject() throws PolicyFileParsingException {
        checkObjectBegin();

        read();
        stringBegin = counter;
        stringLength = 0;

        while (isDigit() || array[counter] == C_DOT) {
            read();
            ++stringLength;
        }

        // Every object must open with an identifier, so "{}" or "{:" raises here.
        if (stringLength == 0) {
            throw new PolicyFileParsingException("Syntax error in policy file, object identifier "
                    + "is expected", lineNumber);
        }

        String idString = StringUtils.getAsciiString(array, stringBegin, stringLength);
        stack.add(objectId);

        int len = objectId.length();
        StringBuilder sb = new StringBuilder(len + 1 + stringLength);
        sb.append(objectId);
        if (len > 0) {
            sb.append('.');
        }
        sb.append(idString);
        objectId = sb.toString();

        skipSpaces();
    }

    /**
     * Same scan as getObject, but it keeps no identifier and touches neither stack nor objectId,
     * because skipped subtrees are never reported.
     */
    private void getObjectSkip() throws PolicyFileParsingException {
        read();
        while (isDigit() || array[counter] == C_DOT) {
            read();
        }
        skipSpaces();
    }

    /**
     * Drops every line whose first byte is 'h' or 'H'; the trailing skipSpaces in skipLines leaves
     * the cursor on the next line's first non-space byte for the next check.
     */
    private void hostIdentities() throws PolicyFileParsingException {
        while (array[counter] == 'h' || array[counter] == 'H') {
            skipLines(1);
        }
    }

    /**
     * Reads one object: '{' and an identifier, then children, a ':' value or nothing, then '}'.
     * The skip decision uses this object's full path, and when it holds, all descendants are
     * skipped with it without being checked one by one.
     */
    private void object() throws PolicyFileParsingException {
        if (array[counter] != C_OBJECT_BEGIN) {
            throw new PolicyFileParsingException("Syntax error in policy file, \""
                    + charToString(C_OBJECT_BEGIN) + "\" character is expected", lineNumber);
        }
        ++objectBegin;

        getObject();
        // Same shape as the else branch, but the methods called here only move the cursor.
        if (shouldSkip()) {
            if (array[counter] == C_OBJECT_BEGIN) {
                subObjectListSkip();
            } else if (array[counter] == C_COLON) {
                valueSkip();
            } else if (array[counter] != C_OBJECT_END) {
                throw new PolicyFileParsingException("Syntax error in policy file, \""
                        + charToString(C_OBJECT_BEGIN) + "\" character is expected", lineNumber);
            }
        } else {
            if (array[counter] == C_OBJECT_BEGIN) {
                subObjectList();
            } else if (array[counter] == C_COLON) {
                value();
            } else if (array[counter] != C_OBJECT_END) {
                throw new PolicyFileParsingException("Syntax error in policy file, \""
                        + charToString(C_OBJECT_BEGIN) + "\" character is expected", lineNumber);
            }
        }

        // Both the child path and the value path must leave the cursor on this object's own '}'.
        if (array[counter] != C_OBJECT_END) {
            throw new PolicyFileParsingException("Syntax error in policy file, \""
                    + charToString(C_OBJECT_END) + "\" character is expected", lineNumber);
        }

        --objectBegin;


        // Restores the parent path; getObject pushed exactly once for this object, so the stack
        // cannot be empty here.
        objectId = stack.remove(stack.size() - 1);

        // Steps past the '}' so that the caller sees the next sibling or the parent's closing
        // brace.
        skipNextSpaces();
    }

    private boolean shouldSkip() {
        // Uses exact set membership on the full path; descendants of a listed path are covered
        // only because their parent's whole subtree is skipped.
        return skippedOids.contains(objectId) ||
                (skipPrivateBranch && isUnderPrivateBranch(objectId));
    }

    /**
     * With E the enterprises OID string, the path must be E followed by a company component, a
     * product component and then a component that is exactly 4. "E.9.1.4" and "E.9.1.4.2" return
     * true; "E.9.1.40", "E.9.1" and "E9.1.4" return false.
     */
    private boolean isUnderPrivateBranch(String oidString) {
        String enterprisesOidString = Oid.ENTERPRISES_OID.getNumberedString();

        int oidLength = oidString.length();
        int enterprisesOidLength = enterprisesOidString.length();

        if (oidString.startsWith(enterprisesOidString) && oidLength > enterprisesOidLength
                && oidString.charAt(enterprisesOidLength) == '.') {
            int dotAfterCompanyIdIndex = oidString.indexOf('.', enterprisesOidLength + 1);
            if (dotAfterCompanyIdIndex != -1) {
                int dotAfterProductIdIndex = oidString.indexOf('.', dotAfterCompanyIdIndex + 1);
                if (dotAfterProductIdIndex != -1) {
                    return dotAfterProductIdIndex + 1 < oidLength &&
                            oidString.charAt(dotAfterProductIdIndex + 1) == '4' &&
                            (dotAfterProductIdIndex + 2 >= oidLength ||
                                    oidString.charAt(dotAfterProductIdIndex + 2) == '.');
                }
            }
        }

        return false;
    }

    /**
     * Skips one object without identifier bookkeeping; an object with neither ':' nor children is
     * accepted as long as '}' follows.
     */
    private void objectSkip() throws PolicyFileParsingException {
        if (array[counter] == C_OBJECT_BEGIN) {
            ++objectBegin;
            getObjectSkip();
            if (array[counter] == C_OBJECT_BEGIN) {
                subObjectListSkip();
            } else if (array[counter] == C_COLON) {
                valueSkip();
            }
            if (array[counter] != C_OBJECT_END) {
                throw new PolicyFileParsingException("Syntax error in policy file, \""
                        + charToString(C_OBJECT_END) + "\" character is expected", lineNumber);
            }
            --objectBegin;
            skipNextSpaces();
        } else {
            throw new PolicyFileParsingException("Syntax error in policy file, \""
                    + charToString(C_OBJECT_BEGIN) + "\" character is expected", lineNumber);
        }
    }

    /**
     * Reads sibling objects while the next byte is '{' and leaves the cursor on the first other
     * byte, which object() then requires to be '}'.
     */
    private void subObjectList() throws PolicyFileParsingException {
        while (true) {
            if (counter >= array.length) {
                throw new PolicyFileParsingException("Syntax error in policy file, \""
                        + charToString(C_OBJECT_END) + "\" character is expected", lineNumber);
            }
            if (array[counter] != C_OBJECT_BEGIN) {
                break;
            }
            object();
        }
    }

    private void subObjectListSkip() throws PolicyFileParsingException {
        while (array[counter] == C_OBJECT_BEGIN) {
            objectSkip();
        }
    }

    /**
     * Accepts digits separated by single dots, each dot followed by a digit: "1.3.6" passes, while
     * "1..3" and "1.3." raise. The cursor stops on the first byte that is not part of the
     * identifier.
     */
    private void oid() throws PolicyFileParsingException {
        stringBegin = counter;

        while (true) {
            while (isDigit()) {
                read();
            }
            if (array[counter] == C_DOT) {
                read();
                if (!isDigit()) {
                    throw new PolicyFileParsingException("Syntax error in policy file, digit is "
                            + "expected", lineNumber);
                }
            } else {
                break;
            }
        }

        stringLength = counter - stringBegin;
    }

    /**
     * Takes a run of hex digits, dots and colons without checking its structure, so both dotted
     * and colon-separated forms pass and reach the builder as written.
     */
    private void ip() throws PolicyFileParsingException {
        stringBegin = counter;

        while (isHex() || isIpSeparator()) {
            read();
        }

        stringLength = counter - stringBegin;
    }

    /**
     * Runs with the cursor on ':'. fillTypeArray leaves the cursor on the third letter of the type
     * word; a table word has five letters, so skip(2) reaches its last letter and read() moves
     * onto '('. Only the first two letters are checked, case-insensitively.
     */
    private void value() throws PolicyFileParsingException {
        fillTypeArray();

        if (typeArray[0] == 't' && typeArray[1] == 'a') {
            skip(2);
            read();
            table();
        } else {
            leaf();
        }
    }

    /**
     * Mirror of value() for skipped objects, with the same cursor arithmetic.
     */
    private void valueSkip() throws PolicyFileParsingException {
        fillTypeArray();

        if (typeArray[0] == 't' && typeArray[1] == 'a') {
            skip(2);
            read();
            skipTable();
        } else {
            skipValue();
            skipAttributes();
        }
    }

    /**
     * Copies the three bytes after the ':' under the cursor, moves the cursor onto the third of
     * them and lowercases the copies; fewer than four bytes left raises.
     */
    private void fillTypeArray() throws PolicyFileParsingException {
        if (counter + 3 >= arrayLength) {
            throw new PolicyFileParsingException("Incomplete policy file", lineNumber);
        }

        typeArray[0] = (char) array[counter + 1];
        typeArray[1] = (char) array[counter + 2];
        typeArray[2] = (char) array[counter + 3];

        counter += 3;

        toLowerCaseTypeArray();
    }

    /**
     * Advances without examining the skipped bytes; only running past the end raises.
     */
    private void skip(int n) throws PolicyFileParsingException {
        counter += n;
        if (counter >= arrayLength) {
            throw new PolicyFileParsingException("Incomplete policy file", lineNumber);
        }
    }

    /**
     * Blank values, such as the empty string from a null type or a zero-length string, are not
     * passed to the builder, but the attributes are still skipped.
     */
    private void leaf() throws PolicyFileParsingException {
        String value = getValue(true);

        if (!StringUtils.isBlank(value)) {
            builder.addValue(objectId, value);
        }

        skipAttributes();
    }

    /**
     * Only string-like values are parsed while skipping, because their length-prefixed content may
     * contain '}', which would end skipToObjectEnd too early; every other type ends at the first
     * '}'.
     */
    private void skipValue() throws PolicyFileParsingException {
        int type = getType();

        if (onIndex) {
            skipCharsWithAssign(1);
        }

        switch (type) {
            case V_STRING:
                skipCharsWithAssign(3);
                skipString();
                break;
            case V_DISPLAY_STRING:
                skipCharsWithAssign(10);
                skipString();
                break;
            default:
                skipToObjectEnd();
        }
    }

    /**
     * Table cells take their type from the header, so getValue(false) reads the value at once,
     * with no type word or '=' before it.
     */
    private String getTableValue() throws PolicyFileParsingException {
        String value = getValue(false);
        skipAttributes();
        return value;
    }

    /**
     * Same reasoning as skipValue, applied to the cells of a skipped table.
     */
    private void skipTableCell() throws PolicyFileParsingException {
        switch (getType()) {
            case V_STRING: // fall through
            case V_DISPLAY_STRING:
                skipString();
                skipAttributes();
                break;
            default:
                skipToObjectEnd();
        }
    }

    /**
     * Mirrors getString without recording the span: for "5:a}b}c", the five bytes after the colon
     * are consumed, so the braces inside them are not taken as delimiters. An unparsable length
     * counts as 0.
     */
    private void skipString() throws PolicyFileParsingException {
        int beg = counter;
        if (array[counter] >= C_ZERO_CHAR && array[counter] <= C_NINE_CHAR) {
            while (array[counter] != C_COLON) {
                read();
            }

            String lengthString = StringUtils.getAsciiString(array, beg, counter - beg);

            int n;
            try {
                n = IntegerUtils.parseInt(lengthString);
            } catch (FNumberFormatException e) {
                n = 0;
            }

            // At least one byte must remain after the string, for the closing delimiter.
            if (counter + n >= arrayLength) {
                throw new PolicyFileParsingException("Incomplete policy file", lineNumber);
            }

            for (int i = 0; i < n; ++i) {
                ++counter;
                if (array[counter] == '\n') {
                    ++lineNumber;
                }
            }
            skipNextSpaces();
        }
    }

    /**
     * Stops on '}' without consuming it, so the caller's closing-brace check succeeds.
     */
    private void skipToObjectEnd() throws PolicyFileParsingException {
        while (array[counter] != C_OBJECT_END) {
            read();
        }
    }

    /**
     * isSkip is true for a leaf, where the rest of the type word and an '=' still stand before the
     * value. Each skip count is the word length minus the three letters already read: "String"
     * needs skip(3) to land on 'g', and "DisplayString" needs 10.
     */
    private String getValue(boolean isSkip) throws PolicyFileParsingException {
        int type = getType();

        if (isSkip && onIndex) {
            skipCharsWithAssign(1);
        }

        switch (type) {
            case V_NULL:
                if (isSkip) {
                    skipCharsWithAssign(1);
                }
                return nullValue();
            case V_STRING:
                if (isSkip) {
                    skipCharsWithAssign(3);
                }
                return stringValue();
            case V_OPAQUE:
                if (isSkip) {
                    skipCharsWithAssign(3);
                }
                return opaqueValue();
            case V_DISPLAY_STRING:
                if (isSkip) {
                    skipCharsWithAssign(10);
                }
                return displayStringValue();
            case V_OID:
                if (isSkip) {
                    skipCharsWithAssign(0);
                }
                return oidValue();
            case V_INT:
                if (isSkip) {
                    skipCharsWithAssign(4);
                }
                return intValue();
            case V_TIMETICKS:
                if (isSkip) {
                    skipCharsWithAssign(6);
                }
                return timeTicksValue();
            case V_COUNTER:
                if (isSkip) {
                    skipCharsWithAssign(4);
                }
                return counterValue();
            case V_GAUGE:
                if (isSkip) {
                    skipCharsWithAssign(2);
                }
                return gaugeValue();
            case V_IP_ADDRESS:
                if (isSkip) {
                    skipCharsWithAssign(6);
                }
                return ipAddressValue();
            default:
                throw new PolicyFileParsingException("Invalid type", lineNumber);
        }
    }

    /**
     * Moves sk bytes onto the last letter of the type word, steps past it, skips whitespace and
     * requires '='; the cursor ends on the first non-space byte of the literal, so ":String =
     * 5:hi" ends on '5'.
     */
    private void skipCharsWithAssign(int sk) throws PolicyFileParsingException {
        skip(sk);
        skipNextSpaces();

        if (array[counter] == C_ASSIGN) {
            skipNextSpaces();
        } else {
            throw new PolicyFileParsingException("Syntax error in policy file, \"" + C_ASSIGN_STRING
                    + "\" character is expected", lineNumber);
        }
    }

    /**
     * Parses "(types) =" and then the rows. startTable and endTable enclose the addRow calls, and
     * when no '{' follows '=' they still form an empty pair.
     */
    private void table() throws PolicyFileParsingException {
        tableSyntax();

        if (array[counter] != C_ASSIGN) {
            throw new PolicyFileParsingException("Syntax error in policy file, \"" + C_ASSIGN_STRING
                    + "\" character is expected", lineNumber);
        }

        skipNextSpaces();
        skipSpaces();

        // The table is announced under the path of the object that holds it.
        builder.startTable(objectId);

        if (array[counter] == C_OBJECT_BEGIN) {
            tableValue();
        } else {
            skipAttributes();
        }

        builder.endTable();
    }

    private void skipTable() throws PolicyFileParsingException {
        tableSyntax();

        if (array[counter] != C_ASSIGN) {
            throw new PolicyFileParsingException("Syntax error in policy file, \"" + C_ASSIGN_STRING
                    + "\" character is expected", lineNumber);
        }

        skipNextSpaces();
        skipSpaces();

        if (array[counter] == C_OBJECT_BEGIN) {
            skipTableValue();
        } else {
            skipAttributes();
        }

    }

    /**
     * Requires '(' after optional whitespace, then collects raw header bytes up to ')'. Whitespace
     * inside the header therefore becomes part of a type: "(String, Integer)" gives " Integer",
     * whose first three characters fail getType.
     */
    private void tableSyntax() throws PolicyFileParsingException {
        skipSpaces();

        if (array[counter] != C_LEFT_PARENT) {
            throw new PolicyFileParsingException("Syntax error in policy file, \""
                    + charToString(C_LEFT_PARENT) + "\" character is expected", lineNumber);
        }

        fieldTypes.clear();

        // This local StringBuilder shadows the builder field, so inside this method builder never
        // refers to the PolicyFileBuilder.
        StringBuilder builder = new StringBuilder();

        read();

        // Splits a header such as "(String,Integer)" at commas into column types. fillTypeArray(String)
        // reads the first three characters, and a shorter type is invalid.
        while (array[counter] != C_RIGHT_PARENT) {
            if (array[counter] != ',') {
                builder.append((char) array[counter]);
            } else {
                fieldTypes.add(builder.toString());
                builder.setLength(0);
            }

            read();
        }

        // The last column has no trailing comma, so it is added after the loop; an empty header
        // "()" yields one empty type, which fillTypeArray(String) rejects when a cell is read.
        fieldTypes.add(builder.toString());

        if (array[counter] != C_RIGHT_PARENT) {
            throw new PolicyFileParsingException("Syntax error in policy file, \""
                    + charToString(C_RIGHT_PARENT) + "\" character is expected", lineNumber);
        }

        skipNextSpaces();
    }

    /**
     * Each row opens with '{'; the depth raised here is lowered at the end of row() or skipRow().
     */
    private void tableValue() throws PolicyFileParsingException {
        while (array[counter] == C_OBJECT_BEGIN) {
            ++objectBegin;
            builder.addRow(row());
        }
    }

    private void skipTableValue() throws PolicyFileParsingException {
        while (array[counter] == C_OBJECT_BEGIN) {
            ++objectBegin;
            skipRow();
        }
    }

    /**
     * Returns one entry per header column, in order. A row with fewer cells leaves the remaining
     * entries null, and a row with more cells fails the closing-brace check: with header
     * "(String,Integer)", row "{{2:ab}}" gives ["ab", null].
     */
    private String[] row() throws PolicyFileParsingException {
        String[] fields = new String[fieldTypes.size()];

        skipNextSpaces();
        for (int i = 0; i < fieldTypes.size(); ++i) {
            if (array[counter] != C_OBJECT_BEGIN) {
                break;
            }

            ++objectBegin;
            String str = fieldTypes.get(i);
            // Moves past the cell's '{' onto the value itself.
            read();
            fillTypeArray(str);
            fields[i] = getTableValue();

            if (array[counter] != C_OBJECT_END) {
                throw new PolicyFileParsingException("Syntax error in policy file, \""
                        + charToString(C_OBJECT_END) + "\" character is expected", lineNumber);
            }
            --objectBegin;
            skipNextSpaces();
            // An attribute block may follow each cell's closing brace as well as the value inside
            // the cell.
            skipAttributes();
        }

        if (array[counter] != C_OBJECT_END) {
            throw new PolicyFileParsingException("Syntax error in policy file, \""
                    + charToString(C_OBJECT_END) + "\" character is expected", lineNumber);
        }
        --objectBegin;
        skipNextSpaces();
        skipAttributes();

        return fields;
    }

    /**
     * Same walk as row(), but it collects no values.
     */
    private void skipRow() throws PolicyFileParsingException {
        skipNextSpaces();
        for (String str : fieldTypes) {
            if (array[counter] != C_OBJECT_BEGIN) {
                break;
            }

            ++objectBegin;
            read();
            fillTypeArray(str);
            skipTableCell();

            if (array[counter] != C_OBJECT_END) {
                throw new PolicyFileParsingException("Syntax error in policy file, \""
                        + charToString(C_OBJECT_END) + "\" character is expected", lineNumber);
            }
            --objectBegin;
            skipNextSpaces();
            skipAttributes();
        }

        if (array[counter] != C_OBJECT_END) {
            throw new PolicyFileParsingException("Syntax error in policy file, \""
                    + charToString(C_OBJECT_END) + "\" character is expected", lineNumber);
        }
        --objectBegin;
        skipNextSpaces();
        skipAttributes();
    }

    /**
     * Cell variant of fillTypeArray: the type comes from the header string instead of the input,
     * and the cursor does not move.
     */
    private void fillTypeArray(String str) throws PolicyFileParsingException {
        if (str.length() < 3) {
            throw new PolicyFileParsingException("Invalid type", lineNumber);
        }
        typeArray[0] = str.charAt(0);
        typeArray[1] = str.charAt(1);
        typeArray[2] = str.charAt(2);
        toLowerCaseTypeArray();
    }

    private void toLowerCaseTypeArray() {
        toLowerCase(typeArray, 0);
        toLowerCase(typeArray, 1);
        toLowerCase(typeArray, 2);
    }

    /**
     * Handles ASCII letters only, e.g. 'S' becomes 's'; other characters are left as they are.
     */
    private void toLowerCase(char[] arr, int i) {
        char c = arr[i];
        if (c >= 'A' && c <= 'Z') {
            arr[i] += 32; // transforms uppercase ascii char to lowercase ascii char
        }
    }

    /**
     * Null-typed values carry no content, so leaf() drops them.
     */
    private String nullValue() {
        return "";
    }

    private String stringValue() throws PolicyFileParsingException {
        getString();
        return createUnicodeString();
    }

    private String opaqueValue() throws PolicyFileParsingException {
        getString();
        return createUnicodeString();
    }

    private String displayStringValue() throws PolicyFileParsingException {
        getString();
        return createUnicodeString();
    }

    /**
     * Reads the length-prefixed form "N:bytes": N is read up to the colon, the span starts after
     * it, and the cursor advances N bytes, counting newlines, then steps past the last byte.
     * "5:hello}" sets stringLength to 5 and leaves the cursor on '}'. Without a leading digit the
     * span is empty and the cursor does not move; an unparsable N counts as 0.
     */
    private void getString() throws PolicyFileParsingException {
        int beg = counter;

        if (array[counter] >= C_ZERO_CHAR && array[counter] <= C_NINE_CHAR) {
            while (array[counter] != C_COLON) {
                read();
            }

            int n = 0;
            try {
                n = IntegerUtils.parseInt(StringUtils.getAsciiString(array, beg, counter - beg));
            } catch (FNumberFormatException e) {
                // ignore
            }

            stringBegin = counter + 1;
            stringLength = n;

            if (counter + n >= arrayLength) {
                throw new PolicyFileParsingException("Incomplete policy file", lineNumber);
            }

            for (int i = 0; i < n; ++i) {
                ++counter;
                if (array[counter] == '\n') {
                    ++lineNumber;
                }
            }
            skipNextSpaces();
        } else {
            stringBegin = counter + 1;
            stringLength = 0;
        }
    }

    private String oidValue() throws PolicyFileParsingException {
        oid();
        return createAsciiString();
    }

    private String intValue() throws PolicyFileParsingException {
        getNumberString();
        return createAsciiString();
    }

    private String counterValue() throws PolicyFileParsingException {
        getNumberString();
        return createAsciiString();
    }

    private String gaugeValue() throws PolicyFileParsingException {
        getNumberString();
        return createAsciiString();
    }

    private String timeTicksValue() throws PolicyFileParsingException {
        getNumberString();
        return createAsciiString();
    }

    /**
     * Reads an optional leading '-' followed by digits, and leaves the cursor on the first other
     * byte.
     */
    private void getNumberString() throws PolicyFileParsingException {
        stringBegin = counter;
        stringLength = 0;
        if (array[counter] == C_MINUS) {
            read();
            ++stringLength;
        }
        while (isDigit()) {
            read();
            ++stringLength;
        }
    }

    private String ipAddressValue() throws PolicyFileParsingException {
        ip();
        return createAsciiString();
    }

    /**
     * When the span is not valid UTF-8, falls back to the raw bytes read as ASCII and logs a
     * warning instead of failing.
     */
    private String createUnicodeString() {
        if (stringLength == 0) {
            return "";
        } else {
            try {
                return UnicodeUtils.decodeFromUtf8(array, stringBegin, stringLength);
            } catch (UTFDataFormatException ex) {
                String s = createAsciiString();
                logger.warn("Incorrect UTF-8 string in policy file: {}", s);
                return s;
            }
        }
    }

    private String createAsciiString() {
        if (stringLength == 0) {
            return "";
        } else {
            return StringUtils.getAsciiString(array, stringBegin, stringLength);
        }
    }

    /**
     * Words starting with 'i' are classified by all three letters: "int" and "ipa" give the plain
     * integer and IP codes, while "inu" and an 'i' placed before another type's leading letters,
     * such as "ist" or "iip", set onIndex. All other words are decided by their first two letters,
     * so "st" means string whatever follows it.
     */
    private int getType() throws PolicyFileParsingException {
        onIndex = false;

        if (typeArray[0] == 'i') {
            if (typeArray[1] == 'n') {
                if (typeArray[2] == 'u') { // null
                    onIndex = true;
                    return V_NULL;
                } else if (typeArray[2] == 't') {
                    return V_INT;
                } else {
                    throw new PolicyFileParsingException("Invalid type", lineNumber);
                }
            } else if (typeArray[1] == 'i') {
                if (typeArray[2] == 'n') {
                    onIndex = true;
                    return V_INT;
                } else if (typeArray[2] == 'p') {
                    onIndex = true;
                    return V_IP_ADDRESS;
                } else {
                    throw new PolicyFileParsingException("Invalid type", lineNumber);
                }
            } else if (typeArray[1] == 'o') {
                if (typeArray[2] == 'p') {
                    onIndex = true;
                    return V_OPAQUE;
                } else if (typeArray[2] == 'i') {
                    onIndex = true;
                    return V_OID;
                } else {
                    throw new PolicyFileParsingException("Invalid type", lineNumber);
                }
            } else if (typeArray[1] == 's' && typeArray[2] == 't') { // String
                onIndex = true;
                return V_STRING;
            } else if (typeArray[1] == 'd' && typeArray[2] == 'i') { // Display String
                onIndex = true;
                return V_DISPLAY_STRING;
            } else if (typeArray[1] == 'c' && typeArray[2] == 'o') { // Counter
                onIndex = true;
                return V_COUNTER;
            } else if (typeArray[1] == 'g' && typeArray[2] == 'a') { // Gauge
                onIndex = true;
                return V_GAUGE;
            } else if (typeArray[1] == 't' && typeArray[2] == 'i') { // TimeTicks
                onIndex = true;
                return V_TIMETICKS;
            } else if (typeArray[1] == 'p' && typeArray[2] == 'a') { // IpAddress
                return V_IP_ADDRESS;
            } else {
                throw new PolicyFileParsingException("Invalid type", lineNumber);
            }
        } else if (typeArray[0] == 'o') {
            if (typeArray[1] == 'p') {
                return V_OPAQUE;
            } else if (typeArray[1] == 'i') {
                return V_OID;
            } else {
                throw new PolicyFileParsingException("Invalid type", lineNumber);
            }
        } else if (typeArray[0] == 'n' && typeArray[1] == 'u') { // null
            return V_NULL;
        } else if (typeArray[0] == 's' && typeArray[1] == 't') { // String
            return V_STRING;
        } else if (typeArray[0] == 'd' && typeArray[1] == 'i') { // Display String
            return V_DISPLAY_STRING;
        } else if (typeArray[0] == 'c' && typeArray[1] == 'o') { // Counter
            return V_COUNTER;
        } else if (typeArray[0] == 'g' && typeArray[1] == 'a') { // Gauge
            return V_GAUGE;
        } else if (typeArray[0] == 't' && typeArray[1] == 'i') { // TimeTicks
            return V_TIMETICKS;
        } else {
            throw new PolicyFileParsingException("Invalid type", lineNumber);
        }
    }

    /**
     * Consumes and discards an optional parenthesised attribute block after a value; blocks cannot
     * nest, because the first ')' ends the block.
     */
    private void skipAttributes() throws PolicyFileParsingException {
        skipSpaces();
        if (array[counter] == C_LEFT_PARENT) {
            read();
            while (array[counter] != C_RIGHT_PARENT) {
                read();
            }
            skipNextSpaces();
        }
    }

    /**
     * Treats space, tab, CR and newline as whitespace, and a // comment runs to the end of its
     * line; in both cases each newline advances lineNumber.
     */
    private void skipSpaces() {
        while (counter < arrayLength) {
            if (array[counter] == '\n') {
                ++lineNumber;
            } else if (array[counter] == '/') {
                if (counter + 1 < arrayLength && array[counter + 1] == '/') {
                    ++counter;
                    while (array[counter] != '\n' && counter < arrayLength) {
                        ++counter;
                    }
                    ++lineNumber;
                }
            } else if (array[counter] != ' ' && array[counter] != '\t' && array[counter] != '\r') {
                break;
            }

            ++counter;
        }
    }

    /**
     * Used right after a delimiter has been checked, to consume that delimiter and any whitespace
     * after it.
     */
    private void skipNextSpaces() {
        ++counter;
        skipSpaces();
    }

    /**
     * Central bound check: each single-byte advance made through it turns running off the input
     * into the incomplete-file exception.
     */
    private void read() throws PolicyFileParsingException {
        ++counter;
        if (counter >= arrayLength) {
            throw new PolicyFileParsingException("Incomplete policy file", lineNumber);
        }
    }

    /**
     * Turns a byte into a one-character string for error messages.
     */
    private String charToString(byte ch) {
        return new String(new char[]{(char) ch});
    }

    /**
     * Accepts both dots and colons, so ip() takes either separator style.
     */
    private boolean isIpSeparator() {
        return array[counter] == C_DOT || array[counter] == C_COLON;
    }

    private boolean isDigit() {
        return isInRange(C_ZERO_CHAR, C_NINE_CHAR);
    }

    private boolean isHex() {
        return isDigit()
                || isInRange(C_HEX_10_LOWER, C_HEX_15_LOWER)
                || isInRange(C_HEX_10_UPPER, C_HEX_15_UPPER);
    }

    /**
     * Compares signed bytes, so bytes at or above 0x80 are negative and never fall within these
     * ASCII ranges.
     */
    private boolean isInRange(byte begin, byte end) {
        return array[counter] >= begin && array[counter] <= end;
    }
}
