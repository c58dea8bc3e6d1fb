/*
 * Accumulates load-test metrics from JMeter SampleResult objects into plain counters and DTOs that
 * callers read through the getters. addSample is the per-sample entry point: it runs
 * collectTransactionData, collectActiveThreads, collectThroughput and collectHits in that order.
 * collectHits walks sub-results recursively and passes each non-transaction-controller sample to
 * collectRespStatusData for status-code counting. addTransactionStats and
 * addNameWiseTransactionStats are separate entry points that fill the aggregate and per-label
 * transaction DTOs. clear resets the scalar counters and the two TransactionHandlerMap fields,
 * while the DTOs, the name-wise map and the static name-shortening map keep their contents.
 */
package com.dorrerio.backend;

import com.dorrerio.backend.dto.HttpFailuresDataHandlerDto;
import com.dorrerio.backend.dto.HttpRequestDataHandlerDto;
import com.dorrerio.backend.dto.HttpRespCodeDataHandlerDto;
import com.dorrerio.backend.dto.TransDataHandlerDataDto;
import com.dorrerio.backend.dto.TransStatsHandlerDataDto;
import com.dorrerio.backend.dto.VuserSampleDataHandlerDto;
import com.dorrerio.common.log.CavJMListenerLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.jmeter.samplers.SampleResult;

/**
 * One instance holds one set of accumulators, but the name-shortening map is static, so every
 * instance shares it and the numbering of its suffixes.
 */
class CavJMDataCollector {
	/**
	 * Failure counters per status class (1xx to 5xx), plus connection-failure and data-exhaustion
	 * counts; only collectRespStatusData writes to it.
	 */
	private HttpFailuresDataHandlerDto httpFailuresDataHandlerDto = new HttpFailuresDataHandlerDto();
	/**
	 * Request counts, response-time sums and min/max values from collectHits; collectThroughput
	 * adds body byte totals, and collectRespStatusData may decrement the sent count.
	 */
	private HttpRequestDataHandlerDto httpRequestDataHandlerDto = new HttpRequestDataHandlerDto();
	/**
	 * One counter per recognised status code, incremented by the switch in collectRespStatusData.
	 */
	private HttpRespCodeDataHandlerDto httpRespCodeDataHandlerDto = new HttpRespCodeDataHandlerDto(); 
	/**
	 * Aggregate transaction totals across all labels, filled only by addTransactionStats.
	 */
	private TransDataHandlerDataDto transDataHandlerDataDto = new TransDataHandlerDataDto();
	/**
	 * Byte throughput and summed user counts, filled by collectThroughput and
	 * collectActiveThreads.
	 */
	private VuserSampleDataHandlerDto vuserSampleDataHandlerDto = new VuserSampleDataHandlerDto();
	/**
	 * Per-label transaction stats keyed by the raw sample label, created on first use by
	 * addNameWiseTransactionStats.
	 */
	private HashMap<String, TransStatsHandlerDataDto> nameWiseTransData = new HashMap<String, TransStatsHandlerDataDto>();
	
    /**
     * Resolved once when the class loads; see initMaxSampleLabelLength for how the environment
     * value is accepted or replaced.
     */
    public static final int MAX_SAMPLE_LABEL_LENGTH = initMaxSampleLabelLength();

    public static final int MAX_GROUP_NAME_LENGTH = 32;

    /**
     * Keep a map that associates the original name of a transaction that is
     * longer than MAX_SAMPLE_LABEL_LENGTH to its shortened name.
     */
    static final Map<String, String> ORIGINAL_NAME_TO_SHORTEN_NAME_MAP = new HashMap<String, String>();

    /**
     * Accepts MAX_TRANSACTION_LENGTH only when it parses to more than 50, and otherwise returns
     * 100: 80 gives 80, while 40 or an unset variable gives 100. A non-numeric value makes
     * Integer.parseInt throw NumberFormatException during static initialisation of the class.
     */
    private static int initMaxSampleLabelLength() {
        String envValue = System.getenv("MAX_TRANSACTION_LENGTH");
        int maxLength;
        if (envValue != null && (maxLength = Integer.parseInt(envValue)) > 50) {
            return maxLength;
        }
        return 100;
    }

    /**
     * Read once from the system property, defaulting to "true"; parseBoolean gives true only for a
     * case-insensitive "true", so any other value drops the group prefix in createTransactionName.
     */
    private static final Boolean INCLUDE_GROUP_IN_TRANSACTION_NAME = Boolean
            .parseBoolean(System.getProperty("lr.jmeter.report.include.group", "true"));
    
    /**
     * Start of the current collection window, set at construction and again by clear.
     */
    long timeStamp = System.currentTimeMillis();
    /**
     * Counts non-transaction-controller samples seen by collectHits since the last clear, nested
     * sub-results included.
     */
    int  hitValue = 0;

    /**
     * Byte totals since the last clear: received uses getBytes, and sent uses the sampler-data
     * character count from sentSize.
     */
    long throughputReceivedValue = 0;
    long throughputSentValue = 0;

    /**
     * Sum of getGroupThreads over added samples; getActiveThreadsValue divides it by items to get
     * an average.
     */
    int activeThreadsValue = 0;
    
    /**
     * Number of top-level samples passed to addSample since the last clear; sub-results walked by
     * collectHits are not counted here.
     */
    int items = 0;
    
    /**
     * Per-name counts of successful samples, keyed by the name built in createTransactionName.
     */
    TransactionHandlerMap  transactionSuccessValue = new TransactionHandlerMap();
    
    /**
     * Same as transactionSuccessValue, but for samples whose isSuccessful is false.
     */
    TransactionHandlerMap transactionFailValue = new TransactionHandlerMap();
  
    /**
     * Window length in milliseconds for the throughput getters; it is only assigned here, so those
     * getters divide by 1.0 seconds.
     */
    private double elapsedTime = 1000.0;
    
    /**
     * Copied from the listener's static field when this instance is created, so a later change to
     * that static field is not seen by this instance.
     */
    CavJMListenerLog cavJMListenerLog = CavJMBackendListener.cavJMListenerLog;
    
    private final String className = "CavJMDataCollector";

    // Transaction controller samples are recognised by their response message
    public static boolean isFromTransactionController(SampleResult sampleResult) {
        // Decided by the response-message prefix rather than the sampler type; a null message
        // counts as not coming from a transaction controller.
        return sampleResult.getResponseMessage() != null
                && sampleResult.getResponseMessage().startsWith("Number of samples in transaction");
    }


    /**
     * Counts the characters of the sampler data, not encoded bytes, and returns 0 for null; for
     * example "GET /a" gives 6.
     */
    static long sentSize(String s) {
        return s == null ? 0 : s.length();
    }

    /**
     * Builds the TransactionHandlerMap key as "group:label", or only the label when the group flag
     * is off, and shortens any key longer than MAX_SAMPLE_LABEL_LENGTH.
     */
    private static String createTransactionName(SampleResult sampleResult) {
        // The group is the thread name up to its last space, so "Users 1-3" gives "Users". A
        // thread name with no space makes lastIndexOf return -1 and substring throw;
        // collectTransactionData catches and logs that.
        String groupName = sampleResult.getThreadName()
                .substring(0, sampleResult.getThreadName().lastIndexOf(' '));
        String sampleLabel = sampleResult.getSampleLabel();
        StringBuilder stringBuilder = new StringBuilder("");
        if (INCLUDE_GROUP_IN_TRANSACTION_NAME) {
            stringBuilder.append(groupName)
                    .append(":");
        }
        stringBuilder.append(sampleLabel);
        String transactionName = stringBuilder.toString();

        // Worked case with the default limit 100, group "Users" and a 120-character label: with an
        // empty map the suffix is "~0", so 100 - 5 - 1 - 2 = 92 label characters are kept. The
        // result is "Users:" plus 92 characters plus "~0", exactly 100 long.
        if (stringBuilder.length() > MAX_SAMPLE_LABEL_LENGTH) {
            // Caching the first shortened form maps a long name to the same key on every later
            // sample, so its counts gather under one entry.
            if (!ORIGINAL_NAME_TO_SHORTEN_NAME_MAP.containsKey(transactionName)) {
                // The suffix number is the map size before insertion, so each new long name gets
                // the next number, and two names that truncate to the same text still end up with
                // different keys.
                int count = ORIGINAL_NAME_TO_SHORTEN_NAME_MAP.size();
                String suffix = "~" + String.valueOf(count);
                // replace swaps the label inside the full name for its truncated form and keeps
                // the group prefix and colon as they are.
                ORIGINAL_NAME_TO_SHORTEN_NAME_MAP.put(transactionName,
                        transactionName.replace(
                                sampleLabel,
                                sampleLabel.substring(0, MAX_SAMPLE_LABEL_LENGTH -
                                        groupName.length() -
                                        1 /* length of ':' */ -
                                        suffix.length()))
                                + suffix);
            }
            return ORIGINAL_NAME_TO_SHORTEN_NAME_MAP.get(transactionName);
        }

        return transactionName;
    }
	
	/**
	 * Starts a new window by resetting the counters, both transaction maps and timeStamp. The DTO
	 * fields, nameWiseTransData and the static shortening map keep their values.
	 */
	void clear() {	
		items = 0;
    	activeThreadsValue = 0;
    	hitValue = 0;
    	throughputSentValue = 0;
    	throughputReceivedValue = 0;
    	transactionSuccessValue.resetAll();
    	transactionSuccessValue.clear();
    	transactionFailValue.resetAll();
    	transactionFailValue.clear();
    	timeStamp = System.currentTimeMillis();
	}

	/**
	 * True when no sample has gone through addSample since the last clear; calls to
	 * addTransactionStats or addNameWiseTransactionStats do not change this.
	 */
	boolean nothingToSend() {	
		return this.items == 0;
	}

	/**
	 * This method is called to get data related to http samples
	 * @param sampleResult
	 */
	void collectHits(SampleResult sampleResult) {
		if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "collectHits", "", "", "Method Called.");
		
		try {
			// Read before the controller check, so a transaction controller's children are still
			// walked below even though the controller itself is not counted.
			SampleResult[] subResult = sampleResult.getSubResults();
			// A transaction-controller sample only wraps its children here; counting it as well
			// would add one extra hit per controller on top of the children.
			if (!isFromTransactionController(sampleResult)) {
				hitValue++;
				
				// Started, completed and sent all go up together; the per-second fields are plain
				// increments, and this class never divides them by time.
				httpRequestDataHandlerDto.setRequestCompleted(httpRequestDataHandlerDto.getRequestCompleted() + 1);
				httpRequestDataHandlerDto.setRequestStartedPerSec(httpRequestDataHandlerDto.getRequestStartedPerSec() + 1);
				httpRequestDataHandlerDto.setRequestCompletedPerSec(httpRequestDataHandlerDto.getRequestCompletedPerSec() + 1);
				httpRequestDataHandlerDto.setRequestSent(httpRequestDataHandlerDto.getRequestSent() + 1);
				// Sums of getTime, which JMeter reports in milliseconds, let a reader derive an
				// average as sum divided by count.
				httpRequestDataHandlerDto.setResponseTime(httpRequestDataHandlerDto.getResponseTime() + sampleResult.getTime());
				
				if(httpRequestDataHandlerDto.getMaxResponseTime() < sampleResult.getTime()) {
					if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "collectHits ", "", "", " setting MaxResponseTime - " + sampleResult.getTime() + ", prev MaxResponseTime - " + httpRequestDataHandlerDto.getMaxResponseTime());
					httpRequestDataHandlerDto.setMaxResponseTime(sampleResult.getTime());
				}
				// A minimum of 0 means unset, so the first sample always sets it: from 0, a 120 ms
				// sample sets 120 and a later 80 ms sample lowers it to 80. A 0 ms sample stores
				// 0, which the next sample then overwrites.
				if(httpRequestDataHandlerDto.getMinResponseTime() == 0 || httpRequestDataHandlerDto.getMinResponseTime() > sampleResult.getTime()) {
					if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "collectHits ", "", "", " setting MinResponseTime - " + sampleResult.getTime() + ", prev MinResponseTime - " + httpRequestDataHandlerDto.getMinResponseTime());
					httpRequestDataHandlerDto.setMinResponseTime(sampleResult.getTime());
				}
				
				// Must run after requestSent was incremented above: for connection failures and
				// data exhaustion it decrements requestSent, which brings that sample's sent count
				// back to zero.
				collectRespStatusData(sampleResult);
				
				// Failure is decided here by the error count, while collectTransactionData and the
				// transaction-stat methods use isSuccessful.
				if (sampleResult.getErrorCount() > 0) { // Failed request
					if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "collectHits", "", "", "Getting Error count as 1. So increasing the details..");
					httpRequestDataHandlerDto.setRequestFailure(httpRequestDataHandlerDto.getRequestFailure() + 1);
					httpRequestDataHandlerDto.setFailureRespTime(httpRequestDataHandlerDto.getFailureRespTime() + sampleResult.getTime());
					if(httpRequestDataHandlerDto.getMaxFailureRespTime() < sampleResult.getTime()) {
						if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "collectHits ", "", "", " setting MaxFailureRespTime - " + sampleResult.getTime() + ", prev MaxFailureRespTime - " + httpRequestDataHandlerDto.getMaxFailureRespTime());
						httpRequestDataHandlerDto.setMaxFailureRespTime(sampleResult.getTime());
					}
					if(httpRequestDataHandlerDto.getMinFailureRespTime() == 0 || httpRequestDataHandlerDto.getMinFailureRespTime() > sampleResult.getTime()) {
						if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "collectHits ", "", "", " setting MinFailureRespTime - " + sampleResult.getTime() + ", prev MinFailureRespTime - " + httpRequestDataHandlerDto.getMinFailureRespTime());
						httpRequestDataHandlerDto.setMinFailureRespTime(sampleResult.getTime());
					}
				} else { // Successful request
					if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "collectHits", "", "", "Succesfull request. So incrementing the success status..");
					httpRequestDataHandlerDto.setRequestSuccessful(httpRequestDataHandlerDto.getRequestSuccessful() + 1);
					httpRequestDataHandlerDto.setRequestSuccessfulPerSec(httpRequestDataHandlerDto.getRequestSuccessfulPerSec() + 1);
					httpRequestDataHandlerDto.setSuccessRespTime(httpRequestDataHandlerDto.getSuccessRespTime() + sampleResult.getTime());
					if (httpRequestDataHandlerDto.getMaxSuccessRespTime() < sampleResult.getTime()) {
						if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "collectHits ", "", "", " setting MaxSuccessRespTime - " + sampleResult.getTime() + ", prev MaxSuccessRespTime - " + httpRequestDataHandlerDto.getMaxSuccessRespTime());
						httpRequestDataHandlerDto.setMaxSuccessRespTime(sampleResult.getTime());
					}
					if (httpRequestDataHandlerDto.getMinSuccessRespTime() == 0 || httpRequestDataHandlerDto.getMinSuccessRespTime() > sampleResult.getTime()) {
						if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "collectHits ", "", "", " setting MinSuccessRespTime - " + sampleResult.getTime() + ", prev MinSuccessRespTime - " + httpRequestDataHandlerDto.getMinSuccessRespTime());
						httpRequestDataHandlerDto.setMinSuccessRespTime(sampleResult.getTime());
					}
				}
			}

			// add sub result data, if available
			for (int i = 0; i < subResult.length; i++) {
				// Recursion applies the same rules to each child and to that child's own children;
				// each child adds to hitValue but not to items.
				collectHits(subResult[i]);
			}

		} 
		catch (Exception e) {
			// An exception skips the rest of this sample and its remaining sub-results, but
			// counters already updated keep their new values.
			cavJMListenerLog.stackTraceLog(className, "collectHits", "", "", "Exception occurs in collecting hits-", e);
		}
	}

	/**
	 * This method is used to collect data related to throughput
	 * @param sampleResult
	 */
	void collectThroughput(SampleResult sampleResult) {
		try {
			if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "collectThroughput", "", "", " Method called.");
			
			// The same received byte count goes into three accumulators: the user-sample DTO, the
			// HTTP body throughput and the body byte total.
			vuserSampleDataHandlerDto.setTcpReceiveThroughput(vuserSampleDataHandlerDto.getTcpReceiveThroughput() + sampleResult.getBytesAsLong());
			vuserSampleDataHandlerDto.setTcpSendThroughput(vuserSampleDataHandlerDto.getTcpSendThroughput() + sentSize(sampleResult.getSamplerData()));
			
			httpRequestDataHandlerDto.setHttpBoodyReceivedThroughput(httpRequestDataHandlerDto.getHttpBoodyReceivedThroughput() + sampleResult.getBytesAsLong());
			httpRequestDataHandlerDto.setHTTPBodyTotalReceiveBytes(httpRequestDataHandlerDto.getHTTPBodyTotalReceiveBytes() + sampleResult.getBytesAsLong());
			
			// These scalar totals follow the DTO values, but only they are reset by clear and read
			// by the throughput getters.
			throughputReceivedValue = throughputReceivedValue + sampleResult.getBytes();
			throughputSentValue = throughputSentValue + sentSize(sampleResult.getSamplerData());
		} catch (Exception e) {
			cavJMListenerLog.stackTraceLog(className, "collectThroughput", "", "", "Exception occurs in collecting throughputs", e);
		}
	}

	/**
	 * This method is called to get data related to active threads 
	 * @param sampleResult
	 */
	void collectActiveThreads(SampleResult sampleResult) {
		try {
			if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "collectActiveThreads", "", "", " Method called.");
			// Adds the group thread count once per top-level sample. The DTO's active and running
			// user fields get the same running sum with no division, while the scalar is averaged
			// later by getActiveThreadsValue.
			activeThreadsValue += sampleResult.getGroupThreads();
			vuserSampleDataHandlerDto.setActiveUser(vuserSampleDataHandlerDto.getActiveUser() + sampleResult.getGroupThreads());
			vuserSampleDataHandlerDto.setRunningUser(vuserSampleDataHandlerDto.getRunningUser() + sampleResult.getGroupThreads());
		} 
		catch (Exception e) {
			cavJMListenerLog.stackTraceLog(className, "collectActiveThreads", "", "", "Exception occurs in collecting active threads", e);
		}
	}

	/**
	 * This method is used to collect the transaction data
	 * @param sampleResult
	 */
	void collectTransactionData(SampleResult sampleResult) {
		 
		try {
			if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "collectTransactionData", "", "", " Method called.");
				
			// Success is taken from isSuccessful, so each sample counts in exactly one of the two
			// maps.
			TransactionHandlerMap transactionHandlerMap =  sampleResult.isSuccessful() ? transactionSuccessValue:transactionFailValue;
			// If createTransactionName throws for a thread name without a space, neither map is
			// incremented and the catch below logs the exception.
			transactionHandlerMap.increment(createTransactionName(sampleResult));
		} 
		catch (Exception e) {
			cavJMListenerLog.stackTraceLog(className, "collectTransactionData", "", "", "Exception occurs in collecting Transaction data - ", e);
		}
	}

	// adding sample
    public void addSample(SampleResult sampleResult) {
    	try {
    		if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "addSample", "", "", " Method called.");
			collectTransactionData(sampleResult);
			collectActiveThreads(sampleResult);
			collectThroughput(sampleResult);
			collectHits(sampleResult);
			// Each of the four collect methods catches its own exceptions, so items is still
			// incremented when one of them fails for this sample.
			items++;
    	}catch(Exception e) {
    		cavJMListenerLog.stackTraceLog(className, "addSample", "", "", "Exception occurs in adding sample - ", e);
    	}
    }

	/**
	 * Appends the response body to repBody.dat, the response headers to resp.dat and the request
	 * headers to req.dat in the listener's log directory. Each header entry starts with the URL,
	 * and every entry ends with a dashed separator.
	 */
	private void dumpSample(SampleResult sampleResult) {
		try {
			// Get response body.
			sampleResult.getResponseData();
			String url = sampleResult.getUrlAsString();
			// The true flag opens each file in append mode, so entries build up across calls
			// instead of overwriting the file.
			FileOutputStream fos = new FileOutputStream(new File(CavJMBackendListener.logFilePath + "/repBody.dat"), true);
			FileOutputStream fosReq = new FileOutputStream(new File(CavJMBackendListener.logFilePath + "/req.dat"), true);
			FileOutputStream fosResp = new FileOutputStream(new File(CavJMBackendListener.logFilePath + "/resp.dat"), true);
			// String.getBytes without an argument encodes with the platform default charset.
			fos.write((sampleResult.getResponseDataAsString() + "\n---------------\n").getBytes());
			fosResp.write(("\n" + url + "\n---------------------------------\n" + sampleResult.getResponseHeaders() + "\n---------------\n").getBytes());
			fosReq.write(("\n" + url + "\n---------------------------------\n" + sampleResult.getRequestHeaders() + "\n---------------\n").getBytes());
			fos.close();
			fosReq.close();
			fosResp.close();
		} catch (Exception exception) {
			// Errors are printed to standard error instead of going through cavJMListenerLog.
			exception.printStackTrace();
		}
	}
	
	/**
	 * Updates the aggregate transaction DTO for one sample. Unlike collectHits, it neither checks
	 * isFromTransactionController nor walks sub-results, so the caller decides which samples count
	 * as transactions.
	 */
	public void addTransactionStats(SampleResult sampleResult) { 
		
		if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "addTransactionStats ", "", "", " Method called. resp msg - " + sampleResult.getResponseMessage());
		try {
			// Completed, completed-per-second and started-per-second each grow by one, so every
			// call counts one transaction that both started and finished.
			transDataHandlerDataDto.setTransactionsCompleted(transDataHandlerDataDto.getTransactionsCompleted() + 1);
			transDataHandlerDataDto.setTransCompletedPerSec(transDataHandlerDataDto.getTransCompletedPerSec() + 1);
			transDataHandlerDataDto.setTransStartedPerSec(transDataHandlerDataDto.getTransStartedPerSec() + 1);
			transDataHandlerDataDto.setTransRespTime(transDataHandlerDataDto.getTransRespTime() + sampleResult.getTime());
			if(transDataHandlerDataDto.getMaxTransRespTime() < sampleResult.getTime()) {
				if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "addTransactionStats ", "", "", " setting MaxTransRespTime - " + sampleResult.getTime() + ", prev MaxTransRespTime - " + transDataHandlerDataDto.getMaxTransRespTime());
				transDataHandlerDataDto.setMaxTransRespTime(sampleResult.getTime());
			}
			// Uses the same zero-as-unset minimum rule as collectHits.
			if(transDataHandlerDataDto.getMinTransRespTime() == 0 || transDataHandlerDataDto.getMinTransRespTime() > sampleResult.getTime()){
				if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "addTransactionStats ", "", "", " setting MinTransRespTime - " + sampleResult.getTime() + ", prev MinTransRespTime - " + transDataHandlerDataDto.getMinTransRespTime());
				transDataHandlerDataDto.setMinTransRespTime(sampleResult.getTime());
			}
			
			// The success branch also bumps a per-second success count; the failure branch updates
			// only the failure total and the failure time.
			if (sampleResult.isSuccessful()) { // Successful transaction
				transDataHandlerDataDto.setSuccessTransRespTime(transDataHandlerDataDto.getSuccessTransRespTime() + sampleResult.getTime());
				transDataHandlerDataDto.setTransSuccess(transDataHandlerDataDto.getTransSuccess() + 1);
				transDataHandlerDataDto.setTransSuccessFullPerSec(transDataHandlerDataDto.getTransSuccessFullPerSec() + 1);
				if(transDataHandlerDataDto.getMaxSuccessTransRespTime() < sampleResult.getTime()){
					if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "addTransactionStats ", "", "", " setting MaxSuccessTransRespTime - " + sampleResult.getTime() + ", prev MaxSuccessTransRespTime - " + transDataHandlerDataDto.getMaxSuccessTransRespTime());
					transDataHandlerDataDto.setMaxSuccessTransRespTime(sampleResult.getTime());
				}
				if(transDataHandlerDataDto.getMinSuccessTransRespTime() == 0 || transDataHandlerDataDto.getMinSuccessTransRespTime() > sampleResult.getTime()) {
					if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "addTransactionStats ", "", "", " setting MinSuccessTransRespTime - " + sampleResult.getTime() + ", prev MinSuccessTransRespTime - " + transDataHandlerDataDto.getMinSuccessTransRespTime());
					transDataHandlerDataDto.setMinSuccessTransRespTime(sampleResult.getTime());
				}
			} else { // Failed transaction
				transDataHandlerDataDto.setFailureTransRespTime(transDataHandlerDataDto.getFailureTransRespTime() + sampleResult.getTime());
				transDataHandlerDataDto.setTransFailure(transDataHandlerDataDto.getTransFailure() + 1);
				if(transDataHandlerDataDto.getMaxFailureTransRespTime() < sampleResult.getTime()) {
					if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "addTransactionStats ", "", "", " setting MaxFailureTransRespTime - " + sampleResult.getTime() + ", prev MaxFailureTransRespTime - " + transDataHandlerDataDto.getMaxFailureTransRespTime());
					transDataHandlerDataDto.setMaxFailureTransRespTime(sampleResult.getTime());
				}
				if(transDataHandlerDataDto.getMinFailureTransRespTime() == 0 || transDataHandlerDataDto.getMinFailureTransRespTime() > sampleResult.getTime()) {
					if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "addTransactionStats ", "", "", " setting MinFailureTransRespTime - " + sampleResult.getTime() + ", prev MinFailureTransRespTime - " + transDataHandlerDataDto.getMinFailureTransRespTime());
					transDataHandlerDataDto.setMinFailureTransRespTime(sampleResult.getTime());
				}
			}
		} catch (Exception e) {
			cavJMListenerLog.stackTraceLog(className, "addTransactionStats", "", "", "Exception occurs in addTransactionStats - ", e);
		}
	}

	/**
	 * Keys stats by the raw sample label, with no group prefix and no shortening as in
	 * createTransactionName, so these keys can differ from those in the TransactionHandlerMap
	 * fields.
	 */
	public void addNameWiseTransactionStats(SampleResult sampleResult) {
		if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "addNameWiseTransactionStats ", "", "", " Method called. resp msg - " + sampleResult.getResponseMessage());
		
		String transName = sampleResult.getSampleLabel();
		// A null label skips the sample entirely; nameWiseTransData is assigned only at its
		// declaration, so its null check always passes.
		if(nameWiseTransData != null && transName != null) {
			TransStatsHandlerDataDto transStatsHandlerDataDto = null;
			// The first sample for a label creates and registers its DTO and later samples reuse
			// it; this class never removes entries.
			if (nameWiseTransData.containsKey(transName)) {
				transStatsHandlerDataDto = nameWiseTransData.get(transName);
			} 
			else {
				transStatsHandlerDataDto = new TransStatsHandlerDataDto();
				transStatsHandlerDataDto.setTransName(transName);
				nameWiseTransData.put(transName, transStatsHandlerDataDto);
			}

			// The lookup and creation above sit outside this try, so only the stat updates are
			// guarded.
			try {
				transStatsHandlerDataDto.setTransCompletedPerSec(transStatsHandlerDataDto.getTransCompletedPerSec() + 1);
				transStatsHandlerDataDto.setTransactionTimePerSecond(transStatsHandlerDataDto.getTransactionTimePerSecond() + sampleResult.getTime());

				if(transStatsHandlerDataDto.getMaxTransactionTimePerSecond() < sampleResult.getTime()){
					if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "addNameWiseTransactionStats ", "", "", " setting MaxTransactionTimePerSecond - " + sampleResult.getTime() + ", prev MaxTransactionTimePerSecond - " + transStatsHandlerDataDto.getMaxTransactionTimePerSecond());
					transStatsHandlerDataDto.setMaxTransactionTimePerSecond(sampleResult.getTime());
				}
				if(transStatsHandlerDataDto.getMinTransactionTimePerSecond() == 0 || transStatsHandlerDataDto.getMinTransactionTimePerSecond() > sampleResult.getTime()){
					if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "addNameWiseTransactionStats ", "", "", " setting MinTransactionTimePerSecond - " + sampleResult.getTime() + ", prev MinTransactionTimePerSecond - " + transStatsHandlerDataDto.getMinTransactionTimePerSecond());
					transStatsHandlerDataDto.setMinTransactionTimePerSecond(sampleResult.getTime());
				}

				// Success and failure are split by isSuccessful, and each side keeps its own
				// count, time sum and zero-as-unset min/max.
				if (sampleResult.isSuccessful()) { // Successful transaction
					transStatsHandlerDataDto.setTransSuccessFulTimePerSec(transStatsHandlerDataDto.getTransSuccessFulTimePerSec() + sampleResult.getTime());
					transStatsHandlerDataDto.setTransSuccess(transStatsHandlerDataDto.getTransSuccess() + 1);
					if(transStatsHandlerDataDto.getMaxTransSuccessFulTimePerSec() < sampleResult.getTime()){
						if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "addNameWiseTransactionStats ", "", "", " setting MaxTransSuccessFulTimePerSec - " + sampleResult.getTime() + ", prev MaxTransSuccessFulTimePerSec - " + transStatsHandlerDataDto.getMaxTransSuccessFulTimePerSec());
						transStatsHandlerDataDto.setMaxTransSuccessFulTimePerSec(sampleResult.getTime());
					}
					if(transStatsHandlerDataDto.getMinTransSuccessFulTimePerSec() == 0 || transStatsHandlerDataDto.getMinTransSuccessFulTimePerSec() > sampleResult.getTime()) {
						if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "addNameWiseTransactionStats ", "", "", " setting MinTransSuccessFulTimePerSec - " + sampleResult.getTime() + ", prev MinTransSuccessFulTimePerSec - " + transStatsHandlerDataDto.getMinTransSuccessFulTimePerSec());
						transStatsHandlerDataDto.setMinTransSuccessFulTimePerSec(sampleResult.getTime());
					}
				} 
				else { // Failed transaction
					transStatsHandlerDataDto.setTransFailure(transStatsHandlerDataDto.getTransFailure() + 1);
					transStatsHandlerDataDto.setTransFailureTimePerSec(transStatsHandlerDataDto.getTransFailureTimePerSec() + sampleResult.getTime());
					if(transStatsHandlerDataDto.getMaxTransFailureTimePerSec() < sampleResult.getTime()){
						if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "addNameWiseTransactionStats ", "", "", " setting MaxTransFailureTimePerSec - " + sampleResult.getTime() + ", prev MaxTransFailureTimePerSec - " + transStatsHandlerDataDto.getMaxTransFailureTimePerSec());
						transStatsHandlerDataDto.setMaxTransFailureTimePerSec(sampleResult.getTime());
					}
					if(transStatsHandlerDataDto.getMinTransFailureTimePerSec() == 0 || transStatsHandlerDataDto.getMinTransFailureTimePerSec() > sampleResult.getTime()) {
						if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "addNameWiseTransactionStats ", "", "", " setting MinTransFailureTimePerSec - " + sampleResult.getTime() + ", prev MinTransFailureTimePerSec - " + transStatsHandlerDataDto.getMinTransFailureTimePerSec());
						transStatsHandlerDataDto.setMinTransFailureTimePerSec(sampleResult.getTime());
					}
				}
			} 
			catch (Exception e) {
				cavJMListenerLog.stackTraceLog(className, "addNameWiseTransactionStats", "", "", "Exception occurs in addTransactionStats - ", e);
			} 
		}
	}

	// get the values of response status data
	private void collectRespStatusData(SampleResult sampleResult) {
		
		if(CavJMBackendListener.debugLevel > 1) cavJMListenerLog.debugLog(className, "collectRespStatusData ", "", "", " Method called. resp code - " + sampleResult.getResponseCode());
		
		// This sits outside the try, so an exception while reading or trimming the code goes to
		// the catch in collectHits instead of the text classification below.
		String respCodeStr = sampleResult.getResponseCode().trim();
		int respCode;

		try {
			// A non-numeric code such as a "Non HTTP response code: ..." string makes parseInt
			// throw and sends control to the catch, which classifies the failure by its text.
			respCode = Integer.parseInt(respCodeStr);
			// Each listed code bumps its own counter and, when the sample has errors, its class
			// failure counter too; for example a 404 with one error adds 1 to the 404 count and 1
			// to 4xx.
			switch (respCode) {
			////////For 100's////////				
			case 100:
				httpRespCodeDataHandlerDto.set_100Count(httpRespCodeDataHandlerDto.get_100Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_1xx(httpFailuresDataHandlerDto.get_1xx() + 1);
				}
				break;
			case 101:
				httpRespCodeDataHandlerDto.set_101Count(httpRespCodeDataHandlerDto.get_101Count()+ 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_1xx(httpFailuresDataHandlerDto.get_1xx() + 1);
				}
				break;

			////////For 200's////////
			case 200:
				httpRespCodeDataHandlerDto.set_200Count(httpRespCodeDataHandlerDto.get_200Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_2xx(httpFailuresDataHandlerDto.get_2xx() + 1);
				}
				break;
			case 201:
				httpRespCodeDataHandlerDto.set_201Count(httpRespCodeDataHandlerDto.get_201Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_2xx(httpFailuresDataHandlerDto.get_2xx() + 1);
				}
				break;
			case 202:
				httpRespCodeDataHandlerDto.set_202Count(httpRespCodeDataHandlerDto.get_202Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_2xx(httpFailuresDataHandlerDto.get_2xx() + 1);
				}
				break;
			case 203:
				httpRespCodeDataHandlerDto.set_203Count(httpRespCodeDataHandlerDto.get_203Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_2xx(httpFailuresDataHandlerDto.get_2xx() + 1);
				}
				break;
			case 204:
				httpRespCodeDataHandlerDto.set_204Count(httpRespCodeDataHandlerDto.get_204Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_2xx(httpFailuresDataHandlerDto.get_2xx() + 1);
				}
				break;
			case 205:
				httpRespCodeDataHandlerDto.set_205Count(httpRespCodeDataHandlerDto.get_205Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_2xx(httpFailuresDataHandlerDto.get_2xx() + 1);
				}
				break;
			case 206:
				httpRespCodeDataHandlerDto.set_206Count(httpRespCodeDataHandlerDto.get_206Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_2xx(httpFailuresDataHandlerDto.get_2xx() + 1);
				}
				break;

			//////For 300's////////
			case 300:
				httpRespCodeDataHandlerDto.set_300Count(httpRespCodeDataHandlerDto.get_300Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_3xx(httpFailuresDataHandlerDto.get_3xx() + 1);
				}
				break;
			case 301:
				httpRespCodeDataHandlerDto.set_301Count(httpRespCodeDataHandlerDto.get_301Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_3xx(httpFailuresDataHandlerDto.get_3xx() + 1);
				}
				break;
			case 302:
				httpRespCodeDataHandlerDto.set_302Count(httpRespCodeDataHandlerDto.get_302Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_3xx(httpFailuresDataHandlerDto.get_3xx() + 1);
				}
				break;
			case 303:
				httpRespCodeDataHandlerDto.set_303Count(httpRespCodeDataHandlerDto.get_303Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_3xx(httpFailuresDataHandlerDto.get_3xx() + 1);
				}
				break;
			case 304:
				httpRespCodeDataHandlerDto.set_304Count(httpRespCodeDataHandlerDto.get_304Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_3xx(httpFailuresDataHandlerDto.get_3xx() + 1);
				}
				break;
			case 305:
				httpRespCodeDataHandlerDto.set_305Count(httpRespCodeDataHandlerDto.get_305Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_3xx(httpFailuresDataHandlerDto.get_3xx() + 1);
				}
				break;
			case 306:
				httpRespCodeDataHandlerDto.set_306Count(httpRespCodeDataHandlerDto.get_306Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_3xx(httpFailuresDataHandlerDto.get_3xx() + 1);
				}
				break;
			case 307:
				httpRespCodeDataHandlerDto.set_307Count(httpRespCodeDataHandlerDto.get_307Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_3xx(httpFailuresDataHandlerDto.get_3xx() + 1);
				}
				break;

				//For 400's////////
			case 400:
				httpRespCodeDataHandlerDto.set_400Count(httpRespCodeDataHandlerDto.get_400Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 401:
				httpRespCodeDataHandlerDto.set_401Count(httpRespCodeDataHandlerDto.get_401Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 402:
				httpRespCodeDataHandlerDto.set_402Count(httpRespCodeDataHandlerDto.get_402Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 403:
				httpRespCodeDataHandlerDto.set_403Count(httpRespCodeDataHandlerDto.get_403Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 404:
				httpRespCodeDataHandlerDto.set_404Count(httpRespCodeDataHandlerDto.get_404Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 405:
				httpRespCodeDataHandlerDto.set_405Count(httpRespCodeDataHandlerDto.get_405Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 406:
				httpRespCodeDataHandlerDto.set_406Count(httpRespCodeDataHandlerDto.get_406Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 407:
				httpRespCodeDataHandlerDto.set_407Count(httpRespCodeDataHandlerDto.get_407Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 408:
				httpRespCodeDataHandlerDto.set_408Count(httpRespCodeDataHandlerDto.get_408Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 409:
				httpRespCodeDataHandlerDto.set_409Count(httpRespCodeDataHandlerDto.get_409Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;

			case 410:
				httpRespCodeDataHandlerDto.set_410Count(httpRespCodeDataHandlerDto.get_410Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 411:
				httpRespCodeDataHandlerDto.set_411Count(httpRespCodeDataHandlerDto.get_411Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 412:
				httpRespCodeDataHandlerDto.set_412Count(httpRespCodeDataHandlerDto.get_412Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 413:
				httpRespCodeDataHandlerDto.set_413Count(httpRespCodeDataHandlerDto.get_413Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 414:
				httpRespCodeDataHandlerDto.set_414Count(httpRespCodeDataHandlerDto.get_414Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 415:
				httpRespCodeDataHandlerDto.set_415Count(httpRespCodeDataHandlerDto.get_415Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 416:
				httpRespCodeDataHandlerDto.set_416Count(httpRespCodeDataHandlerDto.get_416Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;
			case 417:
				httpRespCodeDataHandlerDto.set_417Count(httpRespCodeDataHandlerDto.get_417Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_4xx(httpFailuresDataHandlerDto.get_4xx() + 1);
				}
				break;

			////For 500's/////
			case 500:
				httpRespCodeDataHandlerDto.set_500Count(httpRespCodeDataHandlerDto.get_500Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_5xx(httpFailuresDataHandlerDto.get_5xx() + 1);
				}
				break;
			case 501:
				httpRespCodeDataHandlerDto.set_501Count(httpRespCodeDataHandlerDto.get_501Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_5xx(httpFailuresDataHandlerDto.get_5xx() + 1);
				}
				break;
			case 502:
				httpRespCodeDataHandlerDto.set_502Count(httpRespCodeDataHandlerDto.get_502Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_5xx(httpFailuresDataHandlerDto.get_5xx() + 1);
				}
				break;
			case 503:
				httpRespCodeDataHandlerDto.set_503Count(httpRespCodeDataHandlerDto.get_503Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_5xx(httpFailuresDataHandlerDto.get_5xx() + 1);
				}
				break;
			case 504:
				httpRespCodeDataHandlerDto.set_504Count(httpRespCodeDataHandlerDto.get_504Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_5xx(httpFailuresDataHandlerDto.get_5xx() + 1);
				}
				break;
			case 505:
				httpRespCodeDataHandlerDto.set_505Count(httpRespCodeDataHandlerDto.get_505Count() + 1);
				if (sampleResult.getErrorCount() > 0) {
					httpFailuresDataHandlerDto.set_5xx(httpFailuresDataHandlerDto.get_5xx() + 1);
				}
				break;

			// Numeric codes outside the listed ones, such as 418 or 599, are counted in neither
			// DTO.
			default:
				break;
			}

		} 
		// In case respCode is a non-numeric resp code  
		catch (Exception e) {
			// The response code has already failed to parse, so the message is read only for
			// logging and classification.
			String respMsg = sampleResult.getResponseMessage();
			cavJMListenerLog.debugLog(className, "collectRespStatusData ", "", "", "Exception in collectRespStatusData response message :" + respMsg);
			
			// Connection failures are recognised by substrings of the response code text; they add
			// to conFail and undo the requestSent increment made in collectHits.
			if (respCodeStr.indexOf("java.net.ConnectException") != -1 || respCodeStr.indexOf("Non HTTP response code: org.apache.http.conn.HttpHostConnectException") != -1) {
				cavJMListenerLog.debugLog(className, "collectRespStatusData ", "", "", " Conf Fail Occurs. resp code - " + sampleResult.getResponseCode());
				httpFailuresDataHandlerDto.setConFail(httpFailuresDataHandlerDto.getConFail() + 1);
				httpRequestDataHandlerDto.setRequestSent(httpRequestDataHandlerDto.getRequestSent() - 1);
			}
			else if (respMsg.indexOf("<EOF>") != -1 || respCodeStr.indexOf("java.net.URISyntaxException") != -1 || respMsg.indexOf("Non HTTP response message: Illegal character in query") != -1) {
				cavJMListenerLog.debugLog(className, "collectRespStatusData ", "", "", " Data Exhaust occurs - " + sampleResult.getResponseCode());
				httpFailuresDataHandlerDto.setDataExhausted(httpFailuresDataHandlerDto.getDataExhausted() + 1);
				httpRequestDataHandlerDto.setRequestSent(httpRequestDataHandlerDto.getRequestSent() - 1);
			}
			// The stack trace is logged for every non-numeric code, whether or not it matched a
			// category.
			cavJMListenerLog.stackTraceLog(className, "collectRespStatusData", "", "", "Exception occurs in collecting response data - ", e);
		}
	}

	/**
	 * Divides the received byte total by the window in seconds; with elapsedTime at 1000.0 the
	 * divisor is 1.0, so 5000 bytes gives 5000.
	 */
	public long getThroughputReceivedValue() {
		return (long)(throughputReceivedValue / (elapsedTime / 1000.0));
	}
	
	/**
	 * Applies the same scaling as getThroughputReceivedValue to the sent character count.
	 */
	public long getThroughputSentValue() {
		return (long)(throughputSentValue / (elapsedTime / 1000.0));
	}

    /**
     * Average threads per added sample, using integer division: samples reporting 10, 10 and 13
     * give 33 / 3 = 11, and an empty window gives 0 instead of dividing by zero.
     */
    public int getActiveThreadsValue() {
    	return items == 0 ? 0 : activeThreadsValue / items;
    }
	
	/**
	 * This and the DTO getters below return the field objects themselves, so callers see, and
	 * share, every later update made by this collector.
	 */
	public HttpFailuresDataHandlerDto getHttpFailuresDataHandlerDto() {
		return httpFailuresDataHandlerDto;
	}

	public HttpRequestDataHandlerDto getHttpRequestDataHandlerDto() {
		return httpRequestDataHandlerDto;
	}

	public HttpRespCodeDataHandlerDto getHttpRespCodeDataHandlerDto() {
		return httpRespCodeDataHandlerDto;
	}

	public VuserSampleDataHandlerDto getVuserSampleDataHandlerDto() {
		return vuserSampleDataHandlerDto;
	}

	public TransDataHandlerDataDto getTransDataHandlerDataDto() {
		return transDataHandlerDataDto;
	}

	/**
	 * Returns the live map, so entries added later by addNameWiseTransactionStats appear in it
	 * without another call.
	 */
	public HashMap<String, TransStatsHandlerDataDto> getNameWiseTransData() {
		return nameWiseTransData;
	}
}
