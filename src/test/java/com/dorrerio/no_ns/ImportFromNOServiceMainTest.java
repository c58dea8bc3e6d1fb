/*
 * Runs ImportFromNOServiceMain against a workspace built fresh for each test. layout creates the
 * project tree under the temp folder, copies in the service definitions and request bodies, and
 * points the static NS_WDIR and HPD_ROOT fields at that tree. Three tests call main in-process and
 * read back the generated scripts, scenario, test case and suite. One test checks the template
 * order that ServiceConfReader parses, and the refusal case runs main in a child JVM because that
 * path exits. Generated names carry a numeric stamp, which the first test recovers from the
 * printed line.
 */
package com.dorrerio.no_ns;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * ImportFromNOServiceMain on two services. It reads NS_WDIR and HPD_ROOT from the environment
 * into public static fields: in-process runs set those fields, the run that exits gets them as
 * environment variables.
 */
class ImportFromNOServiceMainTest
{
  /**
   * Relative project path under wdir; every generated script, scenario, test case and suite is
   * looked up below it.
   */
  private static final String SUB = "workspace/admin/default/dorrerio/proj/sub/";
  @TempDir
  Path tmp;
  private Path wdir;
  private Path hpd;

  @BeforeEach
  void layout() throws Exception
  {
    wdir = tmp.resolve("wdir");
    hpd = tmp.resolve("hpd");
    // The converter writes into these folders, so they must exist before main runs; the services
    // folder comes from the copy below.
    for (String dir : new String[] {"scripts", "scenarios", "testcases", "testsuites", "checkprofile"})
      Files.createDirectories(wdir.resolve(SUB + dir));
    FileUtils.copyDirectory(new File("src/test/resources/no_ns"), wdir.resolve(SUB + "services").toFile());
    // Request bodies live under HPD_ROOT in a correlation tree that mirrors the service path,
    // apart from the service definitions in the workspace.
    Path bodies = hpd.resolve("correlation/admin/default/dorrerio/proj/sub/services/orders");
    Files.createDirectories(bodies);
    Files.copy(Paths.get("src/test/resources/no_ns/orders/createReq.req"), bodies.resolve("createReq.req"));
    // edgeReq is exactly 1000 bytes and bulkReq is 1001, one on each side of the size limit that
    // the orders test checks.
    Files.writeString(bodies.resolve("edgeReq.req"), "e".repeat(1000));
    Files.writeString(bodies.resolve("bulkReq.req"), "b".repeat(1001));
    // This line reappears as the last line of the generated scenario file, which shows that the
    // scenario appends this file.
    Files.writeString(wdir.resolve(".tuneScenario.conf"), "TUNE_LINE 1\n");
    // Static fields keep their values between tests while @TempDir differs for each test, so all
    // of them are pointed at this test's folders every time.
    System.setProperty("NS_WDIR", wdir.toString());
    ImportFromNOServiceMain.NS_WDIR = wdir.toString();
    ServiceConfReader.NS_WDIR = wdir.toString();
    ServiceConfReader.HPD_ROOT = hpd.toString();
  }

  private String read(String relPath) throws Exception
  {
    return Files.readString(wdir.resolve(SUB + relPath));
  }

  @Test
  void importWritesScriptsScenarioTestCaseAndSuite() throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try
    {
      ImportFromNOServiceMain.main(new String[] {"-w", "admin/default", "-t", "c", "-u", "admin", "-f", "main",
          "-h", "http://127.0.0.1:9", "-s", "proj/sub/services/orders,proj/sub/services/health"});
    }
    finally
    {
      System.setOut(out);
    }
    // The suite name ends in a stamp that is not known in advance, so the regex keeps only its
    // digits. For example, the output "TestSuite proj/sub/SVTestsuite_123 created successfully."
    // gives 123, and the next line proves that this message is the only output.
    String stamp = buf.toString().replaceAll("(?s).*SVTestsuite_(\\d+) created successfully.*", "$1");
    assertEquals("TestSuite proj/sub/SVTestsuite_" + stamp + " created successfully.", buf.toString().trim());

    // The flow file and its function carry the -f name, which the runlogic calls.
    String flow = read("scripts/ordersScript/main.c");
    assertTrue(flow.contains("void main()"));
    assertTrue(read("scripts/ordersScript/runlogic/runlogic.c").contains("        main();\n"));
    // A GET carries no body, so METHOD is the last argument and has no trailing comma.
    assertTrue(flow.contains("    ns_web_url (\"listOrders\",\n        \"URL=http://127.0.0.1:9/orders/v1/\",\n        \"METHOD=GET\"\n    );"));
    assertTrue(flow.contains("\"METHOD=POST\",\n        BODY_BEGIN,\n            \"{\\\"item\\\":\\\"book\\\"}\",\n        BODY_END\n"));
    // Bodies up to 1000 bytes are inlined; longer ones are copied beside the script and included.
    assertTrue(flow.contains("            \"" + "e".repeat(1000) + "\",\n"));
    assertTrue(flow.contains("            \"$CAVINCLUDE$=bulkReq.req\",\n"));
    // The copied body keeps every byte of the 1001.
    assertEquals("b".repeat(1001), read("scripts/ordersScript/bulkReq.req"));
    assertTrue(read("scripts/healthScript/main.c").contains("\"URL=http://127.0.0.1:9/health/\""));
    // The registrations file is written even when it has no content.
    assertEquals("", read("scripts/ordersScript/registrations.spec"));

    // There is one SGRP line per -s service, in the order given, each with a count of 1, followed
    // by the tune file's line.
    assertEquals("SCHEDULE ALL Start START IMMEDIATELY\nSCHEDULE ALL RampUp RAMP_UP ALL IMMEDIATELY\n"
        + "SCHEDULE ALL Stabilize STABILIZATION TIME 0\nSCHEDULE ALL Duration DURATION SESSIONS 2\n"
        + "SCHEDULE ALL RampDown RAMP_DOWN ALL IMMEDIATELY\n"
        + "SGRP ordersScript NA NA Internet 0 proj/sub/ordersScript 1\n"
        + "SGRP healthScript NA NA Internet 0 proj/sub/healthScript 1\nTUNE_LINE 1\n",
        read("scenarios/SVScenario_" + stamp + ".conf"));
    String testCase = "testcases/SVTestCase_" + stamp + "/";
    // DESCRIPTION holds health, the last service in -s, and the file has no trailing newline.
    assertEquals("SCENARIO_NAME proj/sub/SVScenario_" + stamp + "\nDESCRIPTION health", read(testCase + "testcase.conf"));
    assertTrue(read(testCase + "check_status_using_profile").startsWith("CHECK_STATUS proj/sub/Smoke_Testing.cprof\n"));
    // pre_test_setup must be executable, not just present.
    assertTrue(wdir.resolve(SUB + testCase + "pre_test_setup").toFile().canExecute());
    assertEquals("TEST_CASE_NAME SVTestCase_" + stamp + " Continue 1 0", read("testsuites/SVTestsuite_" + stamp + ".conf"));
  }

  @Test
  void javaImportNamesPackagesAfterTheScriptFolder() throws Exception
  {
    // No -f is given, so with -t java the flow file is flow.java.
    ImportFromNOServiceMain.main(new String[] {"-w", "admin/default", "-t", "java", "-h", "http://127.0.0.1:9", "-s", "proj/sub/services/health"});
    assertTrue(read("scripts/healthScript/flow.java").contains("\npackage healthScript;\n"));
    assertTrue(read("scripts/healthScript/runlogic/runlogic.java").startsWith("package healthScript.runlogic;\n"));
  }

  @Test
  void newNameFromDashNNamesTheScriptOfTheService() throws Exception
  {
    // Without -f and -t the script gets flow.c, and -n takes the place of the service name in the
    // script folder name.
    ImportFromNOServiceMain.main(new String[] {"-w", "admin/default", "-n", "ordersCopy", "-h", "http://127.0.0.1:9", "-s", "proj/sub/services/orders"});
    assertTrue(read("scripts/ordersCopyScript/flow.c").contains("\"URL=http://127.0.0.1:9/orders/v1/\""));
    assertFalse(Files.exists(wdir.resolve(SUB + "scripts/ordersScript")));
    // The scenario name carries an unknown stamp, so the test takes the single file in scenarios.
    String scenario = Files.list(wdir.resolve(SUB + "scenarios")).findFirst().get().getFileName().toString();
    assertTrue(read("scenarios/" + scenario).contains("SGRP ordersCopyScript NA NA Internet 0 proj/sub/ordersCopyScript 1\n"));
  }

  @Test
  void serviceConfKeepsTemplatesInOrderSkippingCommentsAndShortLines() throws Exception
  {
    ServiceConfReader reader = new ServiceConfReader();
    // init takes the path below workspace; where it looks is decided by the reader's static
    // NS_WDIR and HPD_ROOT, which layout sets.
    reader.init("admin/default/dorrerio/proj/sub/services/orders");
    assertEquals("/orders/v1/", reader.getServiceConfDTO().getUrlEndpoint());
    // Each entry prints as name=template, so comparing the list checks both the pairs and their
    // order, which must follow the conf file.
    assertEquals(List.of("listOrders=listReq", "createOrder=createReq", "edgeOrder=edgeReq", "bulkOrder=bulkReq"),
        new ArrayList<Object>(reader.getServiceConfDTO().getTemplateMap().entrySet()).stream().map(Object::toString).toList());
  }

  @Test
  void existingScriptIsRefusedWithoutOverwrite() throws Exception
  {
    Path script = wdir.resolve(SUB + "scripts/ordersScript");
    Files.createDirectories(script);
    Files.writeString(script.resolve("flow.c"), "kept");
    // main ends the process through usage(), so it runs in a child JVM.
    ProcessBuilder pb = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), ImportFromNOServiceMain.class.getName(),
        "-w", "admin/default", "-h", "http://127.0.0.1:9", "-s", "proj/sub/services/orders");
    pb.environment().put("NS_WDIR", wdir.toString());
    pb.environment().put("HPD_ROOT", hpd.toString());
    pb.redirectOutput(tmp.resolve("out.txt").toFile()).redirectError(tmp.resolve("err.txt").toFile());
    // 255 is how exit status -1 is reported. The error names the full script path, the old flow.c
    // keeps its content, and no scenario is written.
    assertEquals(255, pb.start().waitFor());
    assertTrue(Files.readString(tmp.resolve("err.txt")).contains("Error:script '" + script + "' already exist"));
    assertEquals("kept", Files.readString(script.resolve("flow.c")));
    assertFalse(Files.list(wdir.resolve(SUB + "scenarios")).findAny().isPresent());
  }
}
