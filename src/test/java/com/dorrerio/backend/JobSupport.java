package com.dorrerio.backend;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared set-up of the job tests: the listener's system properties (read once, when
 * CavJMBackendListener loads), a small HTTP server on 127.0.0.1 and the test plan written for it.
 */
public class JobSupport
{
  public static final String TR_NUM = "4711";
  public static final Path NS_WDIR;

  /**
   * This runs on first use of JobSupport. It has to run before CavJMBackendListener loads, because
   * the listener reads these properties only once. That is why a test touches JobSupport (for
   * example nsLogs) before any run.
   */
  static
  {
    try
    {
      NS_WDIR = Files.createTempDirectory("nswdir");
    }
    catch (Exception e)
    {
      // A static initializer cannot throw a checked exception. Wrapping it makes the failure
      // surface as an ExceptionInInitializerError on first use.
      throw new IllegalStateException(e);
    }
    System.setProperty("NS_WDIR", NS_WDIR.toString());
    System.setProperty("trNum", TR_NUM);
    System.setProperty("debugLevel", "1");
    System.setProperty("groupName", "g1");
    System.setProperty("cavTracing", "0-0-1-0-0-0-0-0");
  }

  public static Path nsLogs()
  {
    // For example, NS_WDIR/logs/TR4711/ns_logs. The controller creates this folder, and the
    // listener writes testCase.txt into it.
    return NS_WDIR.resolve("logs/TR" + TR_NUM + "/ns_logs");
  }

  public static String jmeterHome()
  {
    // Without -Djmeter.home this is target/jmeter, resolved against the working directory.
    return System.getProperty("jmeter.home", "target/jmeter");
  }

  /** Serves 200 "ok" on every path and counts the requests. */
  public static HttpServer startHttpServer(AtomicInteger hits) throws Exception
  {
    // Port 0 lets the system pick a free port; the plan reads it back through
    // getAddress().getPort(). Backlog 0 means the system default.
    HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      hits.incrementAndGet();
      byte[] body = "ok".getBytes(StandardCharsets.UTF_8);
      // The length is given up front, so the 2-byte "ok" goes out as a fixed-length body, not
      // chunked.
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    server.start();
    return server;
  }

  /** Writes plan.jmx (two users, a transaction of two HTTP samplers) for the given port. */
  public static Path writePlan(Path dir, String name, int port) throws Exception
  {
    // /plan.jmx must be on the test class path; without it getResourceAsStream returns null and
    // this line throws.
    String plan = new String(JobSupport.class.getResourceAsStream("/plan.jmx").readAllBytes(), StandardCharsets.UTF_8);
    Path file = dir.resolve(name);
    // Every @PORT@ in the template is replaced, not only the first.
    Files.writeString(file, plan.replace("@PORT@", String.valueOf(port)));
    return file;
  }

  /** Runs the action with System.out captured and returns what it printed. */
  public static String captureOut(Runnable action)
  {
    PrintStream old = System.out;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // Autoflush, so println output reaches the buffer before it is read.
    System.setOut(new PrintStream(bytes, true));
    try
    {
      action.run();
    }
    finally
    {
      System.setOut(old);
    }
    // Decoded with the platform default charset, the same one the capturing PrintStream encoded
    // with.
    return bytes.toString();
  }

  /** AttachListenerToJmx.main as its command line starts it; returns the path it printed. */
  public static String attach(Path plan, String listenerClass)
  {
    System.setProperty("jmeterFilePath", plan.toString());
    System.setProperty("jmeterListenerClass", listenerClass);
    System.setProperty("jmeterHomeDir", jmeterHome());
    // attach returns everything main printed. The job test passes it straight to -t as the plan
    // path.
    return captureOut(() -> com.dorrerio.JmxExecutor.AttachListenerToJmx.main(new String[0]));
  }
}
