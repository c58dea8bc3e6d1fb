/*
 * Reads a scenario's JSON configuration from the workspace, converts each script it defines on a
 * small thread pool, then saves the scenario through the scenario service. main parses
 * command-line options into instance fields, fetches the build version, then calls readJsonFile.
 * readJsonFile resolves project, subproject and scenario from the -p path, loads scenario.json
 * with Gson, submits one JsonScriptConverter per script entry, polls until they finish and passes
 * the scenario section to saveScenario. Options must be parsed first because reading and saving
 * rely on workspaceWithProfile, filePath, userName and pk. createScenario turns schedule maps into
 * SCHEDULE and SGRP lines and writes them as a .conf file.
 */
package com.dorrerio.jsonToNS;

import com.dorrerio.jsonToNS.dto.APIConfigDTO;
import com.dorrerio.jsonToNS.dto.APIConfigScriptsDTO;
import com.dorrerio.scenarioV2.dto.ScenRequestParam;
import com.dorrerio.scenarioV2.service.impl.ScenarioServiceImpl;
import com.google.gson.Gson;

import gnu.getopt.Getopt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import javax.ws.rs.core.Context;
import javax.ws.rs.core.UriInfo;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.ScriptUtilsBean;
import pac1.Bean.TestAssetUtility;

public class JsonParser {
  @Context
  UriInfo info;
  private final String className = "JsonParser";
  private String filePath = "";
  private String debugFlag = "off";
  private String scenarioName = "";
  private String userName = "";
  /**
   * Static so main can set it after option parsing; readJsonFile hands the same value to every
   * converter task.
   */
  private static String buildVersion = "";
  private final static Logger logger = LogManager.getLogger(JsonParser.class);
  private String scriptType = "";
  /**
   * Expected to hold at least one '/', since saveScenario takes the second segment as the active
   * profile name.
   */
  public static String workspaceWithProfile;
  /**
   * Project and subproject stay "default" only when -p has no slash; otherwise readJsonFile
   * overwrites both from the path.
   */
  private String projectName = "default";
  private String subProjectName = "default";
  private String pk = "";
  /**
   * Set by -d; when true, saveScenario also saves the dot-prefixed debug copy of the scenario.
   */
  private boolean isDebugScen = false;

  private boolean parseOption(String args[]) {
    logger.trace(">> method start");

    try {
      boolean sFlag = false, pFlag = false, uFlag = false, fFlag = false;
      boolean kFlag = false, dFlag = false;
      int opt;

      // A letter followed by ':' needs an argument, so -s, -p, -u, -f, -S, -k and -d take values,
      // while -D is a bare switch.
      String argstr = "s:p:u:f:S:k:d:D";

      // loop thru command line and extract and validate command line and script parameters.
      Getopt g = new Getopt("JsonParser", args, argstr);
      while ((opt = g.getopt()) != -1) {
        switch (opt) {

          case 's':
            // Each value-taking option passes its own "already seen" flag, so a second occurrence
            // of the same option ends the process in getAndCheckOptArg.
            workspaceWithProfile = getAndCheckOptArg(sFlag, opt, g);
            // A workspace starting with "dorrerio" is renamed to start with "admin"; replace
            // changes every occurrence of "dorrerio", not just the prefix.
            if(workspaceWithProfile.startsWith("dorrerio")) {
              workspaceWithProfile = workspaceWithProfile.replace("dorrerio", "admin");
            }
            sFlag = true;
            break;

          case 'p':
            filePath = getAndCheckOptArg(pFlag, opt, g);
            pFlag = true;
            break;

          case 'u':
            userName = getAndCheckOptArg(uFlag, opt, g);
            uFlag = true;
            break;

          case 'f':
            String format = getAndCheckOptArg(fFlag, opt, g);
            if(null != format) {
              // Stored lower-cased, but readJsonFile overwrites this field for each script it
              // submits.
              scriptType = format.toLowerCase();
            }
            fFlag = true;
            break;

          case 'k':
            pk = getAndCheckOptArg(kFlag, opt, g);
            kFlag = true;
            break;

          case 'd':
            String isDebug = getAndCheckOptArg(dFlag, opt, g);
            // Only the exact value "0" disables it; "-d 1" or "-d yes" both turn debug-scenario
            // saving on.
            isDebugScen = !isDebug.equals("0");
            dFlag = true;
            break;

          case 'D':
            debugFlag = "on";
            break;

          default:
            // If any invalid option is passed
            usage("Invalid option " + opt + " option.");
        }
      }
      logger.debug("-- filePath = {}, userName = {}", () -> filePath, () -> userName);
      logger.trace("<< method end");
      return true;
    } catch (Exception e) {
      logger.fatal("Error - In parsing shell arguments. Error = {}", () -> e);
      return false;
    }
  }

  /**
   * Returns the option's argument only when it passes both checks; a duplicate, a missing value,
   * or a value starting with '-' (as in "-p -u", where "-u" is taken as the path) goes to usage,
   * which exits.
   */
  private String getAndCheckOptArg(boolean duplicate, int opt, Getopt g) {
    logger.trace(">> method start");
    logger.debug("-- checking option duplicate={} value={}", () -> duplicate, () -> g.getOptarg());
    if (duplicate) {
      usage("Duplicate " + opt + " option.");
    }

    String optArg = g.getOptarg();

    if (optArg == null || optArg.startsWith("-")) {
      usage("Invalid option argument - " + optArg + ", for option " + opt);
    }
    logger.trace("<< method end");
    return optArg;
  }

  /**
   * Prints the error to stdout, logs it as fatal and exits with status -1, so callers never
   * continue after it.
   */
  private void usage(String err) {
    System.out.println("Error:" + err);
    logger.fatal("Error: Usage -  nsu_json_to_cav_script -p json file path -u user -D to enable debug log. Error = {}", () -> err);
    System.exit(-1);
  }

  private void readJsonFile() {
    logger.trace(">> method start");
    Gson gson = new Gson();

    try {

      // A path with a slash must have at least three segments (project/subproject/scenario), or
      // indexing arr[2] throws and the process exits; a path without a slash is a scenario name
      // under "default" for both project and subproject.
      if (filePath != null && filePath.indexOf("/") == -1) {
        // A bare scenario name becomes a full path, e.g. "checkout" turns into
        // "default/default/checkout".
        filePath = projectName + "/" + subProjectName + "/" + filePath;
      }
      if (filePath != null && filePath.indexOf("/") != -1) {
        // Segments beyond the third are ignored: "p/s/scen/extra" still yields scenario "scen".
        String[] arr = filePath.split("/");
        projectName = arr[0];
        subProjectName = arr[1];
        scenarioName = arr[2];
      }
      // The scenario directory is the project directory followed by "scenarios/<scenarioName>";
      // the JSON is read from scenario.json inside it.
      String scenAbsPath = TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName) + "scenarios/" + scenarioName;

      APIConfigDTO apiConfiguration;
      try (FileReader reader = new FileReader(scenAbsPath + "/scenario.json")) {
        apiConfiguration = gson.fromJson(reader, APIConfigDTO.class);
      }
      // Schedule entries only supply the pool size here; which scripts get converted comes from
      // the keys of the scripts map below.
      List<HashMap<String, String>> execList = apiConfiguration.getSchedule();
      Map reporting = null;

      ArrayList<String> scenarioList = new ArrayList<String>();

      for (Map<String, String> value : execList) {
        scenarioList.add(value.get("script"));
      }

      Map<String, APIConfigScriptsDTO> scenObjects = apiConfiguration.getScripts();

      Set<String> keySet = scenObjects.keySet();
      APIConfigScriptsDTO scriptObj;
      ThreadPoolExecutor executor = null;

      int fixedNoThread = scenarioList.size();
      // Pool size is the number of schedule entries capped at 5, e.g. 8 entries give 5 threads;
      // with 0 entries no pool is made, no script is converted, and saveScenario still runs.
      fixedNoThread = fixedNoThread > 5 ? 5 : fixedNoThread;

      if (fixedNoThread > 0) {
        executor = (ThreadPoolExecutor) Executors.newFixedThreadPool(fixedNoThread);
        for (String scriptName : keySet) {
          scriptObj = scenObjects.get(scriptName);

          // A null or empty script type defaults to "c"; the value is passed into each task when
          // it is created, so later overwrites of the field do not affect earlier tasks.
          if (scriptObj.getScriptType() != null && !scriptObj.getScriptType().equals("")) {
            scriptType = scriptObj.getScriptType();
          } else {
            scriptType = "c";
          }

          // The task's name joins scenario and script, e.g. script "login" in scenario "checkout"
          // gives "checkout_login".
          executor.execute(new JsonScriptConverter(scriptObj, this.scenarioName + "_" + scriptName, filePath, userName, buildVersion, scriptType, projectName, subProjectName, scriptName));
        }

        // Busy-waits in 2-second steps until the completed count reaches the submitted count, so
        // saveScenario only runs after conversions finish.
        while (executor.getTaskCount() != executor.getCompletedTaskCount()) {
          logger.debug("waiting for threads to complete {} / {}", executor.getCompletedTaskCount(), executor.getTaskCount());
          Thread.sleep(2000);
        }

        // Without shutdown, the pool's non-daemon worker threads would keep the JVM running after
        // main returns.
        executor.shutdown();
      }

      Map<String, String> confMap = apiConfiguration.getConfiguration();
      String testName = confMap.get("testname");
      // Saved under the full "project/subproject/scenario" path, using the scenario section of the
      // JSON as key-value data.
      saveScenario(filePath, apiConfiguration.getScenario());
      logger.trace("<< method end");

    } catch (Exception e) {
      // Any failure, including a missing scenario.json or a path with only two segments, ends the
      // process with status -1.
      logger.error("Exception while reading json file. Exception = {}", e);
      System.exit(-1);
    }
  }

  /**
   * Saves the scenario through ScenarioServiceImpl; with debug enabled it saves a second time
   * under a dot-prefixed name, reusing the same request object with only the name and data
   * replaced.
   */
  private void saveScenario(String filePath, HashMap<String, LinkedHashMap<String, ArrayList<ArrayList<String>>>> keyValueData) {
    try {
      ScenRequestParam param = new ScenRequestParam();
      ScenarioServiceImpl scenario = new ScenarioServiceImpl();
      param.setScenMode("0");
      param.setKeyValueData(keyValueData);
      param.setUserName(userName);
      param.setTestRunNum("-1");
      param.setScenName(filePath);
      param.setFromScript(true);
      // The profile is the second '/' segment, e.g. "ws/profile1" gives "profile1"; a workspace
      // without '/' throws and exits below.
      String profile = workspaceWithProfile.split("/")[1];
      TestAssetUtility.setActiveWorkProfile(userName, profile);

      scenario.saveScenarioHandler(param, pk);
      if (isDebugScen) {
        // Debug scenario is saved under the same directory with a leading dot
        String scenarioName = param.getScenName();
        // Only the last segment gets the dot, e.g. "p/s/checkout" becomes "p/s/.checkout".
        scenarioName = scenarioName.substring(0, scenarioName.lastIndexOf("/") + 1) + "." + scenarioName.substring(scenarioName.lastIndexOf("/") + 1);
        param.setScenName(scenarioName);
        Gson gson = new Gson();
        // Index 2 of "p/s/.checkout" is ".checkout", so the debug copy's own scenario.json
        // supplies the data for the second save.
        String scenAbsPath = TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName) + "scenarios/" + scenarioName.split("/")[2];
        logger.info("scenarioPath = {}", scenAbsPath);
        APIConfigDTO debugApiConfiguration;
        try (FileReader reader = new FileReader(scenAbsPath + "/scenario.json")) {
          debugApiConfiguration = gson.fromJson(reader, APIConfigDTO.class);
        }
        param.setKeyValueData(debugApiConfiguration.getScenario());
        scenario.saveScenarioHandler(param, pk);
      }
    } catch (Exception e) {
      logger.error("Exception in saving scenario = {}", e);
      System.exit(-1);
    }
  }

  /**
   * Builds a schedule configuration text in one of two layouts: a single ALL schedule when
   * scenList has exactly one map containing "scenarion", otherwise one numbered group per map. It
   * then adds an STYPE line, SGRP lines, fixed header settings and reporting lines, and writes the
   * result to "<scenarioName>.conf".
   */
  private void createScenario(ArrayList<Map<String, String>> scenList, String testName, ArrayList<String> scenarioList, Map reporting) throws Exception {
    logger.trace(">> method start");
    StringBuilder scheduleData = new StringBuilder();
    int groupInd = 1;
    String sgrpStr = "";
    boolean isFSR = false, isForAll = false, isFCU = false;
    boolean isFsrMode;


    if (scenList.size() == 1 && (scenList.get(0).containsKey("scenarion"))) { // script execution run in 1 group
      isForAll = true;
      Map<String, String> map = scenList.get(0);
      Set keySet = map.keySet();
      scheduleData.append("\nSCHEDULE ALL Start START IMMEDIATELY");
      scheduleData.append("\nSCHEDULE ALL Stabilize STABILIZATION TIME 0");

      if(keySet.contains("ramp-up"))
        scheduleData.append("\nSCHEDULE ALL RampUp RAMP_UP ALL TIME" + map.get("ramp-up") + " LINEARLY");
      else
        scheduleData.append("\nSCHEDULE ALL RampUp RAMP_UP ALL IMMEDIATELY");

      if(keySet.contains("duration"))
        scheduleData.append("\nSCHEDULE ALL Duration DURATION TIME " + map.get("duration"));
      else
        scheduleData.append("\nSCHEDULE ALL Duration DURATION TIME INDEFINITE");

      if(keySet.contains("ramp-down"))
        scheduleData.append("\nSCHEDULE ALL RampDown RAMP_DOWN ALL TIME " + map.get("ramp-down") + " LINEARLY");
      else
        scheduleData.append("\nSCHEDULE ALL RampDown RAMP_DOWN ALL IMMEDIATELY");

      String sgrpValue = "";
      // concurrency takes precedence over sessions-per-minute; with neither, each SGRP line gets a
      // user value of 1.
      if (keySet.contains("concurrency")) {
        sgrpValue = map.get("concurrency");
      } else if (keySet.contains("sessions-per-minute")) {
        sgrpValue = map.get("sessions-per-minute");
      } else {
        sgrpValue = "1";
      }

      for (String name : scenarioList) { // scenario value prepend with project and subproject and group no. append
        sgrpStr += "SGRP Group" + groupInd + " NA NA Internet 0 " + projectName + "/" + subProjectName + "/" + name + " " + sgrpValue + " \n";
      }
    }

    // Groups are numbered from 1 in list order, e.g. three maps produce Group1, Group2 and Group3
    // with matching SCHEDULE lines.
    if (!isForAll) {
      for (Map<String, String> map : scenList) {
        isFsrMode = false;
        scheduleData.append("\nSCHEDULE Group" + groupInd + " Group" + groupInd + "Start START IMMEDIATELY");
        scheduleData.append("\nSCHEDULE Group" + groupInd + " Group" + groupInd + "Stabilize STABILIZATION TIME 0");

        Set keySet = map.keySet();

        // concurrency marks the group FIX_CONCURRENT_USERS and sessions-per-minute marks it
        // FIX_SESSION_RATE; isFsrMode is reset for each map so only session-rate groups use the
        // TIME_SESSIONS ramp forms.
        if (keySet.contains("concurrency")) { // For FCU mode
          isFCU = true;

          sgrpStr += "SGRP Group" + groupInd + " NA FIX_CONCURRENT_USERS Internet 0 " + projectName + "/" + subProjectName + "/" + map.get("script") + " " + map.get("concurrency") + "\n";
        } else if (keySet.contains("sessions-per-minute")) { // for FSR mode
          isFsrMode = true;
          if (!isFSR)
            isFSR = true;

          sgrpStr += "SGRP Group" + groupInd + " NA FIX_SESSION_RATE Internet 0 " + projectName + "/" + subProjectName + "/" + map.get("script") + " " + map.get("sessions-per-minute") + "\n";
        } else {
          sgrpStr += "SGRP Group" + groupInd + " NA NA Internet 0 " + projectName + "/" + subProjectName + "/" + map.get("script") + " 1 \n";
        }

        if (keySet.contains("ramp-up") && !isFsrMode) // In case of FCU mode SCHEDULE RampUp SCHEDULE_RAMP_UP
          scheduleData.append("\nSCHEDULE Group" + groupInd + " Group" + groupInd + "RampUp RAMP_UP ALL TIME " + map.get("ramp-up") + " LINEARLY");
        else if (keySet.contains("ramp-up") && isFsrMode) // In case of FSR mode SCHEDULE RampUp SCHEDULE_RAMP_UP_SESSIONS
          scheduleData.append("\nSCHEDULE Group" + groupInd + " Group" + groupInd + "RampUp RAMP_UP ALL TIME_SESSIONS " + map.get("ramp-up") + " 0");
        else
          scheduleData.append("\nSCHEDULE Group" + groupInd + " Group" + groupInd + "RampUp RAMP_UP ALL IMMEDIATELY");

        if (keySet.contains("duration"))
          scheduleData.append("\nSCHEDULE Group" + groupInd + " Group" + groupInd + "Duration DURATION TIME " + map.get("duration"));
        else
          scheduleData.append("\nSCHEDULE Group" + groupInd + " Group" + groupInd + "Duration DURATION TIME INDEFINITE");

        if (keySet.contains("ramp-down") && !isFsrMode) // In case of FCU mode SCHEDULE RampDown SCHEDULE_RAMP_DOWN
          scheduleData.append("\nSCHEDULE Group" + groupInd + " Group" + groupInd + "RampDown RAMP_DOWN ALL TIME " + map.get("ramp-down") + " LINEARLY");
        else if (keySet.contains("ramp-down") && isFsrMode) // In case of FSR mode SCHEDULE RampDown SCHEDULE_RAMP_DOWN_SESSIONS
          scheduleData.append("\nSCHEDULE Group" + groupInd + " Group" + groupInd + "RampDown RAMP_DOWN ALL TIME_SESSIONS " + map.get("ramp-down") + " 0");
        else
          scheduleData.append("\nSCHEDULE Group" + groupInd + " Group" + groupInd + "RampDown RAMP_DOWN ALL IMMEDIATELY");
        groupInd++;
      }
    }
    // Groups [concurrency 10, sessions-per-minute 20] give MIXED_MODE and keep per-group mode
    // tokens; session-rate groups alone give FIX_SESSION_RATE with tokens replaced by NA;
    // otherwise no STYPE line is written and tokens also become NA.
    if (isFSR && isFCU) {
      scheduleData.append("\nSTYPE MIXED_MODE");

    } else if (isFSR && !isFCU) {
      scheduleData.append("\nSTYPE FIX_SESSION_RATE");
      sgrpStr = sgrpStr.replaceAll("FIX_CONCURRENT_USERS", "NA");
      sgrpStr = sgrpStr.replaceAll("FIX_SESSION_RATE", "NA");
    } else {
      sgrpStr = sgrpStr.replaceAll("FIX_CONCURRENT_USERS", "NA");
      sgrpStr = sgrpStr.replaceAll("FIX_SESSION_RATE", "NA");
    }

    scheduleData.append("\nSCHEDULE_BY GROUP");
    scheduleData.append("\nPROF_PCT_MODE NUM");
    scheduleData.append("\n" + sgrpStr);
    scheduleData.append("\nG_DISABLE_KA_HEADER ALL 1");
    scheduleData.append("\nG_CONTINUE_ON_PAGE_ERROR ALL ALL 1");
    scheduleData.append("\nG_DISABLE_ACCEPT_HEADER ALL 1");
    scheduleData.append("\nG_DISABLE_UA_HEADER ALL 1");
    scheduleData.append("\nG_DISABLE_CONNECTION_HEADER ALL 1");
    scheduleData.append("\nG_DISABLE_ACCEPT_ENC_HEADER ALL 1");

    // Reporting is optional; passfail.checkprofile names are joined with commas, e.g. names "a"
    // and "b" give "CHECK_PROFILE a,b" plus a REPORT_SET_GEN line.
    if (null != reporting) {
      logger.debug("-- reporting = {}", () -> reporting);
      Map passFail = (Map<String, Map>) reporting.get("passfail");

      if (null != passFail) {
        logger.debug("-- passFail = {}", () -> passFail);

        List<Map<String, String>> checkProfile = (List<Map<String, String>>) passFail.get("checkprofile");
        if (null != checkProfile) {
          logger.debug("-- checkProfile = {}", () -> checkProfile);

          String chkProfile = "";

          for (int i = 0; i < checkProfile.size(); i++) {
            Map map = checkProfile.get(i);

            logger.debug("-- map = {}", () -> map);

            if (null != map) {
              String name = (String) map.get("name");

              logger.debug("-- check profile name = {}", () -> name);

              if (null != name && !name.isEmpty())
                chkProfile += (i == checkProfile.size() - 1)? name: name + ",";
            }
          } // for checkProfile

          // Entries with a null map or an empty name are skipped, so an all-empty list adds no
          // CHECK_PROFILE or report lines.
          if (!chkProfile.isEmpty()) { // Ensure at least one checkProfile settings was present
            scheduleData.append("\nCHECK_PROFILE " + chkProfile);
            scheduleData.append("\nREPORT_SET_GEN 3 SummaryReportTemplate PerformanceReport Elapsed 1 PerformanceDefaultThresholds");
          }
        }
      }

      String emailAddress = (String) reporting.get("email");

      if (null != emailAddress && !emailAddress.isEmpty())
          scheduleData.append("\nREPORT_MAIL_SETTING 1 " + emailAddress);
    }

    // Points back at the scenario.json below the scenario path that the configuration was built
    // from.
    scheduleData.append("\nYAML_PATH " + filePath + "/scenario.json");

    // Any existing .conf for this scenario is deleted and replaced by the new text.
    String scenarioPath = TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName) + "scenarios/" + scenarioName + ".conf";
    File scenFile = new File(scenarioPath);
    if (scenFile.exists())
      scenFile.delete();

    FileOutputStream fos = new FileOutputStream(scenFile);
    fos.write(scheduleData.toString().getBytes());
    fos.close();
    fos.flush();

    // The scenario path with ".json" is printed to stdout as the method's visible output.
    System.out.println(filePath + ".json");

    logger.trace("<< method end");
  }

  /**
   * Order matters: options first, then the build version, then readJsonFile, which reads both.
   */
  public static void main(String[] args) {

    logger.trace(">> method start");

    JsonParser jsonParser = new JsonParser();

    jsonParser.parseOption(args);
    // Fetched before readJsonFile because every converter task receives buildVersion when it is
    // created.
    buildVersion = ScriptUtilsBean.getBuildVersion("dorrerio");

    jsonParser.readJsonFile();

    logger.trace("<< method end");
    // Stops Log4j so buffered log output is written; error paths in readJsonFile and saveScenario
    // call System.exit and do not reach this line.
    LogManager.shutdown();
  }
}
