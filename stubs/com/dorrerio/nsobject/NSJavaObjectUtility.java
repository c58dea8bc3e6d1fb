/*
 * Stand-in for the controller's com.dorrerio.nsobject.NSJavaObjectUtility (the controller's
 * library is not available, and no served package turns a serialized Java object into the text the
 * caller wants). It declines: getObjectBasedType gives null with a reason in errBuffer, so
 * HttpRequsetBodyFormatter writes the raw body to a file as its own fallback does.
 */
package com.dorrerio.nsobject;

public class NSJavaObjectUtility
{
  public NSJavaObjectUtility(int type)
  {
  }

  public byte[] getObjectBasedType(int type, byte[] body, StringBuffer errBuffer)
  {
    errBuffer.append("Serialized Java object conversion is not available");
    return null;
  }
}
