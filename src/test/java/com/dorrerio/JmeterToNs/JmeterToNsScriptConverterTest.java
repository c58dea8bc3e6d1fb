/*
 * Runs the converter's main twice over the bundled shop.jmx plan under a temporary work directory,
 * once with -t c into sub-project webc and once with -t java into webjava, then reads the written
 * scripts, runlogic, init script, registrations.spec and scenario back and checks their exact
 * text. Both runs happen in convert before any test, so the tests share the printed output in outC
 * and outJava and the files on disk. Only the absolute-CSV and missing-plan tests run conversions
 * of their own, each into another sub-project. run sets NS_WDIR, creates the scripts and scenarios
 * folders and captures everything main prints.
 */
package com.dorrerio.JmeterToNs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Converts src/test/resources/jmeterToNs/shop.jmx once as C and once as Java through main, then
 * checks what was written. Each run uses its own sub-project, so the converter's static script list
 * and other tests in the same JVM do not matter.
 */
class JmeterToNsScriptConverterTest
{
  @TempDir
  static Path nsWdir;

  /**
   * What the C run printed, one "name|shop/webc/script" line per thread group, as the first test
   * checks.
   */
  static String outC;
  static String outJava;

  /**
   * Returns only what main printed to System.out; the files it wrote are read afterwards through
   * read and subPath.
   */
  static String run(String subProject, String jmx, String type) throws Exception
  {
    // Set before every call to main, because the tests expect the output under this directory, at
    // the path subPath builds.
    System.setProperty("NS_WDIR", nsWdir.toString());
    Path sub = subPath(subProject);
    // Created before main runs, so the scripts folder exists even when the plan is missing; the
    // missing-plan test lists it and expects zero entries.
    Files.createDirectories(sub.resolve("scripts"));
    Files.createDirectories(sub.resolve("scenarios"));
    // Keeps the real stream so the finally block can restore it even if main throws; otherwise
    // later output would go into this run's buffer.
    PrintStream stdout = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // Autoflush is on, so each println reaches the buffer at once.
    System.setOut(new PrintStream(out, true));
    try
    {
      // The project shop and the -a admin and -w default values are the same parts that subPath
      // puts into workspace/admin/default/.../shop, so the two must change together.
      JmeterToNsScriptConverter.main(new String[] {"-p", "shop", "-s", subProject, "-j", jmx, "-t", type, "-u", "tester", "-a", "admin", "-w", "default"});
    }
    finally
    {
      System.setOut(stdout);
    }
    return out.toString();
  }

  static Path subPath(String subProject)
  {
    // Mirrors the arguments given to main in run: -a, then -w, then project shop, then the
    // sub-project.
    return nsWdir.resolve("workspace/admin/default/dorrerio/shop/" + subProject);
  }

  static String read(String subProject, String file) throws Exception
  {
    // Files.readString decodes UTF-8 and throws NoSuchFileException when the converter did not
    // write the file, which fails the test with the path.
    return Files.readString(subPath(subProject).resolve(file));
  }

  @BeforeAll
  static void convert() throws Exception
  {
    // The resource URL is turned into a file-system path, since main is given the plan as a path
    // string.
    String jmx = new File(JmeterToNsScriptConverterTest.class.getResource("/jmeterToNs/shop.jmx").toURI()).getPath();
    // Both conversions finish here before any test method; the webc and webjava trees are then
    // only read.
    outC = run("webc", jmx, "c");
    outJava = run("webjava", jmx, "java");
  }

  @Test
  void mainWritesScriptsPerThreadGroupAndScenario() throws Exception
  {
    // A thread group name keeps its space in the printed left part and gets an underscore in the
    // script path, as in Shop Users and Shop_Users.
    assertTrue(outC.contains("Shop Users|shop/webc/Shop_Users\nCheckout Users|shop/webc/Checkout_Users\n"), outC);
    // Each controller, and the samplers outside any controller (anonymusflow_1), get a .c flow of
    // their own; the next check makes sure no generic flow.c is written as well.
    for (String flow : List.of("anonymusflow_1", "Login_Txn", "Pick_Item", "Pick_Item_1", "Browse_Loop", "Simple_Block", "Inner_Loop", "Search_Fragment"))
      assertTrue(Files.isRegularFile(subPath("webc").resolve("scripts/Shop_Users/" + flow + ".c")), flow);
    assertFalse(Files.exists(subPath("webc").resolve("scripts/Shop_Users/flow.c")));

    String login = read("webc", "scripts/Shop_Users/Login_Txn.c");
    // A transaction controller's requests sit between ns_start_transaction and ns_end_transaction,
    // both named after the controller.
    assertTrue(login.contains("void Login_Txn()\n{\n    ns_start_transaction (\"Login_Txn\");\n    ns_web_url (\"login\","), login);
    // A form POST is expected with its Content-Type header and the body between BODY_BEGIN and
    // BODY_END, with ${user} and ${pass} written as {user} and {pass}.
    assertTrue(login.contains("\"METHOD=POST\",\n        \"HEADER=Content-Type:application/x-www-form-urlencoded\",\n        BODY_BEGIN,\n"
        + "            \"username={user}&password={pass}\",\n        BODY_END\n    );"), login);
    assertTrue(login.contains("ns_end_transaction (\"Login_Txn\", NS_AUTO_STATUS);"), login);
    // The think time of 1.5 seconds follows the closing of the request's ns_web_url call.
    assertTrue(read("webc", "scripts/Shop_Users/anonymusflow_1.c").contains("\"URL=https://shop.example.com/index.html\",\n        \"METHOD=GET\"\n    );\n    ns_page_think_time(1.5);"));

    // The init script holds the saved host value and the automatic headers, and ends with return
    // 0.
    String init = read("webc", "scripts/Shop_Users/init_script.c");
    assertTrue(init.contains("int init_script()\n{\n"), init);
    assertTrue(init.contains("    ns_save_string(\"shop.example.com\", \"host\");\n"), init);
    assertTrue(init.contains("    ns_web_add_auto_header(\"Accept-Language\", \"en-US\", 0);\n    return 0;\n}\n"), init);

    String scenario = read("webc", "scenarios/shop.conf");
    // Shop Users is expected to start at once, ramp all users over 30 seconds, have no
    // stabilization time and run for 5 sessions.
    assertTrue(scenario.startsWith("SCHEDULE Shop_Users Shop_UsersStart START IMMEDIATELY\n"
        + "SCHEDULE Shop_Users Shop_UsersRampUp RAMP_UP ALL TIME 00:00:30 LINEARLY\n"
        + "SCHEDULE Shop_Users Shop_UsersStabilize STABILIZATION TIME 0\n"
        + "SCHEDULE Shop_Users Shop_UsersDuration DURATION SESSIONS 5 0\n"), scenario);
    // Checkout Users ramps by a rate of 120, stabilizes for 10 seconds and runs for 1 hour 2
    // minutes 5 seconds, written 01:02:05.
    assertTrue(scenario.contains("SCHEDULE Checkout_Users Checkout_UsersRampUp RAMP_UP ALL RATE 120 M LINEARLY\n"
        + "SCHEDULE Checkout_Users Checkout_UsersStabilize STABILIZATION TIME 00:00:10\n"
        + "SCHEDULE Checkout_Users Checkout_UsersDuration DURATION TIME 01:02:05\n"), scenario);
    // The SGRP lines close the file, one per thread group in plan order, each with its script path
    // and a last field of 10 and 4; endsWith also shows no newline follows the last one.
    assertTrue(scenario.endsWith("SGRP Shop_Users NA NA Internet 0 shop/webc/Shop_Users 10\n"
        + "SGRP Checkout_Users NA NA Internet 0 shop/webc/Checkout_Users 4"), scenario);
  }

  @Test
  void controllerKindsGiveRunlogicBlocks() throws Exception
  {
    // The counter names count4 and count6 are part of the expected text, so numbering blocks in
    // another way breaks these checks.
    String runlogic = read("webc", "scripts/Shop_Users/runlogic/runlogic.c");
    // loop count 3 gives a count block of min 2, max 4
    assertTrue(runlogic.contains("// NS_CTRLBLOCK_COUNT - Browse_Loop\n      {\n        int count4 = 2 + rand() % 3;\n"
        + "        for (int i4 = 0; i4 < count4; i4++)\n        {\n          Browse_Loop();\n        }\n      }\n"), runlogic);
    // switch on ${choice}: the first child is the default, the second case 1
    assertTrue(runlogic.contains("switch (atoi(ns_eval_string(\"{choice}\")))\n      {\n        default:\n          Pick_Item();\n          break;\n"
        + "        case 1:\n          Pick_Item_1();\n          break;\n      }\n"), runlogic);
    // a loop nested in a simple controller is a count block with its own flow
    assertTrue(runlogic.contains("// NS_CTRLBLOCK_SEQUENCE - Simple_Block\n      {\n        Simple_Block();\n        // NS_CTRLBLOCK_COUNT - Inner_Loop\n"
        + "        {\n          int count6 = 1 + rand() % 3;\n          for (int i6 = 0; i6 < count6; i6++)\n          {\n            Inner_Loop();\n"), runlogic);
    // The inner loop's request is written only into Inner_Loop.c, not into the flow of the Simple
    // Controller that encloses it.
    assertFalse(read("webc", "scripts/Shop_Users/Simple_Block.c").contains("/inner"));
    // Here the request URL is checked in full.
    assertTrue(read("webc", "scripts/Shop_Users/Inner_Loop.c").contains("\"URL=https://shop.example.com/inner\""));
    // an Include Controller reads the other file: its Test Fragment becomes a block with a flow
    assertTrue(runlogic.contains("// NS_CTRLBLOCK_SEQUENCE - Search_Fragment\n      {\n        Search_Fragment();\n      }\n"), runlogic);
    // Both requests of the included Test Fragment end up in one flow file.
    String fragment = read("webc", "scripts/Shop_Users/Search_Fragment.c");
    assertTrue(fragment.contains("shop.example.com/search") && fragment.contains("shop.example.com/results"), fragment);
    // samplers straight under the included plan get a flow named after the Include Controller
    String checkout = read("webc", "scripts/Checkout_Users/runlogic/runlogic.c");
    // In Checkout Users the call to Loose_Include follows the closing of the previous block and is
    // not inside a control block of its own.
    assertTrue(checkout.contains("        anonymusflow_1();\n      }\n      Loose_Include();\n    }\n"), checkout);
    String loose = read("webc", "scripts/Checkout_Users/Loose_Include.c");
    assertTrue(loose.contains("shop.example.com/search") && loose.contains("shop.example.com/results"), loose);
    // a Throughput Controller under the thread group, and a Simple Controller nested in it, are sequence blocks
    assertTrue(checkout.contains("// NS_CTRLBLOCK_SEQUENCE - Cart_Share\n      {\n        Cart_Share();\n"
        + "        // NS_CTRLBLOCK_SEQUENCE - Detail_Block\n        {\n          Detail_Block();\n        }\n      }\n"), checkout);
    // The request of the nested Simple Controller goes to its own flow file.
    assertTrue(read("webc", "scripts/Checkout_Users/Detail_Block.c").contains("\"URL=https://shop.example.com/api/txdetail\""));
  }

  @Test
  void scriptTypeJavaGivesJavaBodies() throws Exception
  {
    // The Java run prints the same thread group line, with the webjava sub-project in its path.
    assertTrue(outJava.contains("Shop Users|shop/webjava/Shop_Users\n"), outJava);
    // The .script.type marker is what sets the script apart as Java; only its first line is
    // checked.
    assertTrue(read("webjava", "scripts/Shop_Users/.script.type").startsWith("SCRIPT_TYPE=JAVA\n"));
    String login = read("webjava", "scripts/Shop_Users/Login_Txn.java");
    assertTrue(login.contains("package Shop_Users;\n"), login);
    assertTrue(login.contains("public class Login_Txn implements NsFlow\n"), login);
    // Each API call's return value is assigned to status.
    assertTrue(login.contains("status = nsApi.ns_start_transaction(\"Login_Txn\");\n    status = nsApi.ns_web_url (\"login\",\n"), login);
    // In the Java body the login flow carries a think-time call of 0.0.
    assertTrue(login.contains("status = nsApi.ns_page_think_time(0.0);"), login);
    String runlogic = read("webjava", "scripts/Shop_Users/runlogic/runlogic.java");
    // the runlogic's package is one level below the script's, which holds init_script and the flows
    assertTrue(runlogic.startsWith("package Shop_Users.runlogic;\n\nimport Shop_Users.*;\n"), runlogic);
    // Each block's flow is created as an object; the variable carries the same number as the C
    // counters.
    assertTrue(runlogic.contains("Browse_Loop flowObj4 = new Browse_Loop();"), runlogic);
    // Java draws the count with Random.nextInt(3), which gives the same range of 2 to 4 as rand()
    // % 3 in C.
    assertTrue(runlogic.contains("int count4 = 2 + new java.util.Random().nextInt(3);"), runlogic);
    String init = read("webjava", "scripts/Shop_Users/init_script.java");
    assertTrue(init.contains("    public static int execute(NSApi nsApi)\n    {\n        nsApi.ns_save_string(\"shop.example.com\", \"host\");\n"), init);
    assertTrue(init.contains("        nsApi.ns_web_add_auto_header(\"Accept-Language\", \"en-US\", 0);\n        return 0;\n    }\n}\n"), init);
    // The Java run writes .java flows only, without a .c copy next to them.
    assertFalse(Files.exists(subPath("webjava").resolve("scripts/Shop_Users/Login_Txn.c")));
    // with -t c no flow gets a Java body
    assertFalse(read("webc", "scripts/Shop_Users/Login_Txn.c").contains("nsApi"));
  }

  @Test
  void csvDataSetIsCopiedAndDeclared() throws Exception
  {
    Path script = subPath("webc").resolve("scripts/Shop_Users");
    // The CSV named in the plan is copied unchanged into the script folder.
    assertEquals("alice,secret1\nbob,secret2\n", Files.readString(script.resolve("users.csv")));
    // The first line of the spec is the CSV declaration; columns are numbered from 1 in the order
    // of the variable names, user then pass.
    List<String> spec = Files.readAllLines(script.resolve("registrations.spec"));
    // recycle off gives USEONCE, stop thread on gives ABORTTEST
    assertEquals("nsl_static_var(user:1,pass:2, File=" + script + "/users.csv, Refresh=SESSION, Mode=USEONCE, OnUseOnceError=ABORTTEST, FirstDataLine=1, EncodeMode=All);", spec.get(0));
    // Variables that no CSV gives, such as host and choice, get plain nsl_decl_var lines.
    assertTrue(spec.contains("nsl_decl_var(host);") && spec.contains("nsl_decl_var(choice);"), spec.toString());
  }

  @Test
  void csvDataSetWithAbsolutePathIsCopiedAndDeclared() throws Exception
  {
    // The CSV is written outside the folder of the plan, so the converter can find it only through
    // the absolute path put into the plan.
    Path csv = Files.writeString(Files.createDirectories(nsWdir.resolve("data")).resolve("people.csv"), "carol,pw3\n");
    Path jmx = Files.createDirectories(nsWdir.resolve("plans")).resolve("shop.jmx");
    String plan = Files.readString(Path.of(JmeterToNsScriptConverterTest.class.getResource("/jmeterToNs/shop.jmx").toURI()));
    // The match includes the closing "<", so only the exact value users.csv of the filename
    // property is replaced.
    Files.writeString(jmx, plan.replace("<stringProp name=\"filename\">users.csv<", "<stringProp name=\"filename\">" + csv + "<"));
    run("abscsv", jmx.toString(), "c");
    Path script = subPath("abscsv").resolve("scripts/Shop_Users");
    // The file is copied under its own name, people.csv, not under the name the bundled plan uses.
    assertEquals("carol,pw3\n", Files.readString(script.resolve("people.csv")));
    // The declared File= points at the copy in the script folder, not at the data folder.
    assertTrue(read("abscsv", "scripts/Shop_Users/registrations.spec").startsWith("nsl_static_var(user:1,pass:2, File=" + script + "/people.csv, "));
  }

  @Test
  void pageNamesComeFromValidSamplerNamesElseFromTheUrl() throws Exception
  {
    // "Account" is a valid page name and is kept
    assertTrue(read("webc", "scripts/Shop_Users/Login_Txn.c").contains("ns_web_url (\"Account\","));
    // "Home Page" and "browse-page" are not, so the URL's last segment is used
    assertTrue(read("webc", "scripts/Shop_Users/anonymusflow_1.c").contains("ns_web_url (\"index_html\","));
    // The loop's sampler name is not valid either, so its page is named from the URL's last
    // segment, with the dot turned into an underscore.
    assertTrue(read("webc", "scripts/Shop_Users/Browse_Loop.c").contains("ns_web_url (\"list_html\","));
  }

  @Test
  void missingPlanFileWritesNothing() throws Exception
  {
    // For a missing plan main still returns normally; the output is only checked for what must be
    // absent.
    String out = run("missing", nsWdir.resolve("nosuch.jmx").toString(), "c");
    // No thread group line is printed for this sub-project.
    assertFalse(out.contains("shop/missing/"), out);
    // The stream of Files.list is closed by the try block; the folder exists only because run
    // created it.
    try (var files = Files.list(subPath("missing").resolve("scripts")))
    {
      assertEquals(0, files.count());
    }
    // No scenario is written under the name of the missing plan.
    assertFalse(Files.exists(subPath("missing").resolve("scenarios/nosuch.conf")));
  }
}
