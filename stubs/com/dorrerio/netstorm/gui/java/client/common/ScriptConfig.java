/*
 * Stand-in for the controller's com.dorrerio.netstorm.gui.java.client.common.ScriptConfig (the
 * controller's library is not available): the recorder's named settings.
 */
package com.dorrerio.netstorm.gui.java.client.common;

import java.util.HashMap;
import java.util.Map;

public class ScriptConfig
{
  private Map<String, String> configParams = new HashMap<String, String>();

  public void addConfigParam(String name, String value)
  {
    configParams.put(name, value);
  }
}
