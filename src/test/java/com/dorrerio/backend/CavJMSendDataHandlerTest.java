package com.dorrerio.backend;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import org.apache.jmeter.protocol.http.sampler.HTTPSampleResult;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class CavJMSendDataHandlerTest
{
  @BeforeAll
  static void listenerProperties()
  {
    JobSupport.nsLogs();
  }

  /** Keeps what the data container sends. */
  static class Capture implements SendData
  {
    final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    @Override public void sendData(String data) { }
    @Override public int sendData(ByteBuffer b)
    {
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
    CavJMBackendListener.cavJMTracer = new CavJMTracer(handler);

    HTTPSampleResult res = new HTTPSampleResult();
    res.setURL(new URL("http://127.0.0.1:8080/shop/cart"));
    res.setSampleLabel("Cart");
    res.setThreadName("Thread Group 2-3");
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
    container.sendDataToNS();

    ByteBuffer all = ByteBuffer.wrap(capture.bytes.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
    List<Short> opcodes = new ArrayList<>();
    List<Byte> newObjectTypes = new ArrayList<>();
    ByteBuffer http = null;
    while (all.hasRemaining())
    {
      int len = all.getInt();
      ByteBuffer frame = all.slice().limit(len).order(ByteOrder.LITTLE_ENDIAN);
      all.position(all.position() + len);
      short opcode = frame.getShort(0);
      opcodes.add(opcode);
      if (opcode == 5)
        newObjectTypes.add(frame.get(24));
      if (opcode == 0 && http == null)
        http = frame;
    }
    // transaction and page are announced before the page's transaction frame, the host before the HTTP frame
    assertEquals(List.of((short) 5, (short) 5, (short) 1, (short) 5, (short) 0), opcodes.subList(0, 5));
    assertEquals(List.of((byte) 2, (byte) 1, (byte) 3), newObjectTypes);

    assertEquals(0, http.getShort());
    assertEquals(1, http.get());                 // version
    assertEquals(10, http.get());                // page without resources
    assertEquals(1L, http.getLong());            // sample id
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
    assertEquals(100, http.getInt());            // latency - connect
    assertEquals(180, http.getInt());            // time - latency
    assertEquals(5, http.get());                 // 4xx
    http.position(http.position() + 3);
    assertEquals(0, http.getInt());              // net cache
    assertEquals(-1, http.getInt());             // edge
    assertEquals(-1, http.getInt());             // origin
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
    assertEquals(url.length(), http.getShort());
    assertEquals(4, http.getShort());
    assertEquals(0, http.getShort());            // host id
    byte[] text = new byte[url.length() + 1 + 4 + 1];
    http.get(text);
    assertEquals(url + "\0Cart\0", new String(text));
    assertEquals(0, http.remaining());
  }
}
