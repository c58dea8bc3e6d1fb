/*
 * Checks how the listener is attached to a plan file. Each attach writes a copy beside the
 * original, named with _cav and then a counter, holding the backend listener under the TestPlan,
 * and leaves the original unchanged. The name of the latest copy is written into .Main. A plan
 * whose file name is longer than 64 characters is refused.
 */
package com.dorrerio.JmxExecutor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dorrerio.backend.JobSupport;

import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.jmeter.save.SaveService;
import org.apache.jmeter.testelement.TestPlan;
import org.apache.jmeter.visualizers.backend.BackendListener;
import org.apache.jorphan.collections.HashTree;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AttachListenerToJmxTest
{
  /**
   * The class name that attach puts into the BackendListener element; the test reads it back from
   * the saved copy.
   */
  private static final String LISTENER = "com.dorrerio.backend.CavJMBackendListener";

  @TempDir
  Path dir;

  @Test
  void writesNumberedCavCopiesWithTheListenerUnderTheTestPlan() throws Exception
  {
    Path plan = JobSupport.writePlan(dir, "plan.jmx", 1);
    String original = Files.readString(plan);

    // The first copy is plan_cav.jmx; once it exists, the second attach writes plan_cav1.jmx
    // instead of overwriting it.
    assertEquals(dir.resolve("plan_cav.jmx").toString(), JobSupport.attach(plan, LISTENER));
    assertEquals(dir.resolve("plan_cav1.jmx").toString(), JobSupport.attach(plan, LISTENER));

    assertEquals(original, Files.readString(plan));
    // .Main holds only the name of the latest copy, with no newline.
    assertEquals("JMX_FILE_NAME=plan_cav1.jmx", Files.readString(dir.resolve(".Main")));
    // The copy is loaded again with JMeter's SaveService; the first top-level element must be the
    // TestPlan and the listener one of its direct children.
    HashTree tree = SaveService.loadTree(dir.resolve("plan_cav.jmx").toFile());
    Object testPlan = tree.list().iterator().next();
    assertTrue(testPlan instanceof TestPlan);
    BackendListener listener = (BackendListener) tree.get(testPlan).list().stream()
        .filter(o -> o instanceof BackendListener).findFirst().orElseThrow();
    assertEquals(LISTENER, listener.getClassname());
  }

  @Test
  void fileNameOver64CharactersIsRefused() throws Exception
  {
    // 61 characters and ".jmx" make 65, one more than the limit, so the copy is not written; 60
    // and ".jmx" make exactly 64 and pass.
    Path tooLong = JobSupport.writePlan(dir, "a".repeat(61) + ".jmx", 1);
    assertEquals("Error: Maximum allowed characters is 64.", JobSupport.attach(tooLong, LISTENER).trim());
    assertFalse(Files.exists(dir.resolve("a".repeat(61) + "_cav.jmx")));

    Path atLimit = JobSupport.writePlan(dir, "b".repeat(60) + ".jmx", 1);
    assertEquals(dir.resolve("b".repeat(60) + "_cav.jmx").toString(), JobSupport.attach(atLimit, LISTENER));
  }
}
