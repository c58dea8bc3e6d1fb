/*
 * Serves a WSDL from an HttpServer on a free loopback port and runs WsdlConverterMain.main
 * in-process, with NS_WDIR pointed at a temp workspace. The handler answers every path with the
 * same file and records each request's URI and Proxy-Authorization header, so the proxy test can
 * check what reached it. run captures stdout, where main prints its result.
 */
package com.dorrerio.wsdl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** WsdlConverterMain on a document/literal WSDL with two operations, served from 127.0.0.1. */
class WsdlConverterMainTest
{
  @TempDir
  Path wdir;
  private HttpServer server;
  private final List<String> requests = new ArrayList<String>();

  @BeforeEach
  void serveWsdl() throws Exception
  {
    byte[] wsdl = Files.readAllBytes(Paths.get("src/test/resources/wsdl/quote.wsdl"));
    // Port 0 lets the system choose a free port, which the tests read back through getAddress.
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", exchange -> {
      // A request sent through a proxy carries the absolute URL, so the recorded URI shows whether
      // the proxy path was used.
      requests.add(exchange.getRequestURI() + " " + exchange.getRequestHeaders().getFirst("Proxy-Authorization"));
      exchange.sendResponseHeaders(200, wsdl.length);
      exchange.getResponseBody().write(wsdl);
      exchange.close();
    });
    server.start();
    System.setProperty("NS_WDIR", wdir.toString());
    Files.createDirectories(scriptsDir());
  }

  @AfterEach
  void stop()
  {
    // Stopped after each test, so the next test gets a fresh server and port.
    server.stop(0);
  }

  private Path scriptsDir()
  {
    return wdir.resolve("workspace/admin/default/dorrerio/proj/sub/scripts");
  }

  private String run(String... args)
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try
    {
      WsdlConverterMain.main(args);
    }
    finally
    {
      System.setOut(out);
    }
    return buf.toString().trim();
  }

  @Test
  void writesSoapRequestPerOperationAndRefusesExistingScript() throws Exception
  {
    String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/quote.wsdl";
    String[] args = {"-w", "dorrerio/default", "-s", "proj/sub/scripts/quote", "-t", "c", "-f", url};
    // main prints true on success.
    assertEquals("true", run(args));

    String flow = Files.readString(scriptsDir().resolve("quote/flow.c"));
    assertTrue(flow.contains("void flow()"));
    // The URL comes from the endpoint inside the WSDL, not from the address the WSDL was fetched
    // from.
    assertTrue(flow.contains("    ns_web_url (\"GetPrice\",\n"
        + "        \"URL=http://svc.example.invalid/quote\",\n"
        + "        \"METHOD=POST\",\n"
        + "        \"HEADER=SOAPAction:\\\"urn:quote/GetPrice\\\"\",\n"
        + "        \"HEADER=Content-Type:text/xml; charset=utf-8\",\n"
        + "        BODY_BEGIN,\n"), flow);
    assertTrue(flow.contains("xmlns:ns=\\\"urn:quote:types\\\"><soapenv:Header/><soapenv:Body><ns:PriceRequest></ns:PriceRequest>"));
    // Operations keep the order in which the WSDL lists them.
    assertTrue(flow.indexOf("\"GetPrice\"") < flow.indexOf("ns_web_url (\"ListSymbols\""));
    assertTrue(flow.contains("\"HEADER=SOAPAction:\\\"urn:quote/ListSymbols\\\"\"") && flow.contains("<ns:SymbolsRequest>"));
    String runlogic = Files.readString(scriptsDir().resolve("quote/runlogic/runlogic.c"));
    assertTrue(runlogic.contains("extern FlowReturn flow();") && runlogic.contains("        flow();\n"));

    // A second run leaves the script as it is.
    Files.writeString(scriptsDir().resolve("quote/flow.c"), "kept");
    // A second run prints this message and does not overwrite the file.
    assertEquals("scriptfile already exists.", run(args));
    assertEquals("kept", Files.readString(scriptsDir().resolve("quote/flow.c")));
  }

  @Test
  void fetchesThroughProxyWithCredentialsForJava() throws Exception
  {
    // -p 2 sends the request for a host nobody resolves to the proxy given with -x.
    String proxy = "127.0.0.1:" + server.getAddress().getPort();
    // Here the server on the local port plays the proxy, and -a supplies user:password for it.
    assertEquals("true", run("-w", "admin/default", "-s", "proj/sub/scripts/quoteJ", "-t", "java",
        "-f", "http://wsdl.example.invalid/quote.wsdl", "-p", "2", "-x", proxy, "-a", "pu:pw"));

    // Exactly one request arrived, carrying the absolute URL and Basic credentials made by
    // Base64-encoding pu:pw.
    assertEquals(List.of("http://wsdl.example.invalid/quote.wsdl Basic " + Base64.getEncoder().encodeToString("pu:pw".getBytes())), requests);
    String flow = Files.readString(scriptsDir().resolve("quoteJ/flow.java"));
    assertTrue(flow.contains("public class flow implements NsFlow"));
    assertTrue(flow.contains("status = nsApi.ns_web_url (\"GetPrice\",") && flow.contains("status = nsApi.ns_web_url (\"ListSymbols\","));
    String runlogic = Files.readString(scriptsDir().resolve("quoteJ/runlogic/runlogic.java"));
    assertTrue(runlogic.contains("flowObj0.execute(nsApi);"));
    // init_script and the flow are in the script's package, one level above the runlogic's
    assertTrue(runlogic.startsWith("package quoteJ.runlogic;\n\nimport quoteJ.*;\n"), runlogic);
  }
}
