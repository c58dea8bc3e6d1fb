/*
 * Converts YAML scenarios with YamlParser by calling its private parseOption and readYamlFile
 * methods through reflection. The shared workspace under a static temp folder is built once in
 * @BeforeAll, which converts sc1. Most tests then read the scripts, registrations and scenario
 * .conf written by that single run, so they must not change its output. schedule writes small
 * extra scenarios into the same tree and converts each one. The failing-form case runs the
 * parser's main in a child JVM.
 */
package com.dorrerio.yamlToNS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Converts src/test/resources/yamlToNS/sc1/scenario.yaml once through the calls main makes
 * (parseOption, readYamlFile; main itself would shut log4j down), then checks what was written.
 */
class YamlParserTest
{
  @TempDir
  static Path nsWdir;

  static Path sub;
  /**
   * What the sc1 conversion printed, kept for the first test to check.
   */
  static String printed;

  /** Converts scenarios/<scenario>/scenario.yaml with the calls main makes; returns what it printed. */
  static String convert(String scenario) throws Exception
  {
    // Both methods are private, so they are looked up and opened through reflection.
    Method parse = YamlParser.class.getDeclaredMethod("parseOption", String[].class);
    parse.setAccessible(true);
    Method readYaml = YamlParser.class.getDeclaredMethod("readYamlFile");
    readYaml.setAccessible(true);
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try
    {
      YamlParser parser = new YamlParser();
      // The (Object) cast passes the array as the single argument; without it, invoke would spread
      // its elements as separate arguments.
      parse.invoke(parser, (Object) new String[] {"-s", "admin/default", "-p", "p1/s1/" + scenario, "-u", "admin"});
      // Runs on the same instance, so it uses the options that parseOption stored.
      readYaml.invoke(parser);
    }
    finally
    {
      System.setOut(stdout);
    }
    return out.toString();
  }

  /** A scenario with no scripts and the given schedule; returns its .conf text. */
  static String schedule(String scenario, String scheduleYaml) throws Exception
  {
    Files.createDirectories(sub.resolve("scenarios/" + scenario));
    // A minimal scenario: a test name, the given schedule entries and an empty scripts map, so
    // only the schedule lines vary.
    Files.writeString(sub.resolve("scenarios/" + scenario + "/scenario.yaml"), "configuration:\n  testname: t\nschedule:\n" + scheduleYaml + "scripts: {}\n");
    // The parser prints the project path plus .yaml, and the scenario file is named after it with
    // .conf added.
    assertEquals("p1/s1/" + scenario + ".yaml\n", convert(scenario));
    return read("scenarios/" + scenario + ".yaml.conf");
  }

  static String read(String file) throws Exception
  {
    return Files.readString(sub.resolve(file));
  }

  @BeforeAll
  static void convert() throws Exception
  {
    System.setProperty("NS_WDIR", nsWdir.toString());
    sub = nsWdir.resolve("workspace/admin/default/dorrerio/p1/s1");
    Files.createDirectories(sub.resolve("scripts"));
    // The sc1 resource becomes scenarios/sc1 under the project, which is the folder that -p
    // p1/s1/sc1 names.
    FileUtils.copyDirectory(new File(YamlParserTest.class.getResource("/yamlToNS/sc1").toURI()), sub.resolve("scenarios/sc1").toFile());
    printed = convert("sc1");
  }

  @Test
  void mainWritesOneScriptPerKeyWithFlowsRunlogicAndScenario() throws Exception
  {
    assertEquals("p1/s1/sc1.yaml\n", printed);
    // Scripts are named after the keys under scripts (shop and search), not after the scenario.
    assertFalse(Files.exists(sub.resolve("scripts/sc1")));
    String buy = read("scripts/shop/buy.c");
    assertTrue(buy.contains("void buy()\n{\n    ns_start_transaction(\"AddToCart\");\n    ns_web_url (\"AddToCart\",\n"
        + "        \"URL=http://127.0.0.1:8080/shop/cart\",\n        \"METHOD=POST\",\n        \"HEADER=Accept:application/json\",\n"
        + "        BODY_BEGIN,\n            \"item=1\",\n        BODY_END\n    );\n"), buy);
    String find = read("scripts/search/find.c");
    assertTrue(find.contains("ns_end_transaction(\"Upload\", NS_AUTO_STATUS);"));
    // a plain GET: no comma after METHOD when nothing follows
    assertTrue(find.contains("\"URL=http://127.0.0.1:8080/search/ping\",\n        \"METHOD=GET\"\n    );\n"), find);
    // a request without a label whose URL is relative is named after its path
    assertTrue(find.contains("ns_web_url (\"items\",\n        \"URL=/search/items?q=1\",\n"), find);
    assertTrue(read("scripts/shop/runlogic/runlogic.c").contains("        buy();\n"));
    assertTrue(read("scripts/search/runlogic/runlogic.c").contains("        find();\n"));
    assertTrue(read("scripts/shop/registrations.spec").startsWith(
        "nsl_web_find(TEXT/IC=\"placed\", PAGE=Order, FAIL=NOTFOUND, ActionOnFail=CONTINUE, Search_IN=BODY);\n"
        + "nsl_static_var(user:1,pass:2, File=users.csv.ran, Refresh=SESSION, Mode=RANDOM, FirstDataLine=1, EncodeMode=All);\n"));
    // The data file is copied unchanged next to the script.
    assertEquals("user,pass\nbob,secret\n", read("scripts/shop/users.csv.ran"));
    String conf = read("scenarios/sc1.yaml.conf");
    // Group1 runs shop with 5 fixed users and Group2 runs search at 30 sessions, in schedule
    // order.
    assertTrue(conf.contains("\nSGRP Group1 NA FIX_CONCURRENT_USERS Internet 0 p1/s1/shop 5\n"
        + "SGRP Group2 NA FIX_SESSION_RATE Internet 0 p1/s1/search 30\n"), conf);
    // The path of the source YAML ends the file, with no newline after it.
    assertTrue(conf.endsWith("\nYAML_PATH p1/s1/sc1/scenario.yaml"), conf);
  }

  @Test
  void bodyTypeComesFromTheBodyFileExtension() throws Exception
  {
    // .json: Content-Type before the flow's headers, small body inlined with its quotes and backslashes escaped
    assertTrue(read("scripts/shop/buy.c").contains("\"METHOD=POST\",\n        \"HEADER=Content-Type:application/json\",\n"
        + "        \"HEADER=Accept:application/json\",\n        \"HEADER=X-Req:two\",\n        BODY_BEGIN,\n"
        + "            \"{\\\"id\\\": 7, \\\"dir\\\": \\\"a\\\\\\\\b\\\"}\n\",\n        BODY_END\n"));
    // find holds the multipart request and also a key-value request whose entries may come out in
    // either order, so both orders are accepted below.
    String find = read("scripts/search/find.c");
    // .formdata: multipart body, with its file part copied next to the script and a hidden copy of the body
    assertTrue(find.contains("\"HEADER=Content-Type:multipart/form-data; boundary=----WebKitFormBoundary"), find);
    assertTrue(find.contains("\"HEADER=X-Up:1\",\n        MULTIPART_BODY_BEGIN,\n            MULTIPART_BOUNDARY,\n"
        + "            \"HEADER=Content-Disposition: form-data; name=\\\"name\\\"\"\n            BODY_BEGIN,\n            \"bob\",\n"), find);
    assertTrue(find.contains("\"$CAVINCLUDE_NOPARAM$=doc.txt\",\n            BODY_END,\n        MULTIPART_BODY_END\n    );\n"), find);
    assertTrue(Files.isRegularFile(sub.resolve("scripts/search/.form.formdata")));
    assertTrue(Files.isRegularFile(sub.resolve("scripts/search/doc.txt")));
    // body-keyValue: the entries as one body, and no body type left from the request before
    assertTrue(find.contains("\"METHOD=POST\",\n        \"HEADER=X-Find:1\",\n        BODY_BEGIN,\n            \"n=2&q=apple\",\n        BODY_END\n")
        || find.contains("\"METHOD=POST\",\n        \"HEADER=X-Find:1\",\n        BODY_BEGIN,\n            \"q=apple&n=2\",\n        BODY_END\n"), find);
  }

  @Test
  void invalidFormBodyEndsWithErrorStatus() throws Exception
  {
    // a form body that is not a JSON array fails the conversion; that ends the process with -1,
    // so it runs in a child JVM
    Files.createDirectories(sub.resolve("scenarios/badform"));
    // The JSON array is cut off before its closing brackets.
    Files.writeString(sub.resolve("scenarios/badform/f.formdata"), "[{\"name\": \"bob\"");
    Files.writeString(sub.resolve("scenarios/badform/scenario.yaml"), "configuration:\n  testname: t\nschedule:\n  - script: bad\n"
        + "scripts:\n  bad:\n    flows:\n      f:\n        requests:\n          - url: http://127.0.0.1:8080/up\n            body-file: f.formdata\n");
    ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), YamlParser.class.getName(), "-s", "admin/default", "-p", "p1/s1/badform", "-u", "admin");
    pb.environment().put("NS_WDIR", nsWdir.toString());
    pb.redirectOutput(nsWdir.resolve("badform.out").toFile()).redirectError(nsWdir.resolve("badform.err").toFile());
    // 255 is how exit status -1 is reported; the error message is the last line on stdout.
    assertEquals(255, pb.start().waitFor());
    assertTrue(Files.readString(nsWdir.resolve("badform.out")).endsWith("\nError in converting YAML. Provide valid YAML configuration.\n"));
  }

  @Test
  void parameterKindsAreDeclaredInRegistrations() throws Exception
  {
    String spec = read("scripts/search/registrations.spec");
    // Each declaration must appear whole and end its own line.
    for (String line : List.of(
        "nsl_web_find(TEXT=\"error\", PAGE=Upload, FAIL=FOUND, ActionOnFail=CONTINUE, Search_IN=ALL);",
        "nsl_search_var(token, PAGE=Upload, LB=\"id=\", RB=\";\", LBMATCH=FIRST, SaveOffset=0, ORD=1, RETAINPREVALUE=\"NO\", EncodeMode=None);",
        "nsl_random_string_var(code, Min=2, Max=5, CharSet=\"a-z\", Refresh=USE);",
        "nsl_decl_var(total, DefaultValue=0);",
        "nsl_date_var(today, Format=\"%d\", Unique=YES, Refresh=SESSION);",
        "nsl_json_var(orderId, PAGE=Upload, ORD=ANY, OBJECT_PATH=\"root.order.id\", SaveOffset=0, RETAINPREVALUE=\"YES\", EncodeMode=None);",
        "nsl_xml_var(node, PAGE=Upload, NODE=<a>, VALUE=<>, ORD=LAST, EncodeMode=None);",
        "nsl_static_var(terms:1, File=terms.seq, Refresh=SESSION, Mode=SEQUENTIAL, FirstDataLine=1, EncodeMode=All);",
        "nsl_sql_var(rows:1, HOST=db.local, QUERY = \"select id from t where k=1\",  REFRESH=SESSION, Mode=SEQUENTIAL, IsSaveInToFile = No, CopyFileToTR = NO, FirstDataLine=2, EncodeMode=All);"))
      assertTrue(spec.contains(line + "\n"), line + "\n--\n" + spec);
    // The sequential data file keeps its values in order.
    assertEquals("apple\npear\n", read("scripts/search/terms.seq"));
  }

  @Test
  void scheduleLinesFollowTheScheduleEntries() throws Exception
  {
    // ALL mode: one entry holding "scenarion" gives one schedule shared by every group
    String conf = schedule("all", "  - script: a\n    scenarion: x\n    concurrency: 3\n    ramp-up: 30\n");
    // The .conf starts with an empty line, and the SGRP line keeps a space after the count 3.
    // Ramp-up 30 becomes TIME 30 LINEARLY, and with no duration given, the duration is TIME
    // INDEFINITE.
    assertTrue(conf.startsWith("\nSCHEDULE ALL Start START IMMEDIATELY\nSCHEDULE ALL Stabilize STABILIZATION TIME 0\n"
        + "SCHEDULE ALL RampUp RAMP_UP ALL TIME 30 LINEARLY\nSCHEDULE ALL Duration DURATION TIME INDEFINITE\n"
        + "SCHEDULE ALL RampDown RAMP_DOWN ALL IMMEDIATELY\nSCHEDULE_BY GROUP\nPROF_PCT_MODE NUM\n"
        + "SGRP Group1 NA NA Internet 0 p1/s1/a 3 \n"), conf);

    // Groups: session rate ramps in TIME_SESSIONS; mixed modes keep the per-group mode columns
    conf = read("scenarios/sc1.yaml.conf");
    // sc1 has a schedule per group, so each line names its group, and the mix of user and session
    // groups gives STYPE MIXED_MODE.
    assertTrue(conf.startsWith("\nSCHEDULE Group1 Group1Start START IMMEDIATELY\nSCHEDULE Group1 Group1Stabilize STABILIZATION TIME 0\n"
        + "SCHEDULE Group1 Group1RampUp RAMP_UP ALL TIME 60 LINEARLY\nSCHEDULE Group1 Group1Duration DURATION TIME 600\n"
        + "SCHEDULE Group1 Group1RampDown RAMP_DOWN ALL IMMEDIATELY\nSCHEDULE Group2 Group2Start START IMMEDIATELY\n"
        + "SCHEDULE Group2 Group2Stabilize STABILIZATION TIME 0\nSCHEDULE Group2 Group2RampUp RAMP_UP ALL IMMEDIATELY\n"
        + "SCHEDULE Group2 Group2Duration DURATION TIME INDEFINITE\nSCHEDULE Group2 Group2RampDown RAMP_DOWN ALL TIME_SESSIONS 10 0\n"
        + "STYPE MIXED_MODE\n"), conf);

    // Session rate only: STYPE FIX_SESSION_RATE and NA mode columns
    conf = schedule("fsr", "  - script: a\n    sessions-per-minute: 12\n    ramp-up: 5\n");
    // sessions-per-minute 12 with ramp-up 5 gives TIME_SESSIONS 5 0, and 12 becomes the SGRP
    // value.
    assertTrue(conf.contains("RampUp RAMP_UP ALL TIME_SESSIONS 5 0\n"), conf);
    assertTrue(conf.contains("\nSTYPE FIX_SESSION_RATE\nSCHEDULE_BY GROUP\nPROF_PCT_MODE NUM\nSGRP Group1 NA NA Internet 0 p1/s1/a 12\n"), conf);
  }
}
