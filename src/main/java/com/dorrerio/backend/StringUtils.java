package com.dorrerio.backend;

/**
 * Text helpers of the backend listener.
 */
public class StringUtils
{
  /**
   * Escapes the characters that have a meaning in HTML: &amp; &lt; &gt; &quot; and &#39;.
   */
  public static String encodeHtml(String text)
  {
    // Null gives back null, not an empty string.
    if (text == null)
      return null;
    // The builder starts at the input length; each escape makes the text longer than that.
    StringBuilder sb = new StringBuilder(text.length());
    for (char c : text.toCharArray())
    {
      switch (c)
      {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }
}
