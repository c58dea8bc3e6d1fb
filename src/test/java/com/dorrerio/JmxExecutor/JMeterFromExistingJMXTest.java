/*
 * Runs a generated plan in this process through JMeterFromExistingJMX.main against a local HTTP
 * server and counts the requests it gets. It also checks the single line main prints when -h is
 * missing, when the JMeter home does not exist or when the plan file is missing.
 */
package com.dorrerio.JmxExecutor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.dorrerio.backend.JobSupport;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class JMeterFromExistingJMXTest
{
  @TempDir
  Path dir;

  /**
   * The 60-second timeout fails the test instead of leaving it hanging if the run never ends.
   */
  @Test
  @Timeout(60)
  void runsThePlanInProcess() throws Exception
  {
    AtomicInteger hits = new AtomicInteger();
    // The server counts every request it receives in hits, which is read once the run is over.
    HttpServer http = JobSupport.startHttpServer(hits);
    try
    {
      // The plan targets the port the server actually got.
      Path plan = JobSupport.writePlan(dir, "plan.jmx", http.getAddress().getPort());
      JMeterFromExistingJMX.main(new String[] {"-h", JobSupport.jmeterHome(), "-t", plan.toString()});
    }
    finally
    {
      // Stopped with no delay in finally, so the port is freed even when main throws.
      http.stop(0);
    }
    // two users, two HTTP samplers each
    assertEquals(4, hits.get());
  }

  @Test
  void missingOrWrongOptionsPrintTheirMessages() throws Exception
  {
    // Port 1 is only a placeholder target; every run below is expected to stop at the option
    // checks.
    Path plan = JobSupport.writePlan(dir, "plan.jmx", 1);
    String home = JobSupport.jmeterHome();
    // Without -h only this line is expected, trimmed of its line end.
    assertEquals("Mandatory option is missing",
        JobSupport.captureOut(() -> JMeterFromExistingJMX.main(new String[] {"-t", plan.toString()})).trim());
    assertEquals("Invalid Jmeter Home provided - " + dir.resolve("nohome"),
        JobSupport.captureOut(() -> JMeterFromExistingJMX.main(
            new String[] {"-h", dir.resolve("nohome").toString(), "-t", plan.toString()})).trim());
    assertEquals("Invalid JMX file provided - " + dir.resolve("none.jmx"),
        JobSupport.captureOut(() -> JMeterFromExistingJMX.main(
            new String[] {"-h", home, "-t", dir.resolve("none.jmx").toString()})).trim());
  }
}
