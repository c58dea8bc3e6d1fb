package com.dorrerio.backend;

/**
 * Lines of a blank interval, one per graph group, each with one %d for the timestamp. Types 0 to 4
 * are what toString of a fresh VuserSample, HttpRequest, HttpRespCode, TransData and HttpFailures
 * dto gives. Transaction failures (5) and name-wise transaction stats (6) have no names in a blank
 * interval, so they carry only their type and timestamp, as the empty response-code line does.
 */
public class CavNsGraphStatsFormat
{
  /**
   * Each line is a String.format pattern: fill the %d with the timestamp. Every line already ends
   * in a newline.
   */
  private static final String VUSER_INFO_STATS = "0|%d|0|0|0|0|0|0|0|0|0|0|0|0\n";
  private static final String HTTP_REQUEST_STATS = "1|%d|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0\n";
  private static final String HTTP_RESP_CODE_STATS = "2|%d\n";
  private static final String TRANSACTION_STATS = "3|%d|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0\n";
  /**
   * The zeros after the timestamp must keep the same count as the fields in the matching dto's
   * toString.
   */
  private static final String HTTP_FAILURES = "4|%d|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0|0\n";
  /**
   * Types 5 and 6 stay empty lines, like type 2.
   */
  private static final String TRANSACTION_FAILURES = "5|%d\n";
  private static final String TRANSACTION_NAME_WISE_STATS = "6|%d\n";

  public static String getVUserInforStats() { return VUSER_INFO_STATS; }

  public static String getHttpRequestStats() { return HTTP_REQUEST_STATS; }

  public static String getHttpRespCodeStats() { return HTTP_RESP_CODE_STATS; }

  public static String getTransactionStats() { return TRANSACTION_STATS; }

  public static String getHttpFailures() { return HTTP_FAILURES; }

  public static String getTransactionFailures() { return TRANSACTION_FAILURES; }

  public static String getTransactionNamWiseStats() { return TRANSACTION_NAME_WISE_STATS; }
}
