/*
 * Calls HttpRequsetBodyFormatter.formatReqBody on form, JSON, plain-text and multipart bodies and
 * checks the script text it returns, along with the files it writes under scriptDir. Each call
 * builds a fresh formatter over the temporary folder, with name-value pairs switched on or off and
 * no extra escape characters. The Content-Type in the header block decides how the body is
 * handled.
 */
package com.dorrerio.harUtils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class HttpRequsetBodyFormatterTest
{
  @TempDir
  Path scriptDir;

  private String format(boolean nameValuePairs, String contentType, String body) throws IOException
  {
    // Every string passed through here is ASCII, so the platform charset used by getBytes does not
    // change the bytes.
    return format(nameValuePairs, contentType, body.getBytes());
  }

  private String format(boolean nameValuePairs, String contentType, byte[] body) throws IOException
  {
    // The raw-body dump ends up under dump/flow, checked in the multipart test.
    Files.createDirectories(scriptDir.resolve("dump/flow"));
    HttpRequsetBodyFormatter formatter = new HttpRequsetBodyFormatter(scriptDir.toString(), "flow", "c", 10240.0);
    formatter.setEnableDisableNameValuePair(nameValuePairs);
    formatter.setnameValueEscapeChars("");
    // The header block imitates a captured request, with the Content-Type filled in. The page name
    // "page" is what gives the dump its name, page_main_url.body.
    return formatter.formatReqBody("--Request \nPOST http://h/x\nContent-Type: " + contentType + "\n----", body, "page", 1, 0, true).toString();
  }

  @Test
  void formBodiesSplitIntoDecodedPairsWhileJsonStaysOneBody() throws IOException
  {
    String form = format(true, "application/x-www-form-urlencoded", "user=a%20b&q=%22x%22");
    assertTrue(form.contains("ITEMDATA,\n"), form);
    // %20 decodes to a space before the value is written.
    assertTrue(form.contains("\"Name=user\", \"Value=a b\""), form);
    // %22 decodes to a quote, which is then escaped for the C string.
    assertTrue(form.contains("\"Name=q\", \"Value=\\\"x\\\"\""), form);

    String path = format(true, "application/x-www-form-urlencoded", "dir=C%3A%5Cnew");
    // %3A%5C decodes to a colon and a backslash; the backslash is doubled in the C string.
    assertTrue(path.contains("\"Name=dir\", \"Value=C:\\\\new\""), path);

    // An item without '=' (a doubled '&' leaves an empty one) keeps the body whole
    assertTrue(format(true, "application/x-www-form-urlencoded", "a=1&&b=2").contains("\"a=1&&b=2\""));
    assertTrue(format(true, "application/x-www-form-urlencoded", "a=1&flag").contains("\"a=1&flag\""));

    String json = format(true, "application/json", "{\"k\":\"v=1\"}");
    // JSON is never split into pairs, even with pairs on and an '=' in its text.
    assertFalse(json.contains("ITEMDATA"), json);
    assertTrue(json.contains("BODY_BEGIN,\n            \"{\\\"k\\\":\\\"v=1\\\"}\",\n"), json);
  }

  @Test
  void inlineBodiesEscapeTheirBackslashesAndQuotes() throws IOException
  {
    // The JSON already holds escaped quotes and backslashes; each of those characters is escaped
    // once more, so every backslash doubles and every quote gains one.
    assertTrue(format(false, "application/json", "{\"msg\":\"he said \\\"hi\\\"\",\"dir\":\"C:\\\\tmp\"}").contains("\"{\\\"msg\\\":\\\"he said \\\\\\\"hi\\\\\\\"\\\",\\\"dir\\\":\\\"C:\\\\\\\\tmp\\\"}\""));
    assertTrue(format(true, "text/plain", "say \\\"hi\\\" in C:\\tmp").contains("\"say \\\\\\\"hi\\\\\\\" in C:\\\\tmp\""));
  }

  @Test
  void multipartPartsKeepTheirBodyLinesAndBytes() throws IOException
  {
    // Binary bytes, including line-break, zero and high values, so any text round trip of the part
    // would change them.
    byte[] png = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, (byte) 0xff, (byte) 0xd8, 0x00, 0x0a};
    ByteArrayOutputStream body = new ByteArrayOutputStream();
    // Two parts: a text field named note, then a file part named img with its own Content-Type.
    body.write(("--XyZ\r\nContent-Disposition: form-data; name=\"note\"\r\n\r\ntesting 1 2\r\n"
        + "--XyZ\r\nContent-Disposition: form-data; name=\"img\"; filename=\"a.png\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
    body.write(png);
    body.write("\r\n--XyZ--\r\n".getBytes(StandardCharsets.UTF_8));

    String script = format(false, "multipart/form-data; boundary=XyZ", body.toByteArray());
    // The part's content line must not be read as a header.
    assertFalse(script.contains("HEADER=testing"), script);
    assertTrue(script.contains("\"testing 1 2\""), script);

    // the part's bytes go to the include file unchanged, and the raw body to the dump
    Path[] files;
    try (Stream<Path> list = Files.list(scriptDir.resolve("http_request_body")))
    {
      files = list.toArray(Path[]::new);
    }
    // Only the file part is written to an include file; the text part stays inline.
    assertEquals(1, files.length);
    assertTrue(script.contains("$CAVINCLUDE_NOPARAM$=http_request_body/" + files[0].getFileName()), script);
    assertArrayEquals(png, Files.readAllBytes(files[0]));
    // The dump holds the whole body byte for byte, boundaries included.
    assertArrayEquals(body.toByteArray(), Files.readAllBytes(scriptDir.resolve("dump/flow/http_request_body/page_main_url.body")));
  }
}
