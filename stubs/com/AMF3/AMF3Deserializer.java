/*
 * Stand-in for the controller's com.AMF3.AMF3Deserializer (the controller's library is not
 * available, and no served package turns an AMF3 body into the XML the caller wants). It declines:
 * init() gives false, so HttpRequsetBodyFormatter keeps the raw body.
 */
package com.AMF3;

import java.io.InputStream;

import com.dorrerio.netstorm.gui.java.client.common.ScriptLog;

public class AMF3Deserializer
{
  public AMF3Deserializer(InputStream input, int start, int length, ScriptLog scriptLog)
  {
  }

  public boolean init()
  {
    return false;
  }

  public StringBuffer getXmlData()
  {
    return null;
  }
}
