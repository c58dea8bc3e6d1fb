package com.dorrerio.jsonToNS;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Converts src/test/resources/jsonToNS/sc/scenario.json (plus a large body made here) once through
 * the calls main makes (parseOption, readJsonFile; main itself would shut log4j down), then checks
 * what was written.
 */
class JsonParserTest
{
  @TempDir
  static Path nsWdir;

  static Path sub;

  static String read(String file) throws Exception
  {
    return Files.readString(sub.resolve(file));
  }

  /** Converts the scenario named by -p with the calls main makes. */
  static void convert(String scenario) throws Exception
  {
    Method parse = JsonParser.class.getDeclaredMethod("parseOption", String[].class);
    parse.setAccessible(true);
    Method readJson = JsonParser.class.getDeclaredMethod("readJsonFile");
    readJson.setAccessible(true);
    JsonParser parser = new JsonParser();
    // The cast to Object passes the array as the single String[] argument instead of spreading it
    // as varargs.
    parse.invoke(parser, (Object) new String[] {"-s", "admin/default", "-p", scenario, "-u", "admin", "-k", "k1", "-d", "0"});
    readJson.invoke(parser);
  }

  @BeforeAll
  static void convert() throws Exception
  {
    System.setProperty("NS_WDIR", nsWdir.toString());
    // "-s admin/default" and "-p p1/s1/sc" place the output at
    // workspace/admin/default/dorrerio/p1/s1.
    sub = nsWdir.resolve("workspace/admin/default/dorrerio/p1/s1");
    Files.createDirectories(sub.resolve("scripts"));
    FileUtils.copyDirectory(new File(JsonParserTest.class.getResource("/jsonToNS/sc").toURI()), sub.resolve("scenarios/sc").toFile());
    // That is 3 + 11000 + 4 = 11007 bytes, large enough to be referenced with $CAVINCLUDE$ instead
    // of inlined.
    Files.writeString(sub.resolve("scenarios/sc/bulk.xml"), "<i>" + "x".repeat(11000) + "</i>");
    convert("p1/s1/sc");
  }

  @Test
  void mainWritesScriptsFlowsRunlogicAndScenario() throws Exception
  {
    String login = read("scripts/sc_web/login.c");
    assertTrue(login.contains("void login()\n{\n    ns_start_transaction(\"Login\");\n    ns_web_url(\"Login\",\n"), login);
    assertTrue(login.contains("    ns_end_transaction(\"Login\", NS_AUTO_STATUS);\n\n\n    ns_page_think_time(2.5);\n"), login);
    assertTrue(login.contains("\"METHOD=GET\",\n        \"HEADER=Accept:application/json\",\n        INLINE_URLS,\n"
        + "            \"URL=http://127.0.0.1:8080/logo.png\",\"METHOD=GET\",\"TxName=Logo\",END_INLINE\n    );\n"), login);
    assertTrue(read("scripts/sc_web/registrations.spec").equals(
        "nsl_web_find(TEXT=\"Welcome\",PAGE=Login, Fail=NOTFOUND, ActionOnFail=CONTINUE, Search_IN=BODY);\n"
        + "nsl_static_var(user:1,pass:2, File=users.csv, Refresh=SESSION, Mode=SEQUENTIAL, FirstDataLine=2, EncodeMode=All);\n"));
    assertEquals("user,pass\nbob,secret\n", read("scripts/sc_web/users.csv"));
    assertTrue(read("scripts/sc_web/.script.type").startsWith("SCRIPT_TYPE=C\n"));
    assertTrue(read("scripts/sc_web/runlogic/runlogic.c").contains("extern FlowReturn login();\n"));

    String upload = read("scripts/sc_api/upload.java");
    assertTrue(upload.contains("package sc_api;\n") && upload.contains("public class upload implements NsFlow\n"), upload);
    assertTrue(read("scripts/sc_api/.script.type").startsWith("SCRIPT_TYPE=JAVA\n"));
    assertTrue(read("scripts/sc_api/runlogic/runlogic.java").contains("upload flowObj0 = new upload();\n"));

    String conf = read("scenarios/sc.conf");
    assertTrue(conf.contains("STYPE MIXED_MODE\n"), conf);
    // web runs 2 concurrent users and api a session rate of 30, each from its own script folder.
    assertTrue(conf.contains("SGRP web NA FIX_CONCURRENT_USERS Internet 0 p1/s1/sc_web 2\nSGRP api NA FIX_SESSION_RATE Internet 0 p1/s1/sc_api 30\n"), conf);
  }

  @Test
  void bodyTypeComesFromTheBodyFileExtension() throws Exception
  {
    // small .json body: inlined with its quotes escaped, with its Content-Type before the flow's headers
    assertTrue(read("scripts/sc_web/login.c").contains("\"METHOD=POST\",\n        \"HEADER=Content-Type:application/json\",\n"
        + "        \"HEADER=Accept:application/json\",\n        BODY_BEGIN,\n            \"{\\\"user\\\": \\\"bob\\\"}\n\",\n        BODY_END\n"));
    String upload = read("scripts/sc_api/upload.java");
    // large .xml body: referenced and copied
    assertTrue(upload.contains("\"METHOD=PUT\",\n        \"HEADER=Content-Type:application/xml\",\n        \"HEADER=X-Batch:1\",\n"
        + "        BODY_BEGIN,\n            \"$CAVINCLUDE$=bulk.xml\",\n        BODY_END\n"), upload);
    // 11007 bytes is bulk.xml copied byte for byte.
    assertEquals(11007, Files.size(sub.resolve("scripts/sc_api/bulk.xml")));
    // .urlencoded body: pairs joined with & escaped, hidden copy of the body file
    assertTrue(upload.contains("\"HEADER=Content-Type:application/x-www-form-urlencoded \",\n        BODY_BEGIN,\n"
        + "            \"a=1&b=x%26y\",\n        BODY_END\n"), upload);
    assertTrue(Files.isRegularFile(sub.resolve("scripts/sc_api/.form.urlencoded")));
    // a request with its own Content-Type: its body type does not go to the plain GET after it,
    // whose METHOD has no comma as nothing follows
    assertTrue(upload.contains("\"URL=http://127.0.0.1:8080/orders\",\n        \"METHOD=GET\"\n        );\n"), upload);
    // nor to an inline request without a body after it
    assertTrue(upload.contains("\"URL=http://127.0.0.1:8080/order.png\",\"METHOD=GET\",\"TxName=OrderImg\",END_INLINE\n"), upload);
  }

  @Test
  void unlabeledRelativeUrlAndCommentedHeader() throws Exception
  {
    // a request without a label whose URL is relative is named after its path
    assertTrue(read("scripts/sc_api/upload.java").contains("nsApi.ns_web_url(\"items\",\n        \"URL=/api/items?x=1\",\n"));
    // the login flow's header commented out with // is left out, without a comma of its own
    String login = read("scripts/sc_web/login.c");
    assertTrue(login.contains("\"HEADER=Accept:application/json\",\n        BODY_BEGIN,\n") && !login.contains("X-Off"), login);
  }

  @Test
  void bareScenarioNameIsReadFromItsFolderUnderDefault() throws Exception
  {
    // -p without a slash names a scenario of project and subproject "default"
    Path def = nsWdir.resolve("workspace/admin/default/dorrerio/default/default");
    Files.createDirectories(def.resolve("scripts"));
    Files.createDirectories(def.resolve("scenarios/bare"));
    Files.writeString(def.resolve("scenarios/bare/b.json"), "{}");
    Files.writeString(def.resolve("scenarios/bare/scenario.json"), "{\"configuration\": {}, \"schedule\": [{\"script\": \"a\"}],"
        + " \"scripts\": {\"a\": {\"flows\": {\"f\": {\"requests\": [{\"url\": \"http://127.0.0.1:8080/x\", \"label\": \"X\", \"bodyFile\": \"b.json\"}]}}}},"
        + " \"scenario\": {\"group\": {\"SGRP\": [[\"a\"]]}}}");
    convert("bare");
    assertTrue(Files.readString(def.resolve("scripts/bare_a/f.c")).contains("BODY_BEGIN,\n            \"{}\",\n"));
    // The scenario's SGRP array [["a"]] gives just the group name.
    assertEquals("SGRP a\n", Files.readString(def.resolve("scenarios/bare.conf")));
  }

  @Test
  void failedScenarioSaveEndsWithErrorStatus() throws Exception
  {
    // -d 1 also saves the debug copy from scenarios/.dbg, which is missing; main ends the process
    // with -1, so it runs in a child JVM
    Files.createDirectories(sub.resolve("scenarios/dbg"));
    Files.writeString(sub.resolve("scenarios/dbg/scenario.json"), "{\"configuration\": {}, \"schedule\": [], \"scripts\": {},"
        + " \"scenario\": {\"group\": {\"SGRP\": [[\"a\"]]}}}");
    // The same java binary and class path as this JVM, so the child runs the classes under test.
    ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), JsonParser.class.getName(),
        "-s", "admin/default", "-p", "p1/s1/dbg", "-u", "admin", "-k", "k1", "-d", "1");
    // System properties set in this JVM do not reach the child, so NS_WDIR goes through its
    // environment.
    pb.environment().put("NS_WDIR", nsWdir.toString());
    // The output goes to files, so the child cannot block on a full pipe that nobody reads.
    pb.redirectOutput(nsWdir.resolve("dbg.out").toFile()).redirectError(nsWdir.resolve("dbg.err").toFile());
    // Exit status -1 shows up as 255 where exit statuses are 8 bits wide.
    assertEquals(255, pb.start().waitFor());
    // The .conf is written before the failing debug save, so it is still there.
    assertEquals("SGRP a\n", read("scenarios/dbg.conf"));
  }
}
