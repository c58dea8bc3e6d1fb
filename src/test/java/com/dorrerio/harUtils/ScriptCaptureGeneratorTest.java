/*
 * Builds one step from an anonymous AbstractElement and one URLTracker keyed by that step's name,
 * runs ScriptCaptureGenerator.generate into a temporary folder, and checks that dollar signs and
 * backslashes in the step name, URL and headers come out in script.capture unchanged.
 */
package com.dorrerio.harUtils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScriptCaptureGeneratorTest
{
  @TempDir
  Path dir;

  @Test
  void stepNamesUrlsAndHeadersWithDollarsAndBackslashesAreCopiedAsTheyAre() throws IOException
  {
    // Only getSimpleName is overridden, to give the step the type ns_link.
    AbstractElement click = new AbstractElement()
    {
      public String getSimpleName()
      {
        return "ns_link";
      }
    };
    click.setStepName("pay$1");
    URLTracker url = new URLTracker();
    url.setUrl("http://h/a?$top=5&p=C:\\x");
    url.setRequestMethod("GET");
    url.setRequestHeaderList(List.of("Cookie: id=$1", "Referer: http://h/", "X-Other: y"));

    // The map key is the step's name; that key is what links the URL to the step.
    new ScriptCaptureGenerator().generate(dir.toString(), Map.of("pay$1", List.of(url)), List.of(click));

    String capture = Files.readString(dir.resolve("script.capture"));
    assertTrue(capture.contains("case pay$1: "), capture);
    assertTrue(capture.contains("URL=http://h/a?$top=5&p=C:\\x,"), capture);
    // Cookie and Referer lines are expected back to back, separated by CRLF.
    assertTrue(capture.contains("HEADER=Cookie: id=$1,\r\nHEADER=Referer: http://h/\r\n"), capture);
  }
}
