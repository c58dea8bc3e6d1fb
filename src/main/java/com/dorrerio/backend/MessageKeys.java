package com.dorrerio.backend;

/**
 * To make application internationalized keys for messages
 *
 */


public interface MessageKeys 
{
  /**
   * Message keys are negative numeric strings, not display text.
   */
  public static final String FAILED_KEY = "-100000";
  public static final String SUCCESS_KEY = "-100010";
  public static final String SENT_KEY = "-100020";
  public static final String RECEIVED_KEY = "-100030";
  
}
