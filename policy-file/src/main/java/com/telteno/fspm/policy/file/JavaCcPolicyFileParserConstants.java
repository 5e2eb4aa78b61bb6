/*
 * Fixes the integer codes that the policy file lexer and parser share. Token kinds index the
 * tokenImage table of printable token forms. Lexical states select which rule set the lexer
 * applies. The two groups are separate numberings, so equal values such as POSITIVE and
 * CHOICE_UNSIGNED, both 5, do not refer to one another. Token kinds without a named constant still
 * hold their slot in tokenImage, so each constant's value must stay equal to the index of its
 * image.
 */
package com.telteno.fspm.policy.file;

public interface JavaCcPolicyFileParserConstants {

  /**
   * Kind 0 is end of input and its image is the first tokenImage entry, so a kind maps to its
   * image by plain array indexing.
   */
  int EOF                              = 0;
  /**
   * Entries 1 to 4 are tab, newline, carriage return and space images with no constant, so the
   * numbering resumes at 5.
   */
  int POSITIVE                         = 5;
  int NEGATIVE                         = 6;
  int NATURAL                          = 7;
  int HEX_DIGIT                        = 8;
  int LBRACE                           = 9;
  int RBRACE                           = 10;
  /**
   * VERSION is the literal 8:version1 header text, as entry 11 of tokenImage shows.
   */
  int VERSION                          = 11;
  int COLON                            = 12;
  int BEGIN_ATTR                       = 13;
  int HOST_ID                          = 14;
  int COMMENT                          = 15;
  int BEGIN_SIGN                       = 16;
  /**
   * The jump from 16 to 22 skips entries 17 to 21, which are the tab, newline, carriage return,
   * comma and space images.
   */
  int FINAL                            = 22;
  int FIXEDSIZE                        = 23;
  int RANGE                            = 24;
  int CHOICE                           = 25;
  int END_ATTR                         = 26;
  /**
   * The jump from 26 to 32 skips entries 27 to 31, the keywords hidden, read_only, write_only,
   * read_write and not_accessible, which have no constant here.
   */
  int RANGE_LOWER_BOUND_DELIMITER      = 32;
  int RANGE_LOWER_BOUND_VALUE          = 33;
  int RANGE_UPPER_BOUND_DELIMITER      = 34;
  int RANGE_UPPER_BOUND_VALUE          = 35;
  int CHOICE_INT_VALUE                 = 36;
  int CHOICE_UNSIGNED_VALUE            = 37;
  int CHOICE_STR_SIZE                  = 38;
  int CHOICE_STR_END                   = 39;
  int ANY_CHOICE_STRING_SYMBOL         = 40;
  int CHOICE_IP_VALUE                  = 41;
  int CHOICE_OID_VALUE                 = 42;
  int END_COMMENT                      = 43;
  int ANY_COMMENT                      = 44;
  /**
   * Entries 45 to 48 are whitespace images, hence the gap after ANY_COMMENT.
   */
  int SIGN_BASE64                      = 49;
  int END_SIGN                         = 50;
  /**
   * Entries 51 to 54 are whitespace again, so ASSIGN resumes at 55.
   */
  int ASSIGN                           = 55;
  /**
   * Entries 56 to 65 are the literal type keywords Integer through Null, while the *_DEF and HDR_*
   * kinds that follow are pattern tokens, shown in angle brackets.
   */
  int INT_ID                           = 56;
  int COUNTER_ID                       = 57;
  int GAUGE_ID                         = 58;
  int TIME_ID                          = 59;
  int STR_ID                           = 60;
  int DISPLAY_ID                       = 61;
  int OPAQUE_ID                        = 62;
  int IPADDR_ID                        = 63;
  int OID_ID                           = 64;
  int NULL_ID                          = 65;
  int INT_DEF                          = 66;
  int COUNTER_DEF                      = 67;
  int GAUGE_DEF                        = 68;
  int TIME_DEF                         = 69;
  int STR_DEF                          = 70;
  int DISPLAY_DEF                      = 71;
  int OPAQUE_DEF                       = 72;
  int IP_DEF                           = 73;
  int OID_DEF                          = 74;
  int NULL_DEF                         = 75;
  int TABLE_DEF                        = 76;
  int HDR_INT                          = 77;
  int HDR_STR                          = 78;
  int HDR_COUNTER                      = 79;
  int HDR_GAUGE                        = 80;
  int HDR_TIME                         = 81;
  int HDR_DISPLAY                      = 82;
  int HDR_OPAQUE                       = 83;
  int HDR_IP                           = 84;
  int HDR_OID                          = 85;
  int HDR_NULL                         = 86;
  int END_HEADER                       = 87;
  /**
   * IDX_PREF is the literal letter i and HDR_TYPE_SEP is a comma, per entries 88 and 89.
   */
  int IDX_PREF                         = 88;
  int HDR_TYPE_SEP                     = 89;
  /**
   * Entries 90 to 93 are whitespace, so TYPE_ASSIGN resumes at 94.
   */
  int TYPE_ASSIGN                      = 94;
  int INT_VALUE                        = 95;
  int UNSIGNED_VALUE                   = 96;
  int IP_VALUE                         = 97;
  int OID_VALUE                        = 98;
  int NULL_ASSIGN                      = 99;
  int STRING_SIZE                      = 100;
  /**
   * ANY_SYMBOL is the highest kind, so tokenImage holds 102 entries and any larger kind would
   * index past its end.
   */
  int ANY_SYMBOL                       = 101;

  /**
   * Lexical states run from 0 to 20 without gaps, and DEFAULT is state 0.
   */
  int DEFAULT                          = 0;
  int ATTRIBUTE                        = 1;
  int RANGE_LOWER_BOUND                = 2;
  int RANGE_UPPER_BOUND                = 3;
  int CHOICE_INTEGER                   = 4;
  int CHOICE_UNSIGNED                  = 5;
  int CHOICE_STRING                    = 6;
  int CHOICE_STRING_VALUE              = 7;
  int CHOICE_IPADDRESS                 = 8;
  int CHOICE_OID                       = 9;
  int COMMENT_LINE                     = 10;
  int SIGNATURE                        = 11;
  int AFTER_OID                        = 12;
  int TABLE_HEADER                     = 13;
  int INTEGER                          = 14;
  int UNSIGNED                         = 15;
  int STRING                           = 16;
  int IPADDRESS                        = 17;
  int OID                              = 18;
  int NULL                             = 19;
  int WITHIN_STRING                    = 20;

  /**
   * Quoted entries are fixed literal texts and angle-bracket entries name pattern tokens. The
   * entry order must track the kind constants exactly.
   */
  String[] tokenImage = {
		    "<EOF>",
		    "\"\\t\"",
		    "\"\\n\"",
		    "\"\\r\"",
		    "\" \"",
		    "<POSITIVE>",
		    "<NEGATIVE>",
		    "<NATURAL>",
		    "<HEX_DIGIT>",
		    "\"{\"",
		    "\"}\"",
		    "\"8:version1\"",
		    "\":\"",
		    "\"(\"",
		    "\"H\"",
		    "\"//\"",
		    "<BEGIN_SIGN>",
		    "\"\\t\"",
		    "\"\\n\"",
		    "\"\\r\"",
		    "\",\"",
		    "\" \"",
		    "\"final\"",
		    "\"fixedsize\"",
		    "\"range\"",
		    "\"choice\"",
		    "\")\"",
		    "\"hidden\"",
		    "\"read_only\"",
		    "\"write_only\"",
		    "\"read_write\"",
		    "\"not_accessible\"",
		    "<RANGE_LOWER_BOUND_DELIMITER>",
		    "<RANGE_LOWER_BOUND_VALUE>",
		    "<RANGE_UPPER_BOUND_DELIMITER>",
		    "<RANGE_UPPER_BOUND_VALUE>",
		    "<CHOICE_INT_VALUE>",
		    "<CHOICE_UNSIGNED_VALUE>",
		    "<CHOICE_STR_SIZE>",
		    "<CHOICE_STR_END>",
		    "<ANY_CHOICE_STRING_SYMBOL>",
		    "<CHOICE_IP_VALUE>",
		    "<CHOICE_OID_VALUE>",
		    "<END_COMMENT>",
		    "<ANY_COMMENT>",
		    "\"\\t\"",
		    "\"\\n\"",
		    "\"\\r\"",
		    "\" \"",
		    "<SIGN_BASE64>",
		    "<END_SIGN>",
		    "\"\\t\"",
		    "\"\\n\"",
		    "\"\\r\"",
		    "\" \"",
		    "<ASSIGN>",
		    "\"Integer\"",
		    "\"Counter\"",
		    "\"Gauge\"",
		    "\"Timeticks\"",
		    "\"String\"",
		    "\"DisplayString\"",
		    "\"Opaque\"",
		    "\"IpAddress\"",
		    "\"OID\"",
		    "\"Null\"",
		    "<INT_DEF>",
		    "<COUNTER_DEF>",
		    "<GAUGE_DEF>",
		    "<TIME_DEF>",
		    "<STR_DEF>",
		    "<DISPLAY_DEF>",
		    "<OPAQUE_DEF>",
		    "<IP_DEF>",
		    "<OID_DEF>",
		    "<NULL_DEF>",
		    "<TABLE_DEF>",
		    "<HDR_INT>",
		    "<HDR_STR>",
		    "<HDR_COUNTER>",
		    "<HDR_GAUGE>",
		    "<HDR_TIME>",
		    "<HDR_DISPLAY>",
		    "<HDR_OPAQUE>",
		    "<HDR_IP>",
		    "<HDR_OID>",
		    "<HDR_NULL>",
		    "<END_HEADER>",
		    "\"i\"",
		    "\",\"",
		    "\"\\t\"",
		    "\"\\n\"",
		    "\"\\r\"",
		    "\" \"",
		    "<TYPE_ASSIGN>",
		    "<INT_VALUE>",
		    "<UNSIGNED_VALUE>",
		    "<IP_VALUE>",
		    "<OID_VALUE>",
		    "<NULL_ASSIGN>",
		    "<STRING_SIZE>",
		    "<ANY_SYMBOL>",
		  };
}
