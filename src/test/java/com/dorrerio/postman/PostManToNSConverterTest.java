/*
 * Drives PostManToNSConverter.main on Postman folders copied from the test resources into a temp
 * workspace, with NS_WDIR pointed at that workspace. Each test uploads a folder and runs main with
 * the workspace, project and script type options plus any extras. It then checks the flow files,
 * runlogic, registrations and scenario written under Proj/Sub. assertInOrder checks that generated
 * text holds its pieces in sequence. The later tests cover the refusal of existing scripts and the
 * -o replace option.
 */
package com.dorrerio.postman;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PostManToNSConverterTest
{
  @TempDir
  Path tempDir;
  private Path project;

  @BeforeEach
  void setUp() throws Exception
  {
    // Set before each test, because every test has its own temp folder.
    System.setProperty("NS_WDIR", tempDir.toString());
    project = tempDir.resolve("workspace/ws/prof/dorrerio/Proj/Sub");
    // main writes into these two folders under the project, so they are created first.
    Files.createDirectories(project.resolve("scripts"));
    Files.createDirectories(project.resolve("scenarios"));
  }

  /** Copies a test folder to <tempDir>/up/Scen/<name>, so that the fifth "/" segment is the scenario name when tempDir is /tmp/<x>. */
  private Path upload(String name) throws Exception
  {
    Path dir = tempDir.resolve("up/Scen/" + name);
    FileUtils.copyDirectory(Paths.get(getClass().getResource("/postman/" + name).toURI()).toFile(), dir.toFile());
    return dir;
  }

  /** Runs main as a user would and gives what it printed. */
  private String run(Path dir, String... extra) throws Exception
  {
    // -t WebC(HTTP/HTML) is the type under which the tests then find .c flow files.
    String[] args = { "-w", "ws/prof", "-d", dir.toString(), "-p", "Proj/Sub", "-t", "WebC(HTTP/HTML)" };
    // Extra options are appended after the fixed ones, so a test can add -o 1.
    String[] all = Arrays.copyOf(args, args.length + extra.length);
    System.arraycopy(extra, 0, all, args.length, extra.length);
    PrintStream out = System.out;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setOut(new PrintStream(buf, true));
    try
    {
      PostManToNSConverter.main(all);
    }
    finally
    {
      System.setOut(out);
    }
    return buf.toString();
  }

  private String read(String relPath) throws Exception
  {
    return new String(Files.readAllBytes(project.resolve(relPath)));
  }

  private Path scenario(Path dir)
  {
    // Example: /tmp/x/up/Scen/upload split on "/" gives "", tmp, x, up, Scen and upload, so index
    // 4 is Scen and the file is scenarios/Scen.conf. A deeper temp path would pick a different
    // segment.
    return project.resolve("scenarios/" + dir.toString().split("/")[4] + ".conf");
  }

  private static void assertInOrder(String text, String... parts)
  {
    // Each part is searched from one past the previous match's start, so parts must start in order
    // but may overlap. A missing part returns -1, which is never above at, so the assertion fails.
    int at = -1;
    for (String part : parts)
    {
      int next = text.indexOf(part, at + 1);
      assertTrue(next > at, part + " after index " + at + " in\n" + text);
      at = next;
    }
  }

  @Test
  void convertsV1DumpAndV2CollectionOfOneFolder() throws Exception
  {
    Path dir = upload("upload");
    run(dir);

    String v1Flow = read("scripts/Shop_API_v1/flow.c");
    assertInOrder(v1Flow, "void flow()", "ns_save_string(\"dev.example.com\", \"host\")", "\"URL=http://{{host}}/home\"",
        "\"HEADER=X-Trace: 1\"    );", "\"METHOD=POST\",\n        BODY_BEGIN,\n            \"{\\\"user\\\":\\\"a\\\"}\",\n        BODY_END\n    );");
    // The same variable name coming from a second value gets a _1 suffix instead of clashing.
    assertTrue(v1Flow.contains("ns_save_string(\"qa.example.com\", \"host_1\")"), v1Flow);
    // the top-level folder's flow holds its subfolder's requests too
    assertInOrder(read("scripts/Shop_API_v1/Cart_Ops.c"), "void Cart_Ops()", "\"sku:\\\"42\\\"\n            qty:2\"", "ns_web_url (\"Pay\"",
        "\"METHOD=PUT\",\n        BODY_BEGIN,\n            \"qty=3\",");
    // Compared as sets, so line order and repeated lines are not checked.
    assertEquals(new HashSet<>(Arrays.asList("nsl_decl_var(host);", "nsl_decl_var(host_1);", "nsl_decl_var(token);")),
        new HashSet<>(Arrays.asList(read("scripts/Shop_API_v1/registrations.spec").split("\n"))));
    assertInOrder(read("scripts/Shop_API_v1/runlogic/runlogic.c"), "{\n      flow();\n      Cart_Ops();\n    }");

    String v2Flow = read("scripts/OrdersAPI_v2/flow.c");
    assertInOrder(v2Flow, "ns_web_url (\"List_Orders\"", "\"HEADER=Accept:application/json\"    );", "ns_web_url (\"Get_Status\"",
        "\"HEADER=X-Key:k1\"    );");
    assertInOrder(read("scripts/OrdersAPI_v2/Order_Admin.c"), "void Order_Admin()",
        "\"HEADER=Content-Type:application/json\",\n        BODY_BEGIN,\n            \"{\\\"id\\\":1}\",",
        "\"HEADER=Content-Type:application/x-www-form-urlencoded\",\n        BODY_BEGIN,\n            \"state:paid\n            note:x\",",
        "\"HEADER=Content-Type:text/plain\",\n        BODY_BEGIN,\n            \"hi\",", "\"HEADER=Content-Type:text/html\",\n        BODY_BEGIN,");
    // the folder after a request gets its place; the request after it adds no second flow
    assertInOrder(read("scripts/OrdersAPI_v2/runlogic/runlogic.c"), "{\n      flow();\n      Order_Admin();\n    }");

    String scen = new String(Files.readAllBytes(scenario(dir)));
    // Only the fixed start of the SGRP line and the two script paths are checked, not the text
    // between them.
    assertTrue(scen.contains("SGRP Group1 NA NA Internet 0 Proj/Sub/"), scen);
    assertTrue(scen.contains(" Proj/Sub/Shop_API_v1 1") && scen.contains(" Proj/Sub/OrdersAPI_v2 1"), scen);
    // The .txt beside the upload folder pairs collection keys with script names. Split on ":" and
    // newline, its tokens must be exactly these four, in any order.
    assertEquals(new HashSet<>(Arrays.asList("collection0", "collection1", "Shop_API_v1", "OrdersAPI_v2")),
        new HashSet<>(Arrays.asList(new String(Files.readAllBytes(Paths.get(dir + ".txt"))).split("[:\n]"))));
  }

  @Test
  void readsBareV1CollectionNumbersRepeatedKeysAndRefusesOtherDumpVersions() throws Exception
  {
    Path dir = upload("rules");
    run(dir);
    // script names keep letters, digits, "_" and spaces, each space becoming "_"
    assertTrue(read("scripts/Bare_v1_Cart__Pay/flow.c").contains("\"URL=http://shop.example.com/cart\""));
    assertInOrder(read("scripts/Env_Dump/flow.c"), "ns_save_string(\"", "ns_save_string(\"", "ns_save_string(\"");
    String flow = read("scripts/Env_Dump/flow.c");
    // Three values under the one key host are saved as host, host_1 and host_2.
    assertTrue(flow.contains("(\"a\", \"host\")") && flow.contains("(\"b\", \"host_1\")") && flow.contains("(\"c\", \"host_2\")"), flow);
    assertTrue(Files.exists(scenario(dir)));

    Path v2dump = upload("v2dump");
    String out = run(v2dump);
    // A dump of another version is refused, leaving neither a script folder nor a .txt mapping.
    assertTrue(out.contains("Only version 1 of collection json is supported"), out);
    assertFalse(Files.exists(project.resolve("scripts/Later_Dump")));
    assertFalse(Files.exists(Paths.get(v2dump + ".txt")));
  }

  @Test
  void refusesExistingScriptsUnlessReplaced() throws Exception
  {
    Path dir = upload("rules");
    run(dir);
    File marker = project.resolve("scripts/Env_Dump/mine.txt").toFile();
    assertTrue(marker.createNewFile());
    // Deleting the scenario lets the next two runs show whether each of them wrote one.
    Files.delete(scenario(dir));

    String out = run(dir);
    assertTrue(out.contains("Error: Scripts already exists - ["), out);
    assertTrue(marker.exists());
    // On refusal nothing is replaced and no scenario is written.
    assertFalse(Files.exists(scenario(dir)));

    // -o 1 replaces the whole folder, so the extra file is gone.
    run(dir, "-o", "1");
    assertFalse(marker.exists());
    assertTrue(Files.exists(project.resolve("scripts/Env_Dump/flow.c")));
    assertTrue(Files.exists(scenario(dir)));
  }

  @Test
  void replaceForcedForOneFileDoesNotCarryToTheNext() throws Exception
  {
    Path dir = upload("rules");
    // the second file the converter reads has its script already; the first has none
    boolean envSecond = dir.toFile().listFiles()[1].getName().equals("env_dump.json");
    // File.listFiles has no fixed order, so the test finds which file comes second and gives the
    // existing script to that one.
    Path marker = project.resolve("scripts/" + (envSecond ? "Env_Dump" : "Bare_v1_Cart__Pay") + "/mine.txt");
    Files.createDirectories(marker.getParent());
    Files.createFile(marker);

    String out = run(dir);
    assertTrue(out.contains("Error: Scripts already exists - [" + marker.getParent().getFileName() + "]"), out);
    assertTrue(Files.exists(marker));
    // The other file's script is still written in the same run that refuses one.
    assertTrue(Files.exists(project.resolve("scripts/" + (envSecond ? "Bare_v1_Cart__Pay" : "Env_Dump") + "/flow.c")));
  }
}
