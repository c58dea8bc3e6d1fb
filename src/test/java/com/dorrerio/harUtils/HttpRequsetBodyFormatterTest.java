package com.dorrerio.harUtils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpRequsetBodyFormatterTest
{
  @TempDir
  Path scriptDir;

  private String format(boolean nameValuePairs, String contentType, String body) throws IOException
  {
    Files.createDirectories(scriptDir.resolve("dump/flow"));
    HttpRequsetBodyFormatter formatter = new HttpRequsetBodyFormatter(scriptDir.toString(), "flow", "c", 10240.0);
    formatter.setEnableDisableNameValuePair(nameValuePairs);
    formatter.setnameValueEscapeChars("");
    return formatter.formatReqBody("--Request \nPOST http://h/x\nContent-Type: " + contentType + "\n----", body.getBytes(), "page", 1, 0, true).toString();
  }

  @Test
  void formBodiesSplitIntoDecodedPairsWhileJsonStaysOneBody() throws IOException
  {
    String form = format(true, "application/x-www-form-urlencoded", "user=a%20b&q=%22x%22");
    assertTrue(form.contains("ITEMDATA,\n"), form);
    assertTrue(form.contains("\"Name=user\", \"Value=a b\""), form);
    assertTrue(form.contains("\"Name=q\", \"Value=\\\"x\\\"\""), form);

    String json = format(true, "application/json", "{\"k\":\"v=1\"}");
    assertFalse(json.contains("ITEMDATA"), json);
    assertTrue(json.contains("BODY_BEGIN,\n            \"{\\\"k\\\":\\\"v=1\\\"}\",\n"), json);
  }

  @Test
  void inlineBodiesEscapeTheirBackslashesAndQuotes() throws IOException
  {
    assertTrue(format(false, "application/json", "{\"msg\":\"he said \\\"hi\\\"\",\"dir\":\"C:\\\\tmp\"}").contains("\"{\\\"msg\\\":\\\"he said \\\\\\\"hi\\\\\\\"\\\",\\\"dir\\\":\\\"C:\\\\\\\\tmp\\\"}\""));
    assertTrue(format(true, "text/plain", "say \\\"hi\\\" in C:\\tmp").contains("\"say \\\\\\\"hi\\\\\\\" in C:\\\\tmp\""));
  }
}
