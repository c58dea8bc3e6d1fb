package com.dorrerio.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.JmxExecutor.JMeterFromExistingJMX;
import com.dorrerio.receiver.StandInDataReceiver;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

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
    Path logs = JobSupport.nsLogs();
    AtomicInteger hits = new AtomicInteger();
    HttpServer http = JobSupport.startHttpServer(hits);
    int port = http.getAddress().getPort();
    ByteArrayOutputStream received = new ByteArrayOutputStream();
    try (ServerSocket socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1")))
    {
      Thread receiver = new Thread(new StandInDataReceiver(socket, new PrintStream(received, true)));
      receiver.setDaemon(true);
      receiver.start();
      System.setProperty("listenerPort", String.valueOf(socket.getLocalPort()));

      String cavPlan = JobSupport.attach(JobSupport.writePlan(dir, "plan.jmx", port), CavJMBackendListener.class.getName());
      JMeterFromExistingJMX.main(new String[] {"-h", JobSupport.jmeterHome(), "-t", cavPlan});
      while (!received.toString().contains(" closed"))
        Thread.sleep(50);
    }
    finally
    {
      http.stop(0);
    }

    List<String> lines = received.toString().lines().collect(Collectors.toList());
    assertTrue(lines.contains("conn 1 closed"), received::toString);
    for (String obj : new String[] {"type=transaction id=0 name=Home", "type=page id=0 name=Home",
        "type=host id=0 name=127.0.0.1", "type=page id=1 name=About", "type=transaction id=2 name=Browse"})
      assertEquals(1, lines.stream().filter(l -> l.startsWith("conn 1 NEW_OBJECT") && l.endsWith(obj)).count(), obj);
    for (String path : new String[] {"/index.html", "/about.html"})
      assertEquals(2, lines.stream().filter(l -> l.startsWith("conn 1 HTTP")
          && l.contains(" url=http://127.0.0.1:" + port + path + " code=200 status=0 ")).count(), path);
    assertEquals(6, lines.stream().filter(l -> l.startsWith("conn 1 TX")).count());
    assertEquals(2, lines.stream().filter(l -> l.startsWith("conn 1 SESSION_END")).count());
    assertTrue(lines.get(lines.size() - 2).startsWith("conn 1 SESSION_END"), received::toString);
    assertTrue(Files.size(logs.resolve("CavJMListenerDebug_g1.log")) > 0);
    assertTrue(Files.exists(logs.resolve("CavJMListenerError_g1.log")));
  }
}
