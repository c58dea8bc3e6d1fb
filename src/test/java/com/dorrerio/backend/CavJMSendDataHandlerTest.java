/*
 * Decodes the little-endian frames that the send handler and data container make from JMeter
 * samples, and checks the field layout of an HTTP frame, string lengths in bytes, user and session
 * numbering, and the mark each page's main URL gets. Capture keeps the bytes sent as buffers. Run
 * wires a Capture, container, handler and tracer, and puts the tracer into the listener's static
 * cavJMTracer before a sample is added. Each frame on the wire is a 4-byte length followed by the
 * frame, whose first two bytes are the opcode.
 */
package com.dorrerio.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.apache.jmeter.protocol.http.sampler.HTTPSampleResult;
import org.apache.jmeter.samplers.SampleResult;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CavJMSendDataHandlerTest
{
  @BeforeAll
  static void listenerProperties()
  {
    // Runs once for the class, before the first sample is built.
    JobSupport.nsLogs();
  }

  /** Keeps what the data container sends. */
  static class Capture implements SendData
  {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    /**
     * String sends are ignored; only frames sent as buffers are recorded.
     */
    @Override public void sendData(String data) { }
    @Override public int sendData(ByteBuffer b)
    {
      // Copies the bytes from position to limit, which also moves the buffer's position to its
      // end.
      byte[] a = new byte[b.remaining()];
      b.get(a);
      bytes.write(a, 0, a.length);
      return 0;
    }
    @Override public void sendDataFormat(String s, Object... data) { }
    @Override public void close() { }
    @Override public void finalize() { }
  }

  @Test
  void httpSampleFrameHasTheReadersLayout() throws Exception
  {
    Capture capture = new Capture();
    CavJMDataContainer container = new CavJMDataContainer(capture);
    CavJMSendDataHandler handler = new CavJMSendDataHandler(container);
    // Static, so each test's new tracer replaces the previous one.
    CavJMBackendListener.cavJMTracer = new CavJMTracer(handler);

    HTTPSampleResult res = new HTTPSampleResult();
    res.setURL(new URL("http://127.0.0.1:8080/shop/cart"));
    res.setSampleLabel("Cart");
    res.setThreadName("Thread Group 2-3");
    // Start 1,000,000 ms and elapsed 300 ms, so the end read further down is start plus 300.
    res.setStampAndTime(1_000_000L, 300);
    res.setLatency(120);
    res.setConnectTime(20);
    res.setResponseCode("404");
    res.setSuccessful(false);
    res.setRequestHeaders("Host: x\n");
    res.setSentBytes(50);
    res.setHeadersSize(30);
    res.setBodySize(70L);
    res.setBytes(100L);
    handler.addJMeterSample(res);
    // The handler only queues frames in the container; this call passes them to the Capture.
    container.sendDataToNS();

    ByteBuffer all = ByteBuffer.wrap(capture.bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    List<Short> opcodes = new ArrayList<>();
    List<Byte> newObjectTypes = new ArrayList<>();
    ByteBuffer http = null;
    while (all.hasRemaining())
    {
      int len = all.getInt();
      // slice has big-endian order, so little-endian is set again; the outer position then skips
      // past the frame.
      ByteBuffer frame = all.slice().limit(len).order(ByteOrder.LITTLE_ENDIAN);
      all.position(all.position() + len);
      short opcode = frame.getShort(0);
      opcodes.add(opcode);
      // Opcode 5 announces a new object; byte 24 of the frame holds its type.
      if (opcode == 5)
        newObjectTypes.add(frame.get(24));
      // Keeps the first HTTP frame, which has opcode 0.
      if (opcode == 0 && http == null)
        http = frame;
    }
    // transaction and page are announced before the page's transaction frame, the host before the HTTP frame
    assertEquals(List.of((short) 5, (short) 5, (short) 1, (short) 5, (short) 0), opcodes.subList(0, 5));
    // Types 2, 1 and 3 follow the announcement order above: transaction, page, host.
    assertEquals(List.of((byte) 2, (byte) 1, (byte) 3), newObjectTypes);

    // Relative reads start again at the opcode, walking the frame field by field.
    assertEquals(0, http.getShort());
    assertEquals(1, http.get());                 // version
    assertEquals(10, http.get());                // page without resources
    assertEquals(1L, http.getLong());            // sample id
    // "Thread Group 2-3" gives group index 1 in the high byte and user 3: 16777216 + 3 = 16777219.
    assertEquals((1 << 24) + 3, http.getInt());  // thread group 2 -> 1, user 3
    assertEquals(0, http.getInt());
    http.getLong();                              // time stamp
    assertEquals(res.getStartTime(), http.getLong());
    assertEquals(res.getStartTime() + 300, http.getLong());
    assertEquals(0, http.getInt());              // page id
    assertEquals(0, http.getInt());              // transaction id
    assertEquals(0, http.getInt());              // session instance
    http.getInt();                               // running users
    assertEquals(300, http.getInt());            // response time
    assertEquals(-1, http.getInt());             // dns
    assertEquals(20, http.getInt());             // connect
    assertEquals(-1, http.getInt());             // ssl
    // Latency 120 less connect 20 gives 100; below, elapsed 300 less latency 120 gives 180.
    assertEquals(100, http.getInt());            // latency - connect
    assertEquals(180, http.getInt());            // time - latency
    assertEquals(5, http.get());                 // 4xx
    // Three bytes after the status class are skipped.
    http.position(http.position() + 3);
    assertEquals(0, http.getInt());              // net cache
    assertEquals(-1, http.getInt());             // edge
    assertEquals(-1, http.getInt());             // origin
    // "Host: x\n" is 8 bytes.
    assertEquals(8, http.getInt());              // request headers
    assertEquals(42, http.getInt());             // request body
    assertEquals(50, http.getInt());             // sent
    assertEquals(30, http.getInt());             // response headers
    assertEquals(70, http.getInt());             // response body
    assertEquals(100, http.getInt());            // received
    http.getInt();                               // error count
    assertEquals(404, http.getInt());
    assertEquals(0, http.getShort());            // page instance
    assertEquals(1, http.getShort());            // transaction instance
    String url = "http://127.0.0.1:8080/shop/cart";
    // The URL's byte length is 31, followed by the label's, 4 for "Cart".
    assertEquals(url.length(), http.getShort());
    assertEquals(4, http.getShort());
    assertEquals(0, http.getShort());            // host id
    // Each string is followed by a 0 byte, so the text area is 31 + 1 + 4 + 1 bytes.
    byte[] text = new byte[url.length() + 1 + 4 + 1];
    http.get(text);
    assertEquals(url + "\0Cart\0", new String(text));
    // Nothing may follow the label's terminating 0.
    assertEquals(0, http.remaining());
  }

  /** A handler and tracer whose data container sends to a Capture. */
  static class Run
  {
    final Capture capture = new Capture();
    final CavJMDataContainer container = new CavJMDataContainer(capture);
    final CavJMSendDataHandler handler = new CavJMSendDataHandler(container);
    /**
     * Fields initialize in order, so the tracer gets the handler made just above; the chained
     * assignment also installs it in the listener's static field.
     */
    final CavJMTracer tracer = CavJMBackendListener.cavJMTracer = new CavJMTracer(handler);

    /** Sends what is pending; returns the frames without their length fields. */
    List<ByteBuffer> frames()
    {
      // Each call parses all bytes captured so far, including frames already returned by an
      // earlier call.
      container.sendDataToNS();
      ByteBuffer all = ByteBuffer.wrap(capture.bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
      List<ByteBuffer> frames = new ArrayList<>();
      while (all.hasRemaining())
      {
        int len = all.getInt();
        frames.add(all.slice().limit(len).order(ByteOrder.LITTLE_ENDIAN));
        all.position(all.position() + len);
      }
      return frames;
    }
  }

  /**
   * A successful page with code 200 and an elapsed time of 100 ms; threadName may be null, as for
   * subresults.
   */
  static HTTPSampleResult page(String url, String label, String threadName, long start) throws Exception
  {
    HTTPSampleResult res = new HTTPSampleResult();
    res.setURL(new URL(url));
    res.setSampleLabel(label);
    res.setThreadName(threadName);
    res.setStampAndTime(start, 100);
    res.setResponseCode("200");
    res.setSuccessful(true);
    return res;
  }

  static List<ByteBuffer> ofOpcode(List<ByteBuffer> frames, int opcode)
  {
    // getShort(0) is an absolute read, so the frames' positions stay at 0 for texts.
    return frames.stream().filter(f -> f.getShort(0) == opcode).toList();
  }

  /** A frame's strings, read as the receiver reads them (length, bytes, 0); nothing may follow the last one. */
  static List<String> texts(ByteBuffer f)
  {
    List<Short> lens = new ArrayList<>();
    switch (f.getShort(0))
    {
      // Each opcode keeps its string lengths at fixed offsets: an HTTP frame has the URL and label
      // lengths at 136 and 138, and its strings start at 142.
      case 0: lens.add(f.getShort(136)); lens.add(f.getShort(138)); f.position(142); break;
      // Opcode 1 has one length at 92 and, at 94, a count of two-byte entries that are skipped
      // before the string.
      case 1: lens.add(f.getShort(92)); f.position(96 + 2 * f.getShort(94)); break;
      // Opcode 2 has eight lengths from 64 to 78, and its strings start at 80.
      case 2: for (int i = 0; i < 8; i++) lens.add(f.getShort(64 + 2 * i)); f.position(80); break;
      // Every other opcode, including the new-object frame, has one length at 26 and its string at
      // 28.
      default: lens.add(f.getShort(26)); f.position(28); break;
    }
    List<String> texts = new ArrayList<>();
    for (short len : lens)
    {
      // Lengths count bytes, so "Über" takes more bytes than chars in UTF-8; the check holds only
      // if the frame's length matches those bytes.
      byte[] b = new byte[len];
      f.get(b);
      texts.add(new String(b));
      // Each string must end with a single 0 byte.
      assertEquals(0, f.get());
    }
    assertEquals(0, f.remaining());
    return texts;
  }

  @Test
  void nonAsciiNamesAreSentWithTheirByteLengths() throws Exception
  {
    Run run = new Run();
    run.tracer.completeSessionPCT = 10000; // every session traced: the page dump is sent too
    run.handler.addJMeterSample(page("http://127.0.0.1:8080/über", "Über uns", "Thread Group 1-1", 1_000_000L));
    List<ByteBuffer> frames = run.frames();

    // The transaction, the page and the host are announced, in that order, each with its own name.
    assertEquals(List.of("Über uns", "Über uns", "127.0.0.1"), ofOpcode(frames, 5).stream().map(f -> texts(f).get(0)).toList());
    assertEquals(List.of("Über uns"), texts(ofOpcode(frames, 1).get(0)));
    assertEquals(List.of("http://127.0.0.1:8080/über", "Über uns"), texts(ofOpcode(frames, 0).get(0)));
    // Only the first of the eight strings of opcode 2 is checked.
    assertEquals("Über uns", texts(ofOpcode(frames, 2).get(0)).get(0));
  }

  @Test
  void everyUserAndSessionIsKeptApart() throws Exception
  {
    Run run = new Run();
    String url = "http://127.0.0.1:8080/shop/cart";
    run.handler.addJMeterSample(page(url, "Cart", "Thread Group 1-1", 1_000_000L));
    // two idle minutes end user 1's session; user 2 is then seen first, and user 700 beyond the next increment
    run.handler.addJMeterSample(page(url, "Cart", "Thread Group 1-1", 1_120_000L));
    run.handler.addJMeterSample(page(url, "Cart", "Thread Group 1-2", 1_120_000L));
    run.handler.addJMeterSample(page(url, "Cart", "Thread Group 1-700", 1_120_000L));
    List<ByteBuffer> http = ofOpcode(run.frames(), 0);

    // Offset 12 holds the user number, taken from the thread name's suffix: 1, 1, 2 and 700.
    assertEquals(List.of(1, 1, 2, 700), http.stream().map(f -> f.getInt(12)).toList());
    // Offset 52 holds the session instance: user 1's second session gets 1, and the later users 2
    // and 3.
    assertEquals(List.of(0, 1, 2, 3), http.stream().map(f -> f.getInt(52)).toList());
  }

  @Test
  void eachPageOfATransactionMarksItsOwnMainUrl() throws Exception
  {
    Run run = new Run();
    String base = "http://127.0.0.1:8080/";
    // Subresults carry no thread name; only the outer transaction sample has one.
    HTTPSampleResult home = page(base + "home", "Home", null, 1_000_000L);
    home.addRawSubResult(page(base + "home", "Home-0", null, 1_000_000L));
    home.addRawSubResult(page(base + "home.png", "Home-1", null, 1_000_000L));
    HTTPSampleResult about = page(base + "about", "About", null, 1_000_200L);
    about.addRawSubResult(page(base + "about", "About-0", null, 1_000_200L));
    // a resource that could not be fetched has a non-numeric code: only its own packet is dropped
    HTTPSampleResult failed = page(base + "gone.png", "About-1", null, 1_000_200L);
    failed.setResponseCode("Non HTTP response code: java.net.ConnectException");
    failed.setSuccessful(false);
    about.addRawSubResult(failed);
    about.addRawSubResult(page(base + "about.png", "About-2", null, 1_000_200L));
    // A plain SampleResult with the transaction controller's response message stands as the parent
    // of both pages.
    SampleResult browse = new SampleResult();
    browse.setSampleLabel("Browse");
    browse.setThreadName("Thread Group 1-1");
    browse.setResponseMessage("Number of samples in transaction : 2, number of failing samples : 0");
    browse.setStampAndTime(1_000_000L, 300);
    browse.setSuccessful(true);
    browse.addRawSubResult(home);
    browse.addRawSubResult(about);
    run.handler.addJMeterSample(browse);

    // The byte at offset 3 is paired with each URL's path after the base.
    List<String> http = ofOpcode(run.frames(), 0).stream().map(f -> f.get(3) + " " + texts(f).get(0).substring(base.length())).toList();
    // Each page's main URL is marked 8 and repeated marked 2, a fetched resource 16; the failed
    // gone.png has no frame while about.png still has one.
    assertEquals(List.of("8 home", "16 home.png", "2 home", "8 about", "16 about.png", "2 about"), http);
  }
}
