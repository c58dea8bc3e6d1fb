/*
 * Tests the backend listener in whole and in parts: a full JMeter run with the listener attached,
 * sending to a receiver thread on a local socket; loading the listener class without the
 * debugLevel and trNum properties; the collector after clear; a container whose first send fails;
 * and the close of the echo sender. Each test first calls JobSupport.nsLogs, and the first test
 * reads the listener's log files from the folder it returns.
 */
package com.dorrerio.backend;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.JmxExecutor.JMeterFromExistingJMX;
import com.dorrerio.receiver.StandInDataReceiver;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.jmeter.samplers.SampleResult;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class CavJMBackendListenerTest
{
  @TempDir
  Path dir;

  @Test
  @Timeout(60)
  void attachedListenerSendsTheRunsFramesToTheReceiver() throws Exception
  {
    // The folder where the listener's g1 debug and error logs are checked at the end.
    Path logs = JobSupport.nsLogs();
    AtomicInteger hits = new AtomicInteger();
    HttpServer http = JobSupport.startHttpServer(hits);
    int port = http.getAddress().getPort();
    ByteArrayOutputStream received = new ByteArrayOutputStream();
    // Port 0 gives a free port, bound to loopback only, with a backlog of 50.
    try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")))
    {
      Thread receiver = new Thread(new StandInDataReceiver(socket, new PrintStream(received, true)));
      // A daemon thread, so a receiver still blocked on the socket does not keep the JVM alive.
      receiver.setDaemon(true);
      receiver.start();
      // Set before the plan runs; the receiver is expected to get the listener's frames on this
      // port.
      System.setProperty("listenerPort", String.valueOf(socket.getLocalPort()));

      String cavPlan = JobSupport.attach(JobSupport.writePlan(dir, "plan.jmx", port), CavJMBackendListener.class.getName());
      JMeterFromExistingJMX.main(new String[] {"-h", JobSupport.jmeterHome(), "-t", cavPlan});
      // Waits for the receiver to report the connection closed, which comes after the last frame;
      // the 60-second timeout bounds this loop.
      while (!received.toString().contains(" closed"))
        Thread.sleep(50);
    }
    finally
    {
      http.stop(0);
    }

    List<String> lines = received.toString().lines().collect(Collectors.toList());
    assertTrue(lines.contains("conn 1 closed"), received::toString);
    // Each name is announced exactly once as a new object, even though two users visit each page.
    for (String obj : new String[] {"type=transaction id=0 name=Home", "type=page id=0 name=Home",
        "type=host id=0 name=127.0.0.1", "type=page id=1 name=About", "type=transaction id=2 name=Browse"})
      assertEquals(1, lines.stream().filter(l -> l.startsWith("conn 1 NEW_OBJECT") && l.endsWith(obj)).count(), obj);
    // Each path is fetched twice, once per user, with code 200 and status 0.
    for (String path : new String[] {"/index.html", "/about.html"})
      assertEquals(2, lines.stream().filter(l -> l.startsWith("conn 1 HTTP")
          && l.contains(" url=http://127.0.0.1:" + port + path + " code=200 status=0 ")).count(), path);
    // Six transaction frames are expected for the whole run.
    assertEquals(6, lines.stream().filter(l -> l.startsWith("conn 1 TX")).count());
    assertEquals(2, lines.stream().filter(l -> l.startsWith("conn 1 SESSION_END")).count());
    // The line before the last one, which reports the close, must be a SESSION_END.
    assertTrue(lines.get(lines.size() - 2).startsWith("conn 1 SESSION_END"), received::toString);
    assertTrue(Files.size(logs.resolve("CavJMListenerDebug_g1.log")) > 0);
    assertTrue(Files.exists(logs.resolve("CavJMListenerError_g1.log")));
  }

  @Test
  void listenerClassLoadsWithoutDebugLevelAndTrNum() throws Exception
  {
    JobSupport.nsLogs();
    List<URL> urls = new ArrayList<>(List.of(Path.of("target/classes").toUri().toURL()));
    try (DirectoryStream<Path> jars = Files.newDirectoryStream(Path.of("target/lib"), "*.jar"))
    {
      for (Path jar : jars)
        urls.add(jar.toUri().toURL());
    }
    // clearProperty returns the old values, which are put back in finally for the other tests.
    String debugLevel = System.clearProperty("debugLevel");
    String trNum = System.clearProperty("trNum");
    // a loader of its own, so the class initializes again, now without the two properties
    try (URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getPlatformClassLoader()))
    {
      // Passing true to forName runs the static initializer, after which cavJMListenerLog must not
      // be null.
      Class<?> listener = Class.forName(CavJMBackendListener.class.getName(), true, loader);
      assertNotNull(listener.getField("cavJMListenerLog").get(null));
    }
    finally
    {
      System.setProperty("debugLevel", debugLevel);
      System.setProperty("trNum", trNum);
    }
  }

  @Test
  void collectorCountsTransactionsAfterAnIntervalIsCleared()
  {
    JobSupport.nsLogs();
    // With thread "Thread Group 1-1" and label "Home" the counter key is "Thread Group:Home": the
    // group name without the thread number, a colon, then the label.
    SampleResult sample = new SampleResult();
    sample.setThreadName("Thread Group 1-1");
    sample.setSampleLabel("Home");
    sample.setResponseCode("200");
    sample.setSuccessful(true);
    CavJMDataCollector collector = new CavJMDataCollector();
    collector.addSample(sample);
    // A count of 1 after clear shows the cleared sample is not carried over and the next one is
    // still counted.
    collector.clear();
    collector.addSample(sample);
    assertEquals(Integer.valueOf(1), collector.transactionSuccessValue.get("Thread Group:Home"));
  }

  @Test
  void containerSendsEveryRecordItTook() throws Exception
  {
    JobSupport.nsLogs();
    ByteArrayOutputStream sent = new ByteArrayOutputStream();
    AtomicInteger sends = new AtomicInteger();
    // writes what it is given, but the first write fails
    SendData sender = new CavJMSendDataEchoToFile(dir.resolve("echo.log").toFile())
    {
      @Override
      public int sendData(ByteBuffer b)
      {
        // Only the first call throws; every later call copies the remaining bytes into sent.
        if (sends.getAndIncrement() == 0)
          throw new IllegalStateException("write failed");
        byte[] a = new byte[b.remaining()];
        b.get(a);
        sent.write(a, 0, a.length);
        return 0;
      }
    };
    CavJMDataContainer container = new CavJMDataContainer(sender);
    // Both set to the largest long, so neither idle nor heart-beat timing sends anything and only
    // the explicit sendDataToNS does.
    container.idleTime = Long.MAX_VALUE;
    container.heartBeatTimeInterval = Long.MAX_VALUE;
    // nine records of 60000 bytes fill the two first buffers, so the ninth is added after more are allocated
    ByteArrayOutputStream taken = new ByteArrayOutputStream();
    // One buffer of 64000 bytes is reused; each record fills its first 60000 bytes.
    ByteBuffer record = ByteBuffer.allocate(64000);
    for (int i = 1; i <= 9; i++)
    {
      byte[] a = new byte[60000];
      Arrays.fill(a, (byte) i);
      record.clear();
      record.put(a);
      // The container gets a read-only view and the length 60000 from position, and must return 0
      // for each of the nine records.
      assertEquals(0, container.dumpData(record.asReadOnlyBuffer(), record.position()));
      taken.write(a);
    }
    // The first write fails here, yet the assertion below requires all nine records to arrive in
    // order.
    container.sendDataToNS();
    container.stopMonitorDataContainer();
    assertArrayEquals(taken.toByteArray(), sent.toByteArray());
  }

  @Test
  void echoToFileCloseLeavesStandardOutputOpen()
  {
    String out = JobSupport.captureOut(() -> {
      // The folder does not exist, so the echo is expected to write to standard output, as the ":
      // first" check shows.
      CavJMSendDataEchoToFile echo = new CavJMSendDataEchoToFile(dir.resolve("no/such/folder/dump.log").toFile());
      echo.sendData("first");
      echo.close();
      System.out.println("after close");
    });
    // close must leave System.out open, so the println after it still ends the output.
    assertTrue(out.contains(": first\n") && out.endsWith("after close\n"), out);
  }
}
