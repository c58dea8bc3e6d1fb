/*
 * Runs a JMeter plan end to end with DummyBackendListener attached, then checks the testCase.txt
 * it leaves in the test run's ns_logs folder. JobSupport sets the listener's properties, starts
 * the local HTTP server the samplers call and writes the plan; attach prints the rewritten plan's
 * path, which JMeterFromExistingJMX.main then runs.
 */
package com.dorrerio.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.JmxExecutor.JMeterFromExistingJMX;
import com.sun.net.httpserver.HttpServer;

import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class DummyBackendListenerTest
{
  @TempDir
  Path dir;

  @Test
  @Timeout(60)
  void attachedDummyListenerWritesEachSampleToTestCaseTxt() throws Exception
  {
    // the test-run folder is made by the controller before the run
    Files.createDirectories(JobSupport.nsLogs());
    AtomicInteger hits = new AtomicInteger();
    HttpServer http = JobSupport.startHttpServer(hits);
    // Kept so that System.out is put back after the run, however the run ends.
    PrintStream out = System.out;
    try
    {
      String cavPlan = JobSupport.attach(JobSupport.writePlan(dir, "plan.jmx", http.getAddress().getPort()),
          DummyBackendListener.class.getName());
      JMeterFromExistingJMX.main(new String[] {"-h", JobSupport.jmeterHome(), "-t", cavPlan});
    }
    finally
    {
      System.setOut(out);
      http.stop(0);
    }

    String text = Files.readString(JobSupport.nsLogs().resolve("testCase.txt"));
    for (String label : new String[] {"Home", "About", "Browse"})
      assertEquals(2, text.lines().filter(l -> l.endsWith(" : sample Name  " + label)).count(), text);
    // Both threads of the group must have logged, each on a line of its own.
    assertTrue(text.contains(" : ThreadName = Thread Group 1-1\n") && text.contains(" : ThreadName = Thread Group 1-2\n"), text);
  }
}
