/*
 * Stand-in for the controller's com.dorrerio.scenarioV2.service.impl.ScenarioServiceImpl (the
 * controller's library is not available): saves a scenario sent as key/value data (section ->
 * keyword -> rows of columns) as its .conf file, one line "KEYWORD col1 col2 ..." per row, the
 * layout the project's own scenario writers use. Sections follow one another; keywords and rows
 * keep their order. The file is <project>/<subproject>/scenarios/<scenario>.conf in the user's
 * workspace (named after the user; the internal user "dorrerio" works in "admin") under the
 * profile made active for the user with TestAssetUtility.setActiveWorkProfile.
 */
package com.dorrerio.scenarioV2.service.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import com.dorrerio.common.utils.ScriptUtils;
import com.dorrerio.scenarioV2.dto.ScenRequestParam;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.TestAssetUtility;

public class ScenarioServiceImpl
{
  private static final Logger logger = LogManager.getLogger(ScenarioServiceImpl.class);

  /**
   * key is the caller's request key; the stand-in keeps no sessions and does not check it.
   * Throws when the scenario name is not "project/subproject/scenario", there is no data or the
   * file cannot be written.
   */
  public void saveScenarioHandler(ScenRequestParam param, String key) throws Exception
  {
    logger.trace(">> method start");
    String[] names = param.getScenName().split("/");
    if (names.length != 3 || param.getKeyValueData() == null)
      throw new IllegalArgumentException("No scenario data for '" + param.getScenName() + "'");

    StringBuilder confData = new StringBuilder();
    for (LinkedHashMap<String, ArrayList<ArrayList<String>>> section : param.getKeyValueData().values())
    {
      for (Map.Entry<String, ArrayList<ArrayList<String>>> keyword : section.entrySet())
      {
        for (ArrayList<String> row : keyword.getValue())
          confData.append(keyword.getKey() + (row.isEmpty() ? "" : " " + String.join(" ", row)) + "\n");
      }
    }

    String workspace = param.getUserName().equals("dorrerio") ? "admin" : param.getUserName();
    String profile = TestAssetUtility.getActiveWorkProfile(param.getUserName());
    File confFile = new File(TestAssetUtility.getTAPath(workspace, profile, names[0], names[1]) + "scenarios/" + names[2] + ".conf");
    logger.debug("-- saving scenario {} (mode {}, test run {})", confFile, param.getScenMode(), param.getTestRunNum());
    confFile.getParentFile().mkdirs();
    if (!ScriptUtils.writeDataToFile(confFile.getPath(), confData.toString(), false))
      throw new Exception("Unable to write " + confFile);
    logger.trace("<< method end");
  }
}
