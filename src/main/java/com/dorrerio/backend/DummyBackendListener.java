/*
 * A JMeter backend listener client that, at test setup, redirects the JVM's standard output to
 * testCase.txt in the run's log folder, then prints selected fields of each sample in every batch.
 * The folder is fixed in the constructor from the work directory and run number. Each printed line
 * is prefixed with a short local timestamp.
 */
package com.dorrerio.backend;

import java.io.File;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import org.apache.jmeter.samplers.SampleResult;
import org.apache.jmeter.visualizers.backend.AbstractBackendListenerClient;
import org.apache.jmeter.visualizers.backend.BackendListenerContext;

public class DummyBackendListener extends AbstractBackendListenerClient
  {
    /**
     * Held while a batch is printed, so concurrent handleSampleResults calls do not interleave
     * their lines.
     */
    private Object LOCKER = new Object();
    private long prevSampleStart;
    private String logFilePath;
    
    /**
     * The work directory comes from the NS_WDIR system property, then the environment variable of
     * that name. trNum must be set as a system property, or trim() throws NullPointerException.
     */
    public DummyBackendListener()
    {
      //set log path
      String workPath = System.getProperty("NS_WDIR");
      if(workPath == null)
        workPath = System.getenv("NS_WDIR");
      String testRunNum = System.getProperty("trNum").trim();
      logFilePath = workPath + "/logs/TR" + testRunNum +"/ns_logs/";
    }
    
    @Override
    public void setupTest(BackendListenerContext context)throws Exception 
    {
      // PrintStream(File) truncates the file, and System.setOut changes output for the whole JVM.
      // A failure is only printed, and setup continues with the old output.
      try 
      {
        File f = new File(logFilePath + "/testCase.txt");  
       
        if(!f.exists())
          f.createNewFile();
      
        PrintStream ps = new PrintStream(f);
        System.setOut(ps);
      } catch (Exception e) 
      {
        e.printStackTrace();
      }
      super.setupTest(context);
    }
    
    @Override
    public void handleSampleResults(List<SampleResult> sampleResults, BackendListenerContext ctx)
    {
      debugLog("current Thread id = " +  Thread.currentThread().getId());
      debugLog ("waiting for lock ...");
      
      synchronized(LOCKER)
      {
        Iterator<SampleResult> iterator = sampleResults.iterator();
   
        while (iterator.hasNext()) 
        {
          SampleResult sampleResult = iterator.next();
          SampleResult[] subResults = sampleResult.getSubResults();
          debugLog ("ThreadName = " + sampleResult.getThreadName());
          debugLog ("sample Name  " + sampleResult.getSampleLabel()) ;
          debugLog ("sample type  " + sampleResult.getDataType());

          debugLog("isIgnore = " +sampleResult.isIgnore() + ", isStopThread = " +sampleResult.isStopThread() + ", isStopTest = " +sampleResult.isStopTest() + ", isStopTestNow = " +sampleResult.isStopTestNow() + ", getTestLogicalAction = " +sampleResult.getTestLogicalAction() + ",  getDataEncodingNoDefault " +sampleResult.getDataEncodingNoDefault() + ", getDataEncodingWithDefault = " +sampleResult.getDataEncodingWithDefault());
        }
      }
    }
    
    void debugLog(String data)
    {
      System.out.println(getDateTime() + " : " + data); 
    }

    /**
     * MONTH is zero-based, hence the + 1, which adds numerically because both operands are ints
     * before the first string. HOUR is the 12-hour field and nothing is zero-padded, so 14:05:09
     * on 3 March gives "3/3 2:5:9".
     */
    private String getDateTime() 
    {
      Calendar cal = Calendar.getInstance();
      String dateTime =   cal.get(Calendar.MONTH) + 1 + "/" + 
                          cal.get(Calendar.DATE) + " " +
                          cal.get(Calendar.HOUR) +
                          ":" + cal.get(Calendar.MINUTE) +
                          ":" + cal.get(Calendar.SECOND);
      
      return dateTime;
    }
  }
