/*
 * Shared constants for the JMeter backend listener: opcodes that tag outgoing messages, buffer and
 * user sizing, session limits read from JVM system properties, and codes for page-as-transaction
 * modes, tracing, logging, request status and sample flags. CavJMDataContainer implements this
 * interface to use these values unqualified, for example the heartbeat writes HEART_BEAT_OPCODE as
 * a short.
 */
package com.dorrerio.backend;

public interface CavJMConstants
{

	  /**
	   * Opcodes are shorts, so each one takes two bytes when written into a buffer with putShort.
	   */
	  public final static short HTTP_OPCODE = 0;
	  public final static short TX_OPCODE = 1;
	  public final static short PAGEDUMP_OPCODE = 2;
	  public final static short SESS_RECORD_OPCODE = 3;
	  public final static short HEART_BEAT_OPCODE = 4;
	  public final static short JMETER_OPCODE_NEW_OBJECT = 5;

	  public final static int BUFFER_SIZE = 64000;
	  public final static int MSG_HEADER_INIT_SIZE = 0;
    /**
     * Each value is read once, when the interface is initialised, so a property set later has no
     * effect; Integer.getInteger falls back to the default when the property is absent or cannot
     * be parsed, so -DcavInitUser=800 gives 800 and -DcavInitUser=abc gives 500.
     */
    public final static int INIT_VUSER = Integer.getInteger("cavInitUser", 500);
    public final static int INCREMENT_VUSER = Integer.getInteger("cavIncUser", 100);
    public final static int THRESHOLD  = Integer.getInteger("cavSessionMaxTime",300000);
    public final static int SESSION_IDLE_LIMIT = Integer.getInteger("cavSessionIdleTimeout",60000);
    public final static int MAX_PAGE_HIT_IN_SESSION  = Integer.getInteger("cavSessionMaxPages",99);

    /**
     * The page-as-transaction modes are mutually exclusive values 0 to 3, not bit flags; _SUCCESS
     * and _FAIL are suffix strings.
     */
    public final static int NO_PAGE_AS_TRANSACTION = 0;
    public final static int PAGE_AS_TRANSACTION = 1;
    public final static int PAGE_AS_TRANSACTION_DIST_SUCC_FAIL = 2;
    public final static int PAGE_AS_DIFF_TRANSACTION = 3;
    public final static String _SUCCESS = "_Success";
    public final static String _FAIL = "_Fail";
    public final static int PAGE_AS_TRANSACTION_PREFIX = 0; 
    public final static int GENERATE_PARENT_SAMPLE = 0; 
    public static final String NEW_LINE = "\n";
    public static final String REQ_RES_SEPARATOR = "\n---------------------------------------------------------------------\n";
    /**
     * Each cache flag is a single distinct bit (1, 256, 2, 1024, 64 and 65536), so several can be
     * OR-ed into one int and tested with a mask.
     */
    public final static int TCP_HIT = (1 << 0);
    public final static int TCP_MISS = (1 << 8);
    public final static int TCP_REFRESH_HIT_AS_HIT = (1 << 1);
    public final static int MISS_FROM_CLOUD_FRONT = (1 << 10);
    public final static int HIT_FROM_CLOUD_FRONT = (1 << 6);
    public final static int NW_CACHE_STATS_CACHEABLE_UNKNOWN = (65536);

    /**
     * The trace level, log target and trace limit groups each reuse 0, 1 and 2, so a value only
     * has meaning next to the setting it belongs to.
     */
    public final static int NO_TRACE = 0;
    public final static int URL_TRACE = 1;
    public final static int REQ_REP_TRACE = 2;

    public final static int CONSOLE = 0;
    public final static int LOG_TO_FILE = 1;
    public final static int LOG_TO_BOTH = 2;

    public final static int TRACE_COMPLETE = 0;
    public final static int TRACE_FAIL_ONLY = 1;

    public final static int TRACE_UNLIMITED = 0;
    public final static int TRACE_IN_PCT = 1;
    public final static int TRACE_NUM = 2;

    public final static int TRACE_FAIL_PAGE = 1;
    public final static int TRACE_FAIL_SESSION = 2;

  /**
   * The status codes below are bytes listed out of numeric order, so any new code has to be
   * checked against every existing value, not only its neighbours.
   */
  public static final byte NS_REQUEST_ERRMISC         = 0x01; // catch-all error

  public static final byte NS_REQUEST_1xx             = 0x02; // 1xx series errors
  public static final byte NS_REQUEST_2xx             = 0x03; // 2xx series errors OK
  public static final byte NS_REQUEST_3xx             = 0x04; // 3xx series errors
  public static final byte NS_REQUEST_4xx             = 0x05; // 4xx series errors
  public static final byte NS_REQUEST_5xx             = 0x06; // 5xx series errors

  public static final byte NS_REQUEST_BAD_HDR         = 0x10; // got invalid http header from server

  public static final byte NS_REQUEST_TIMEOUT         = 0x08; // timeout sending data to or receiving data from server
  public static final byte NS_REQUEST_CONFAIL         = 0x09; // failed to get socket on connect
  public static final byte NS_DNS_LOOKUP_FAIL      	  = 0x1E; // gethostby fails
  public static final byte NS_REQUEST_CV_FAILURE      = 0x21; // Content verification failed
  
  public static final byte NS_REDIRECT_EXCEED         = 0x1B; // redirect nested exceeded limit
  public static final byte NS_USEONCE_ABORT           = 0x1A; // used once expired

  public static final byte NS_SESSION_ABORTED      = 0x03;

  /**
   * Object-kind codes 0 to 3, stored as bytes.
   */
  public final static byte URL = 0;
  public final static byte PAGE = 1;
  public final static byte TRANSACTION = 2;
  public final static byte HOST = 3;
  
  /**
   * Each flag is one bit (2, 4, 8, 16), so a sample that is both a page and the main URL carries 2
   * | 8 = 10.
   */
  public final static byte JMETER_FLAGS_PAGE = 2;
  public final static byte JMETER_FLAGS_MAIN_REDURL = 4;
  public final static byte JMETER_FLAGS_MAIN_URL = 8;
  public final static byte JMETER_FLAGS_INLINE_URL = 16;
  
}
