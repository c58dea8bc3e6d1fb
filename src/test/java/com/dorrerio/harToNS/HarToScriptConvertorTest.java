/*
 * Runs HarToScriptConvertor.main on the shop HAR under a temporary NS_WDIR and checks what it
 * writes: flow.c, url_info.list, the header and body dumps, the script type, init and runlogic
 * files, and the scenario conf. setUp clears static state that would leak between runs: Config's
 * cached settings and the isAutoSplit flag. convert writes each HAR into its own input folder,
 * builds the command line and returns the script folder under the fixed sub path. The tests vary
 * the HAR (pages removed, titles that are not URLs, a data: URL, reordered entries, non-numbered
 * page ids), the arguments (-m 1) or the default locale.
 */
package com.dorrerio.harToNS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import pac1.Bean.Config;

/** HarToScriptConvertor.main on src/test/resources/har/shop.har: two pages, six requests. */
class HarToScriptConvertorTest
{
  /**
   * urlInfo strips this prefix from each URL, and the find patterns put it in front of their
   * group, so it must match the host in shop.har.
   */
  private static final String HOST = "http://127.0.0.1:8080/shop/";

  @TempDir
  Path wdir;

  @BeforeEach
  void setUp() throws Exception
  {
    // Must be set before Config is reloaded below, so that config.properties is read from this
    // test's folder.
    System.setProperty("NS_WDIR", wdir.toString());
    // The version written here comes back in flow.c as "Build details: 9.9.9".
    Files.writeString(wdir.resolve("config.properties"), "build.version=9.9.9\n");
    // Config reads config.properties once per JVM; forget it so this run's file is read
    Field settings = Config.class.getDeclaredField("settings");
    settings.setAccessible(true);
    // The field is static, so the instance argument is null; clearing it makes the next Config use
    // read the file again.
    settings.set(null, null);
    // static, and only ever switched on: a -m 1 run would leave it on for the next run
    HarToScriptConvertor.isAutoSplit = false;
    // The converter writes into scripts/<name> and scenarios/<name>.conf under sub(), so both
    // folders exist before the run.
    Files.createDirectories(sub().resolve("scripts"));
    Files.createDirectories(sub().resolve("scenarios"));
  }

  private Path sub()
  {
    // Built from the arguments convert passes: the -w value "ws/prof", then "dorrerio", then the
    // "proj/sub" part of -p.
    return wdir.resolve("workspace/ws/prof/dorrerio/proj/sub");
  }

  private static String shopHar() throws IOException
  {
    try (InputStream in = HarToScriptConvertorTest.class.getResourceAsStream("/har/shop.har"))
    {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  private Path convert(String har, String script, String... extraArgs) throws IOException
  {
    // One input folder per script name, so two conversions in the same test never read each
    // other's recording.
    Path in = Files.createDirectories(wdir.resolve("in_" + script));
    Files.writeString(in.resolve("recording.har"), har);
    // -p ends in the script name, which also names the folder that is returned.
    List<String> args = new ArrayList<>(List.of("-d", in.toString(), "-p", "proj/sub/" + script, "-w", "ws/prof", "-t", "WebC(HTTP/HTML)"));
    args.addAll(List.of(extraArgs));
    HarToScriptConvertor.main(args.toArray(new String[0]));
    return sub().resolve("scripts/" + script);
  }

  private static List<String> find(String regex, String text)
  {
    List<String> found = new ArrayList<>();
    // Every pattern passed in needs a capture group; for each match, only group 1 is kept.
    Matcher m = Pattern.compile(regex).matcher(text);
    while (m.find())
      found.add(m.group(1));
    return found;
  }

  private static List<String> pages(String flow)
  {
    // \w+ stops at a dot, so a page is matched by its converted name, for example index_html
    // rather than index.html.
    return find("ns_web_url \\(\"(\\w+)\"", flow);
  }

  /** Page, row type, URL, status of each url_info.list row. */
  private static List<String> urlInfo(Path script) throws IOException
  {
    // The bar is escaped because split takes a regex. Columns 1, 2, 6 and 7 give page, row type,
    // URL and status, so the first row reads "index_html Main index.html 200".
    return Files.readAllLines(script.resolve("dump/flow/url_info.list")).stream().map((line) -> line.split("\\|"))
        .map((row) -> row[1] + " " + row[2] + " " + row[6].replace(HOST, "") + " " + row[7]).collect(Collectors.toList());
  }

  @Test
  void convertsHarToScriptWithPagesInlineUrlsBodiesUrlInfoAndScenario() throws IOException
  {
    Path script = convert(shopHar(), "shop");
    String flow = Files.readString(script.resolve("flow.c"));

    // Two pages in the HAR give two ns_web_url calls, in the HAR's page order.
    assertEquals(List.of("index_html", "login"), pages(flow));
    assertTrue(flow.contains("Build details: 9.9.9\n"), flow);
    assertTrue(flow.contains("\"HEADER=X-Trace:abc\",\n        \"COOKIE=SID;theme\",\n        INLINE_URLS,\n"
        + "            \"URL=" + HOST + "style.css\", END_INLINE,\n"
        + "            \"URL=" + HOST + "api/cart\", \"METHOD=POST\", \"HEADER=Content-Type:application/json\",\n"), flow);
    // JSON from the HAR's text, escaped for the C string
    assertTrue(flow.contains("\"{\\\"item\\\":\\\"a b\\\",\\\"qty\\\":2}\""), flow);
    // form body from the HAR's params, its 302 as a redirect
    assertTrue(flow.contains("\"METHOD=POST\",\n        \"HEADER=Content-Type:application/x-www-form-urlencoded\",\n        \"REDIRECT=YES\",\n"
        + "        \"LOCATION=" + HOST + "home\",\n        BODY_BEGIN,\n            \"user=bob&pass=x%26y\",\n"), flow);
    // the inline upload is formatted with its own Content-Type, not the main URL's
    assertTrue(flow.contains("MULTIPART_BODY_BEGIN,"), flow);
    assertTrue(flow.contains("\"say \\\"hi\\\"\""), flow);

    // Each page's main URL comes first, followed by its inline URLs in recorded order.
    assertEquals(List.of("index_html Main index.html 200", "index_html Inline style.css 200", "index_html Inline api/cart 200",
        "login Main login 302", "login Inline home 200", "login Inline upload 200"), urlInfo(script));
    // index.html: BodySize from its Content-Length whatever the header order, Time from its 50 ms
    String[] index = Files.readAllLines(script.resolve("dump/flow/url_info.list")).get(0).split("\\|");
    // Column 9 is the 10-byte Content-Length; column 12 is the time in seconds, so 50 ms is
    // written as 0.05.
    assertEquals("10 0.05", index[9] + " " + index[12]);
    // Header dumps are numbered by page, so the second page gets page_2.txt.
    assertTrue(Files.isRegularFile(script.resolve("dump/flow/headers/page_2.txt")));
    assertEquals("user=bob&pass=x%26y", Files.readString(script.resolve("dump/flow/http_request_body/login_main_url.body")));
    assertTrue(Files.readString(script.resolve(".script.type")).contains("SCRIPT_TYPE=C"));
    assertTrue(Files.readString(script.resolve("init_script.c")).contains("int init_script()"));
    assertTrue(Files.readString(script.resolve("runlogic/runlogic.c")).contains("flow();"));
    // The scenario's last line is the group pointing at the script by its -p path.
    assertTrue(Files.readString(sub().resolve("scenarios/shop.conf")).endsWith("\nSGRP Group1 NA NA Internet 0 proj/sub/shop 1"));
  }

  @Test
  void splitsAPageAtEachWriteMethodWithM1() throws IOException
  {
    // -m 1 turns auto-split on, which is why setUp resets isAutoSplit afterwards.
    Path script = convert(shopHar(), "split", "-m", "1");
    String flow = Files.readString(script.resolve("flow.c"));

    // the login POST is a page's main URL already; the inline POSTs start pages of their own
    assertEquals(List.of("index_html", "cart", "login", "upload"), pages(flow));
    // A split page is marked with a comment line naming the method that caused the split.
    assertTrue(flow.contains("//Page Auto splitted for Method = POST\n    ns_web_url (\"cart\","), flow);
    // Against the first test, api/cart and upload move from Inline rows to Main rows of their own
    // pages; the GET to home stays inline on login.
    assertEquals(List.of("index_html Main index.html 200", "index_html Inline style.css 200", "cart Main api/cart 200",
        "login Main login 302", "login Inline home 200", "upload Main upload 200"), urlInfo(script));
    // Four pages after the split give a fourth header dump.
    assertTrue(Files.isRegularFile(script.resolve("dump/flow/headers/page_4.txt")));
  }

  @Test
  void scriptsEachRequestOnceInRecordingOrderWhenPagesGiveNoUrl() throws IOException
  {
    List<String> recorded = List.of("index.html", "style.css", "api/cart", "login", "home", "upload");

    JsonObject har = JsonParser.parseString(shopHar()).getAsJsonObject();
    JsonObject log = har.getAsJsonObject("log");
    // Without pages or pagerefs, nothing ties an entry to a page.
    log.remove("pages");
    for (JsonElement entry : log.getAsJsonArray("entries"))
      entry.getAsJsonObject().remove("pageref");
    String flow = Files.readString(convert(har.toString(), "nopages").resolve("flow.c"));
    // All six requests then fall under a single page, named after the first URL.
    assertEquals(List.of("index_html"), pages(flow));
    // The lazy group stops at the closing quote, giving one path per URL= in the flow; each
    // request must appear once, in recorded order.
    assertEquals(recorded, find("URL=" + HOST + "(\\S+?)\"", flow));

    // pages titled with text, not a URL: each page's own requests, once
    String titled = shopHar().replace("\"title\":\"" + HOST + "index.html\"", "\"title\":\"Shop\"").replace("\"title\":\"" + HOST + "login\"", "\"title\":\"Login\"");
    // Titles that are not URLs still give the page names index_html and login, taken from the
    // pages' main URLs.
    flow = Files.readString(convert(titled, "titled").resolve("flow.c"));
    assertEquals(List.of("index_html", "login"), pages(flow));
    assertEquals(recorded, find("URL=" + HOST + "(\\S+?)\"", flow));
  }

  @Test
  void scriptsFromTheFirstUrlThatParsesInPageOrderWithoutPages() throws IOException
  {
    List<String> recorded = List.of("index.html", "style.css", "api/cart", "login", "home", "upload");
    JsonObject har = JsonParser.parseString(shopHar()).getAsJsonObject();
    JsonObject log = har.getAsJsonObject("log");
    log.remove("pages");
    JsonArray entries = log.getAsJsonArray("entries");
    // A copy of the second entry, with its URL replaced by a data: URL and no pageref.
    JsonObject data = entries.get(1).getAsJsonObject().deepCopy();
    data.getAsJsonObject("request").addProperty("url", "data:image/gif;base64,R0lGOD");
    data.remove("pageref");

    // a data: URL, no URL to script, recorded first
    JsonArray dataFirst = new JsonArray();
    // Placed ahead of every real entry, so the first URL the converter meets cannot be scripted.
    dataFirst.add(data);
    for (JsonElement entry : entries)
    {
      JsonObject copy = entry.getAsJsonObject().deepCopy();
      copy.remove("pageref");
      dataFirst.add(copy);
    }
    // Replaces the entries array, so the converter sees the data: entry first.
    log.add("entries", dataFirst);
    String flow = Files.readString(convert(har.toString(), "datafirst").resolve("flow.c"));
    // The page is still named from the first URL that parses, index.html, not from the data:
    // entry.
    assertEquals(List.of("index_html"), pages(flow));
    assertEquals(recorded, find("URL=" + HOST + "(\\S+?)\"", flow));

    // page_2's entries, the data: URL, then page_1's: sorted by page, the one without a page last
    JsonArray unsorted = new JsonArray();
    // -1 marks the data: entry; 3 to 5 are page_2's entries and 0 to 2 are page_1's.
    for (int i : new int[] {3, 4, 5, -1, 0, 1, 2})
      unsorted.add(i < 0 ? data : entries.get(i));
    // These entries keep their pagerefs, unlike the dataFirst copies.
    log.add("entries", unsorted);
    flow = Files.readString(convert(har.toString(), "unsorted").resolve("flow.c"));
    assertEquals(List.of("index_html"), pages(flow));
    assertEquals(recorded, find("URL=" + HOST + "(\\S+?)\"", flow));
  }

  @Test
  void scriptsPagesInHarOrderWhenIdsAreNotNumberedAndAPageHasNoEntries() throws IOException
  {
    // ids that a HashMap yields as login, checkout, home; checkout's title URL has no entries
    String har = shopHar().replace("page_1", "home").replace("page_2", "login").replace("}}],\n\"entries\"",
        "}},{\"startedDateTime\":\"2024-01-01T10:00:09.000+00:00\",\"id\":\"checkout\",\"title\":\"" + HOST + "checkout\",\"pageTimings\":{}}],\n\"entries\"");
    // The HAR now lists home, login, checkout; checkout is a page with no entries of its own.
    String flow = Files.readString(convert(har, "ids").resolve("flow.c"));
    // Page order follows the HAR, not the map's order, and checkout still gets a page.
    assertEquals(List.of("index_html", "login", "checkout"), pages(flow));
  }

  @Test
  void writesTimesWithADotUnderACommaLocale() throws IOException
  {
    Locale locale = Locale.getDefault();
    // Germany's locale writes decimals with a comma, so a locale-dependent format would give 0,05.
    Locale.setDefault(Locale.GERMANY);
    try
    {
      Path script = convert(shopHar(), "comma");
      assertEquals("0.05", Files.readAllLines(script.resolve("dump/flow/url_info.list")).get(0).split("\\|")[12]);
    }
    finally
    {
      // Restored even when the test fails, since the default locale is shared by the whole JVM.
      Locale.setDefault(locale);
    }
  }
}
