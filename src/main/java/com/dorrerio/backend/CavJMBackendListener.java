/*
 * JMeter backend listener client that passes every sample result to a `CavJMSendDataHandler`.
 * `setupTest` builds a `CavJMDataContainer` around this listener's `SendData`, wraps it in the
 * handler and a `CavJMTracer`, and runs the container on a daemon thread. `teardownTest` ends
 * sessions for all virtual users, tells the container thread to stop, waits for it, stops its
 * monitor and closes the sender, in that order. A static initialiser reads system properties for
 * debug level, group name, working directory and test run number to set up log files. `run` holds
 * a periodic loop that swaps out a `CavJMDataCollector` each interval and sends its formatted
 * lines, or a blank sample when it has nothing.
 */
package com.dorrerio.backend;

import com.dorrerio.backend.dto.TransStatsHandlerDataDto;
import com.dorrerio.common.log.CavJMListenerLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.samplers.SampleResult;
import org.apache.jmeter.visualizers.backend.AbstractBackendListenerClient;
import org.apache.jmeter.visualizers.backend.BackendListenerContext;

public class CavJMBackendListener extends AbstractBackendListenerClient implements Runnable {

	private static String testName = null;

	/**
	 * This field is read and replaced by `run` each interval; `volatile` makes the swap visible
	 * across threads.
	 */
	volatile CavJMDataCollector buffer = new CavJMDataCollector();

	private Thread dataSenderThread = null;

	/**
	 * Cleared in `teardownTest`, which ends the `run` loop after its current iteration.
	 */
	private boolean keepSending = true;
	private SendData lrDataSender = new CavJMSendData();
	private final static String className = "CavJMBackendListener";
	public CavJMSendDataHandler dataHandler;
	private CavJMDataContainer dataContainer;
	public static byte debugLevel = 0;
	public static CavJMListenerLog cavJMListenerLog;
	/**
	 * Static, so shared by all listener instances in the JVM. Each new transaction name gets the
	 * map size at insertion as its index; for example, `login` gets 0 and then `search` gets 1.
	 */
	public static HashMap<String, Integer> transnameCounterMap = new HashMap<String, Integer>();
	/**
	 * Names whose per-transaction line has been sent at least once; it is also static and never
	 * cleared here.
	 */
	public static Set<String> isTransactionDataSent = new HashSet<>();
	public static String logFilePath = "";
	public static Mode mode = Mode.SIMPLE_MODE;
	public static CavJMListenerLog readBufLog;
	public static CavJMTracer cavJMTracer;

	public static String basePathToTR;

	static {
		try {
			String groupName = System.getProperty("groupName");
			
			// The `NS_WDIR` system property is used first, falling back to the environment
			// variable. With `workPath` `/home/w` and `trNum` `12`, logs go to
			// `/home/w/logs/TR12/ns_logs/`.
			String debugLevelStr = System.getProperty("debugLevel", "0").trim();
			String workPath = System.getProperty("NS_WDIR");
			String testRunNum = System.getProperty("trNum", "").trim();
			if (workPath == null) {
				workPath = System.getenv("NS_WDIR");
			}
			debugLevel = Byte.valueOf(debugLevelStr);
			cavJMListenerLog = new CavJMListenerLog("CavJMListenerDebug_" + groupName + ".log",
					"CavJMListenerError_" + groupName + ".log", "on", debugLevel);
			basePathToTR = workPath + "/logs/TR" + testRunNum;
			logFilePath = basePathToTR + "/ns_logs/";
			cavJMListenerLog.setLogFilePath(logFilePath);
			// The message log is created only at debug level 4; at other levels `readBufLog` stays
			// null.
			if ((String.valueOf(debugLevel)).equals("4")) {
				readBufLog = new CavJMListenerLog("CavJMLMsgComDebug_" + groupName + ".log",
						"CavJMLMsgComError_" + groupName + ".log", "on", debugLevel);
				readBufLog.setLogFilePath(logFilePath);
			}
		} catch (Exception e) {
			cavJMListenerLog.stackTraceLog(className, "static", "", "", "exception in init", e);
		}
	}

	/**
	 * Provide a test name for reporting.
	 * 
	 * @return the test name
	 */
	private static String getTestName() {
		// Lazily falls back to `Jmeter Test` when no name has been set.
		if (testName == null) {
			testName = "Jmeter Test";
		}
		return testName;
	}

	/**
	 * Provide a hostname for reporting.
	 * 
	 * @return the host name
	 */
	private static String getHostName() {
		// Falls back to `localhost` when the local host cannot be resolved.
		try {
			InetAddress address = InetAddress.getLocalHost();
			return address.getHostName();
		} catch (UnknownHostException e) {
			return "localhost";
		}
	}

	/**
	 * Provide the frequency in ms
	 * 
	 * @return the frequency in ms
	 */
	private static long getFreqInMilli() {
		// `Long.getLong` reads a system property, not an environment variable. A non-numeric value
		// also yields the default of 1000; for example, 200 becomes 1000 while 5000 is kept.
		long freq = Long.getLong("listenerSampleInterval", 1000);
		// Values outside 500..10000 ms fall back to the 1000 ms default

		if (freq < 500 || freq > 10000)
			freq = 1000;
		return freq;
	}

	/**
	 * `dataHandler` is created in `setupTest`, so this must only be called after setup. Samples
	 * are passed to it one by one in list order.
	 */
	public void handleSampleResults(List<SampleResult> list, BackendListenerContext context) {
		if (debugLevel > 0)
			cavJMListenerLog.debugLog(className, "handleSampleResults", "", "",
					"handleSampleResults method called. paramList size = " + list.size());
		Iterator<SampleResult> iterator = list.iterator();
		while (iterator.hasNext()) {

			SampleResult sampleResult = iterator.next();
			dataHandler.addJMeterSample(sampleResult);
		}
	}

	/**
	 * Each call starts a new daemon thread so the caller does not wait on the send. Successive
	 * sends therefore have no guaranteed order, and failures are only logged inside that thread.
	 */
	private void sendData(final ByteBuffer bbCopy) {
		try {
			Thread senderThread = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (debugLevel > 0)
							cavJMListenerLog.debugLog(className, "sendData ", "", "", "Method called.");
						lrDataSender.sendData(bbCopy);
					} catch (Exception e) {
						cavJMListenerLog.stackTraceLog(className, "sendData", "", "",
								"Exception in data sending thread -" + e.getMessage(), e);
					}
				}
			});
			senderThread.setDaemon(true);
			senderThread.start();
		} catch (Exception e) {
			cavJMListenerLog.stackTraceLog(className, "sendData", "", "",
					"Exception in starting data sender thread -" + e.getMessage(), e);
		}
	}

	@Override
	public void setupTest(BackendListenerContext context) throws Exception {
		cavJMListenerLog.debugLogAlways(className, "setupTest", "", "", "Method Called.");
		dataContainer = new CavJMDataContainer(getDataSender());
		dataHandler = new CavJMSendDataHandler(dataContainer);
		cavJMTracer = new CavJMTracer(dataHandler);

		dataSenderThread = new Thread(dataContainer);
		dataSenderThread.setDaemon(true);
		dataSenderThread.start();

		cavJMListenerLog.debugLogAlways(className, "setupTest", "", "",
				"data handler and container objects are created ..");
		super.setupTest(context);
	}

	/**
	 * Returns an empty `Arguments`, so the listener declares no parameters of its own.
	 */
	public Arguments getDefaultParameters() {
		if (debugLevel > 1)
			cavJMListenerLog.debugLog(className, "setupTest", "", "", "Method Called.");
		Arguments arguments = new Arguments();
		return arguments;
	}

	@Override
	public void teardownTest(BackendListenerContext context) throws Exception {
		cavJMListenerLog.debugLogAlways(className, "teardownTest", "", "", "Method Called.");
		keepSending = false;
		dataHandler.endSessionForAllVUSer(System.currentTimeMillis());

		dataContainer.setToStopThread(true);
		cavJMListenerLog.debugLogAlways(className, "teardownTest", "", "",
				"waiting for data container thread to finish ");
		dataSenderThread.join();
		dataContainer.stopMonitorDataContainer();
		cavJMListenerLog.debugLogAlways(className, "teardownTest", "", "",
				"data container thread task  finished, closing connection with NS");
		lrDataSender.close();
		cavJMListenerLog.debugLogAlways(className, "teardownTest", "", "", "connection closed with NS");

		super.teardownTest(context);
	}

	@Override
	public void run() {
		long freqTime;
		long currentTime;
		long diffTime;
		CavJMDataCollector previousCollector;
		CavJMDataCollector currentCollector;
		try {

			freqTime = getFreqInMilli();
			if (debugLevel > 0)
				cavJMListenerLog.debugLog(className, "run", "", "", " Strating the thread. freqTime - " + freqTime);
			currentTime = System.currentTimeMillis();
			previousCollector = new CavJMDataCollector();
			do {
				diffTime = freqTime - (System.currentTimeMillis() - currentTime);
				if (debugLevel > 0)
					cavJMListenerLog.debugLog(className, "run ", "", "", "diff time for sleep = " + diffTime);
				Thread.sleep((diffTime > 10) ? diffTime : freqTime);
				currentTime = System.currentTimeMillis();

				if (buffer.nothingToSend()) {
					if (debugLevel > 0)
						cavJMListenerLog.debugLog(className, "run ", "", "",
								"Nothing to send. Hence going to continue the loop.");
					lrDataSender.sendData(getBlankSample(previousCollector.timeStamp));
					continue;
				}
				currentCollector = buffer;
				// A fresh collector is installed before sending, so later data goes into the next
				// interval rather than into the one being sent.
				buffer = new CavJMDataCollector();
				if (debugLevel > 0)
					cavJMListenerLog.debugLog(className, "run ", "", "", "Going to send data to NS.");
				sendData(currentCollector, previousCollector);
				// The old previous collector is cleared, and the one just sent is kept so its
				// timestamp can stamp later blank samples.
				previousCollector.clear();
				previousCollector = currentCollector;
			} while (keepSending);
		} catch (InterruptedException ex) {
			cavJMListenerLog.stackTraceLog(className, "run", "", "", "Exception occurs in thread. ", ex);
		}
	}

	/**
	 * Builds one text block: five group lines, then one line per transaction name, then the end
	 * line. It is handed to the sender as a single string, and failures are only logged.
	 */
	private void sendData(CavJMDataCollector current, CavJMDataCollector previous) {
		try {
			long timeStamp = current.timeStamp;
			if (debugLevel > 0)
				cavJMListenerLog.debugLog(className, "sendData ", "", "",
						"Method called. timestamp = " + timeStamp);
			StringBuilder dataBuilder = new StringBuilder();

			// Average the user counts over the number of hits
			if (current.hitValue != 0) {
				// The zero check avoids dividing by zero. For example, a summed active count of 50
				// over 5 hits gives 10.
				current.getVuserSampleDataHandlerDto().setActiveUser(
						current.getVuserSampleDataHandlerDto().getActiveUser() / current.hitValue);
				current.getVuserSampleDataHandlerDto().setRunningUser(
						current.getVuserSampleDataHandlerDto().getRunningUser() / current.hitValue);
			}

			if (current.getTransDataHandlerDataDto().getTransFailure() != 0)
				current.getTransDataHandlerDataDto()
						.setFailureTransRespTime(current.getTransDataHandlerDataDto().getFailureTransRespTime());

			if (current.getTransDataHandlerDataDto().getTransSuccess() != 0)
				current.getTransDataHandlerDataDto()
						.setSuccessTransRespTime(current.getTransDataHandlerDataDto().getSuccessTransRespTime());

			if (current.getTransDataHandlerDataDto().getTransactionsCompleted() != 0)
				current.getTransDataHandlerDataDto()
						.setTransRespTime(current.getTransDataHandlerDataDto().getTransRespTime());

			// Each DTO's `toString` is used as a format pattern whose placeholder receives the
			// collector's timestamp.
			dataBuilder
					.append(String.format(current.getVuserSampleDataHandlerDto().toString(), timeStamp));

			dataBuilder
					.append(String.format(current.getHttpRequestDataHandlerDto().toString(), timeStamp));

			dataBuilder
					.append(String.format(current.getHttpRespCodeDataHandlerDto().toString(), timeStamp));

			dataBuilder.append(String.format(current.getTransDataHandlerDataDto().toString(), timeStamp));

			dataBuilder
					.append(String.format(current.getHttpFailuresDataHandlerDto().toString(), timeStamp));

			// Per-name lines are added only when the interval saw named transactions; each name is
			// registered in the shared index map before its line is written.
			if (current.getNameWiseTransData().size() > 0) {
				HashMap<String, TransStatsHandlerDataDto> nameWiseTransDataMap = current.getNameWiseTransData();
				String key;
				TransStatsHandlerDataDto transDataDto;
				Iterator<String> itr = nameWiseTransDataMap.keySet().iterator();
				while (itr.hasNext()) {
					key = itr.next();

					// Give each new transaction name the next index
					if (!transnameCounterMap.containsKey(key))
						transnameCounterMap.put(key, transnameCounterMap.size());

					transDataDto = nameWiseTransDataMap.get(key);
					if (transDataDto.getTransFailure() != 0)
						transDataDto.setTransFailureTimePerSec(transDataDto.getTransFailureTimePerSec());

					if (transDataDto.getTransSuccess() != 0)
						transDataDto.setTransSuccessFulTimePerSec(transDataDto.getTransSuccessFulTimePerSec());

					if (transDataDto.getTransCompletedPerSec() != 0)
						transDataDto.setTransactionTimePerSecond(transDataDto.getTransactionTimePerSecond());

					dataBuilder.append(String.format(transDataDto.toString(), timeStamp));

					isTransactionDataSent.add(key);
				}

			}
			// The end line closes the block so the receiver can tell where one interval's data
			// stops.
			dataBuilder.append("999|%d|End\n");
			lrDataSender.sendData(dataBuilder.toString());
		} catch (Exception e) {
			cavJMListenerLog.stackTraceLog(className, "sendData", "", "", "Exception occurs in Sending data. ",
					e);
		}
	}

	/**
	 * Sends one formatted line per entry whose value is above zero; zero and negative counts are
	 * skipped.
	 */
	private void handleSendingMap(Map<String, Integer> map, String format, long timeStamp) {
		if (debugLevel > 0)
			cavJMListenerLog.debugLog(className, "handleSendingMap ", "", "",
					"Method called. paramMap size " + map.size());
		Iterator<Map.Entry<String, Integer>> iterator = map.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Integer> entry = iterator.next();
			Integer value = entry.getValue();
			if (value.intValue() > 0) {
				lrDataSender.sendDataFormat(format, entry.getKey(), timeStamp, value);
			}
		}
	}

	/*
	 * Builds the sample that is sent when no results were collected in the
	 * interval, one line per graph group followed by the end marker.
	 * 
	 * @param timeStamp
	 * 
	 * @return
	 */
	private String getBlankSample(long timeStamp) {
		// If any format call throws, the exception is swallowed and whatever was built so far is
		// returned.
		if (debugLevel > 0)
			cavJMListenerLog.debugLog(className, "handleSendingMap ", "", "",
					"Method called. timeStamp - " + timeStamp);
		StringBuilder dummySampleBuild = new StringBuilder();
		try {

			dummySampleBuild
					.append(String.format(CavNsGraphStatsFormat.getVUserInforStats(), timeStamp));
			dummySampleBuild
					.append(String.format(CavNsGraphStatsFormat.getHttpRequestStats(), timeStamp));
			dummySampleBuild
					.append(String.format(CavNsGraphStatsFormat.getHttpRespCodeStats(), timeStamp));
			dummySampleBuild
					.append(String.format(CavNsGraphStatsFormat.getTransactionStats(), timeStamp));
			dummySampleBuild.append(String.format(CavNsGraphStatsFormat.getHttpFailures(), timeStamp));
			dummySampleBuild
					.append(String.format(CavNsGraphStatsFormat.getTransactionFailures(), timeStamp));
			dummySampleBuild
					.append(String.format(CavNsGraphStatsFormat.getTransactionNamWiseStats(), timeStamp));
			dummySampleBuild.append("999|%d|End\n");
		} catch (Exception ex) {

		}
		return dummySampleBuild.toString();
	}

	/**
	 * Returns the same sender that `setupTest` gives to the container and that `teardownTest`
	 * closes.
	 */
	public SendData getDataSender() {
		return lrDataSender;
	}
}
