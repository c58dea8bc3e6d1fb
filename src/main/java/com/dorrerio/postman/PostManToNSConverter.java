/*
 * Turns a folder of Postman collection JSON files into scripts, a scenario file and a name-mapping
 * file. main reads the options, splits -p into project and sub-project, and takes the scenario
 * name from the -d path. parseDir hands each .json file to parsePostManJson, which picks a layout
 * and calls parseForV1Dump. That method fills variableMap from the environments, deletes or skips
 * script folders, and submits one PostManTask per collection to a thread pool, waiting before the
 * next file. The static collectionScriptNameMap gathers names across files, and createScenario and
 * createCollScriptNameMappingFile read it afterwards, so main's call order is required.
 */
package com.dorrerio.postman;

import com.dorrerio.common.utils.ScriptUtils;

import gnu.getopt.Getopt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.ObjectArrayMessage;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import pac1.Bean.Config;
import pac1.Bean.ScriptUtilsBean;
import pac1.Bean.TestAssetUtility;
import pac1.Bean.scenario.ScenarioFileUtility;

public class PostManToNSConverter {

  private static final Logger logger = LogManager.getLogger(PostManToNSConverter.class);
  
  /**
   * Pool size: each file's collections are converted on at most five threads at a time.
   */
  private final int NUM_THREADS = 5;
  private static String className = "PostManToNSConverter";
  private String postManJsonPath;
  public String workspaceWithProfile;
  public String userProfile;
  public String projSubProj;
  public String scriptType;
  public String scriptPath;
  private String debugFlag = "off";
  private ExecutorService executor;
  /**
   * Rebuilt per file by parseForV1Dump; public, and the converter itself is passed to every
   * PostManTask.
   */
  public HashMap<String, String> variableMap;
  /**
   * Maps "collectionN" keys to sanitized script names; it spans all JSON files of one run.
   */
  private static HashMap<String,String> collectionScriptNameMap;
  /**
   * Fifth "/"-separated segment of the -d path; names the scenario .conf file and folder.
   */
  private static String scenarioName;
  private String projectName = "";
  private String subProjectName = "";
  /**
   * True only when -s was given exactly "1"; existing scripts are then left alone.
   */
  private boolean isForSkip = false;
  /**
   * True only when -o was given exactly "1"; existing script folders are then deleted and rebuilt.
   */
  private boolean isForReplace = false;
  private static String buildVersion ="";
  private String userName = "dorrerio";
  /**
   * 1, 2 or -1 as set by checkForCollectionVersion; reset to 1 at the start of each file.
   */
  private int collectionVersion = 1; //default
   
  // create an object of Scenario file utility  
  private ScenarioFileUtility scenFileUtil = new ScenarioFileUtility();
  
  /**
   * The pool made here is shut down after each file by parseForV1Dump, which makes a new one when
   * it finds it shut down.
   */
  public PostManToNSConverter(){
    
    logger.trace(">> method start");
    
    // creating fixed thread pool
    executor = Executors.newFixedThreadPool(NUM_THREADS);
    
    logger.trace("<< method end");
  }
  
  /*** Parsing the user's options ****/
  private boolean parseOption(String args[]) {
    logger.trace(">> method start");
    Getopt g = null;
    int opt;//holding parsed value
    
   try {
      logger.info("parsing agruments");
      
      boolean wFlag = false, dFlag = false, pFlag = false, tFlag = false, oFlag = false, sFlag = false, uFlag = false; 
      g = new Getopt(className, args, "w:d:p:t:o:s:u:D");
      while ((opt = g.getopt()) != -1) 
      {
        switch (opt) {
          case 'w':
            workspaceWithProfile = getAndCheckOptArg(wFlag, opt, g);
            wFlag = true;
            break;
            
          case 'd':
            postManJsonPath = getAndCheckOptArg(dFlag, opt, g);
            dFlag = true;
            break;
            
          case 'p':
            projSubProj = getAndCheckOptArg(pFlag, opt, g);
            pFlag = true;
            break;
  
          case 't':
            scriptType = getAndCheckOptArg(tFlag, opt, g);
            tFlag = true;
            break;
            
          case 'o':
            // Any value other than "1", such as "0" or "yes", leaves replace mode off.
            isForReplace = "1".equals(getAndCheckOptArg(oFlag, opt, g));
            oFlag = true;
            break;
          
          case 's':
            isForSkip = "1".equals(getAndCheckOptArg(sFlag, opt, g));
            sFlag = true;
            break;
            
          case 'u':
            userName = getAndCheckOptArg(uFlag, opt, g);
            uFlag = true;
            break;
                      
          case 'D':
            debugFlag = "on";
            break;
            
          // opt is an int, so the message shows a character code; Getopt's '?' for an unknown
          // letter prints as 63.
          default:
            usage("Invalid option " + opt + " option.");
        }
      }
      // The suppliers defer reading the fields until debug logging is on.
      logger.debug("-- workspaceProfile={}, Project/SubProj={}, JsonPath={}, ScriptType={}, Replace={}, Skip={}, UserName={}", 
                      () -> workspaceWithProfile, () -> projSubProj, () -> postManJsonPath, () -> scriptType, () -> isForReplace, () -> isForSkip, () -> userName);
      logger.trace("<< method end");
      return true;
    }
    catch (Exception e) {
      debugLog(className, "parseOption", "", "", "Exception - In parsing shell arguments");
      logger.fatal("Unable to parse the option={}", () -> e);
      return false;
    }
  }
  
  /*** Check for Duplicate Option and also get Argument ****/
  private String getAndCheckOptArg(boolean duplicate, int opt, Getopt g) 
  {
    logger.trace(">> method start");
    // The duplicate check comes first, because usage exits the JVM and nothing after it runs.
    logger.debug("-- checking option duplicate={} value={}", () -> duplicate, () -> g.getOptarg());
    if (duplicate)
      usage("Duplicate " + opt + " option.");

    String optArg = g.getOptarg();
    // With "-w -d x", Getopt gives "-d" to -w as its argument; the leading "-" check rejects that
    // and does not take it as a path.
    if ((optArg == null) || (optArg.startsWith("-")))
      usage("Invalid option argument - " + optArg + ", for option " + opt);
    logger.trace("<< method end");
    return optArg;
  }

  /*** Usage of Shell  ****/ 
  private void usage(String err) 
  {
    // The message goes to stdout, then the process ends with status -1, so callers never continue
    // after usage.
    System.out.println("Error:" + err);
    logger.fatal("Usage -  nsu_postman_to_cav_script -w workspaceProfile -d Project/Sub-Project -t WebC(HTTP/HTML) / WebJava(HTTP/HTML) -D to enable debug log. Error={}", () -> err);
    System.exit(-1);
  }
  
  public void debugLog(String className, String method, String future1, String future2, String text) 
  {
      // Output looks like "3/7 2:5:9|PostManToNSConverter|parseDir|text"; future1 and future2 are
      // not part of it.
      System.out.println(getDateTime() + "|" + className + "|" + method + "|" + text);
  }
  
  private String getDateTime()
  {
    Calendar cal = Calendar.getInstance();
    // Calendar.MONTH is zero-based, hence +1. HOUR is on a 12-hour clock, and nothing is
    // zero-padded, so 14:05:09 on 7 March prints "3/7 2:5:9".
    String dateTime = cal.get(Calendar.MONTH) + 1 + "/" + cal.get(Calendar.DAY_OF_MONTH) + " " + cal.get(Calendar.HOUR) + ":" + cal.get(Calendar.MINUTE) + ":" + cal.get(Calendar.SECOND);
    return dateTime;
  }

  /**
   * Steps run in order: options, directory parse, scenario, mapping file. Each step that returns
   * false ends main before the next one.
   */
  public static void main(String[] args) 
  {
      buildVersion = ScriptUtilsBean.getBuildVersion("dorrerio");
      logger.info("Build version={}", () -> buildVersion);
      logger.info("Controller Name={}", () -> Config.getControllerName());
      logger.info("Controller Path={}", () -> Config.getWorkPath());
      logger.trace(">> method start");
      logger.debug("-- Arguments={}", new ObjectArrayMessage((Object[]) args));
      // creating object of Postman to Cav script
      PostManToNSConverter postmanConverter = new PostManToNSConverter();
      if(!postmanConverter.parseOption(args))
        return;
      // usage exits here, so the code below can assume both -p and -d are set.
      if(postmanConverter.projSubProj == null || postmanConverter.postManJsonPath == null)
        postmanConverter.usage("Mandatory option -p or -d is missing.");
      // Only a value containing "/" sets project and sub-project. Otherwise both stay "".
      if(postmanConverter.projSubProj.indexOf("/") != -1)
      {
        // "P/S" gives project P and sub-project S; any part after a second slash is ignored.
        String[] strArr = postmanConverter.projSubProj.split("/");
        postmanConverter.projectName = strArr[0];
        postmanConverter.subProjectName = strArr[1];
      }
      logger.debug("-- Project Name={} , SubProject Name={}", () -> postmanConverter.projectName, () -> postmanConverter.subProjectName);
      if(postmanConverter.postManJsonPath.indexOf("/") != -1)
      {
        // A leading slash makes the first element empty: "/home/u/data/scen1/json" splits to "",
        // home, u, data, scen1, so index 4 is "scen1".
        scenarioName = postmanConverter.postManJsonPath.split("/")[4];
      }
      logger.debug("-- Scenario Name={}", scenarioName);
      
      // Scripts are built during parsing, so a failure here can leave scripts from earlier files
      // in place.
      if(!postmanConverter.parseDir())
        return;
      
      if(!postmanConverter.createScenario())
        return;
      
      // Runs only once the scenario file step has returned true.
      postmanConverter.createCollScriptNameMappingFile();
      
      logger.trace("<< method end");
  }
  
  /*** Method is used for parse directory ***/
  public boolean parseDir() 
  {
    try
    {
      logger.trace(">> method start");
      boolean isJsonAvaiable = false;
      // Started empty for each run, so only collections from this folder reach the scenario.
      collectionScriptNameMap = new HashMap<String, String>();
      // Making a File object for the uploaded json directory
      File dir_obj = new File(postManJsonPath);
      logger.debug("-- postman json uploaded file path={}, directory present={}", () -> postManJsonPath, () -> dir_obj.isDirectory());
      // Checking if the directory exists
      if (dir_obj.isDirectory() == false) 
      {
        return false;
      }
  
      // Listing the files under content directory
      File fileArr[] = dir_obj.listFiles();
      for (File file : fileArr) 
      {
        // If the file is a normal json file, then process.
        if (file.isFile() && file.getName().endsWith(".json")) 
        {
          logger.debug("file path - {}", file.getAbsolutePath());
          isJsonAvaiable = true;
          // The first failing file stops the walk, and the files after it are not processed.
          if(!parsePostManJson(file))
            return false; 
        }
      }
  
      if(!isJsonAvaiable) {
        debugLog(className, "parseDir", "", "", "Error - Uploaded file is not a json file");
        logger.fatal("Uploaded file is not a json file");
        return false;
      }
      logger.trace("<< method end");
      return true;
    }
    catch(Exception e)
    {
      debugLog(className, "parseDir", "", "", "Exception - in parsing json file");
      logger.fatal("Postman json is not in correct format. Error={}", () -> e);
      return false;
    }
  }
  
  /**
   * Three layouts are accepted: a numeric "version" that must be 1, a bare collection with neither
   * "version" nor "collections", or a "collections" array with no version. Each layout ends in
   * parseForV1Dump.
   */
  private boolean parsePostManJson(File jsonFile)
  {
    logger.trace(">> method start");
    // Without this reset, a version of 2 or -1 found in one file would change how names are read
    // in the next.
    collectionVersion = 1; //default for each file
    try (FileReader reader = new FileReader(jsonFile))
    {
      JSONParser jsonParser = new JSONParser();
      JSONObject jsonObject = (JSONObject)jsonParser.parse(reader);
      // json-simple reads whole numbers as Long; a value of another type makes this cast throw,
      // and the catch below returns false.
      Long version = (Long) jsonObject.get("version");
      JSONArray collectionArr =  (JSONArray) jsonObject.get("collections");
          
      if(version != null)
      {
        logger.info("Collection version={}", version);
        // The Long is unboxed, so 1 matches and 2 or any other number is rejected.
        if(version == 1)
        {
          if(!parseForV1Dump(jsonObject))
            return false;
        }
        else
        {
          debugLog(className, "parsePostManJson", "", "", "Error - Only version 1 of collection json is supported");
          logger.fatal("Error Only version 1 of collection json is supported");
          return false;
        }
      }
      else if(version == null && collectionArr == null)
      {
        // Calling method to check postman collection version  
        checkForCollectionVersion(jsonObject);  
        logger.warn("Postman version not found in uploaded json considering it as version 1 file");
        
        // appending old file data in new json structure
        JSONArray collArray = new JSONArray();
        // For example {"name":"A","requests":[...]} becomes {"collections":[{"name":"A",...}]}; no
        // "environments" key is added, so no variables are read.
        collArray.add(jsonObject);
        
        JSONObject newJsonObject = new JSONObject();
        newJsonObject.put("collections", collArray);
        
        if(!parseForV1Dump(newJsonObject))
          return false;
      }
      else
      {
        // Reached when "collections" is present and "version" is absent.
        logger.debug("-- only collection is present");
        
        if(!parseForV1Dump(jsonObject))
          return false;
        
      }
    }
    catch (Exception e) 
    {
      debugLog(className, "parsePostManJson", "", "", "Exception-in parsing json file");
      logger.fatal("Postman json is in invalid format. Error={}", e);
      return false;
    }
    logger.trace("<< method end");
    return true;
  }
  
  
  private boolean parseForV2Dump(JSONObject jsonObject)
  {
    return false;
  
  }
  /************************ Method is used to check collection version ************************/
  private void checkForCollectionVersion(JSONObject sourceObject) {
    
    // first check it's type - v1 or v2
    if(sourceObject.get(PostmanConstant.INFO) != null && sourceObject.get(PostmanConstant.ITEM) != null) 
      collectionVersion = 2; // collection is v2 type
    else if(sourceObject.get(PostmanConstant.REQUESTS) != null) // v1 type
      collectionVersion = 1; // collection is v1 type
    else // not a valid type
      collectionVersion = -1;
  }
  
  
  /**
   * Needs a "collections" key holding a non-empty array. It loads environment values into
   * variableMap, then applies replace or skip to each collection and runs the conversions. It
   * returns only after this file's tasks have finished, and returns false when scripts exist but
   * neither -o 1 nor -s 1 was given.
   */
  private boolean parseForV1Dump(JSONObject jsonObject) throws Exception
  {
    logger.trace(">> method start");
    // Counts each key across all environments of the file, so a key repeated in a second
    // environment is renamed as well.
    Map<String, Integer> keyCountMap = new HashMap<String, Integer>();
    // variableMap is rebuilt for every JSON file. The tasks of an earlier file have ended by then.
    variableMap = new HashMap<String, String>();
    int i, k;
    int count = 0;
    
    // Root script folder of the project and sub-project; the empty last argument means no script
    // name is added.
    scriptPath = ScriptUtils.getAbsoluteScriptPath(workspaceWithProfile, projectName, subProjectName, "");
        
    if(jsonObject.get("collections") != null)
    {
      JSONArray environmentsArray = (JSONArray) jsonObject.get("environments");
      if(environmentsArray != null && environmentsArray.size() > 0)
      {
        JSONObject varObj = null;
        for(i = 0; i < environmentsArray.size(); i++)
        {
          varObj = (JSONObject) environmentsArray.get(i);
        
        count = 0;
        JSONArray valArray = (JSONArray) varObj.get("values");
        if(valArray != null)
        {
          for(k = 0; k < valArray.size(); k++)
          {
            count = 0;
            JSONObject var = (JSONObject)valArray.get(k);
            // A value whose "key" or "value" entry is missing throws here, and parsePostManJson
            // catches it and fails the file.
            String key = var.get("key").toString();
            String val = var.get("value").toString();
              
            if(keyCountMap.containsKey(key))
            {
              count = keyCountMap.get(key);
              count++;
              keyCountMap.replace(key, count);
              // Trace for key "host": the first time it is stored as host with count 1. The second
              // time the count goes 1 to 2 and the value is stored as host_1. A third gives 3 and
              // host_2.
              key = key + "_" + (--count);
              variableMap.put(key, val);
            }
            else
            {
              count++;
              keyCountMap.put(key, count);
              variableMap.put(key, val);
            }
          }
        }
        }
      }
      else {
        logger.info("No Environment variable value found in json");
      }
      
      JSONArray collectionArray = (JSONArray) jsonObject.get("collections"); 
      if(collectionArray != null && collectionArray.size() > 0)
      {
      
      // validate script existence
      List<String> existScript = checkScriptExistence(collectionArray);
      
      
          // check for overwriting of the scripts - replace/skip. If no script is present then create new scripts even if replace script option is not selected 
          int existListSize = existScript.size();
          // When none of this file's scripts exist, replace mode is forced on for this file so they
          // get created even without -o 1. Skip mode only matters once some script already exists.
          boolean isReplace = (existListSize == 0) ? true : isForReplace;
          logger.debug("-- Replace script={}, Skip Overwriting Script={}", () -> isReplace, () -> isForSkip);
          
          // With scripts already present and neither flag set, the file is rejected and nothing is
          // deleted or created.
          if(isReplace || isForSkip)
          {
            // A pool shut down by an earlier file is replaced so this file's tasks can be
            // submitted.
            if(executor.isShutdown())
              executor = Executors.newFixedThreadPool(NUM_THREADS);
            JSONObject collectionArrayObj = null;
            for(i = 0; i < collectionArray.size(); i++)
            {
              collectionArrayObj = (JSONObject)collectionArray.get(i);
              JSONArray requestsArray = (JSONArray)collectionArrayObj.get("requests");
              // Sanitized the same way as in checkScriptExistence so the names match. "My API
              // (v2)!" becomes "My API v2", then "My_API_v2".
              String newScriptName = getScriptNameAsPerVersion(collectionArrayObj);
                      
              // creating name with only alphanumeric, underscores and spaces
              newScriptName = newScriptName.replaceAll("[^0-9A-Za-z_ ]", "");
              
              // replace space with _
              newScriptName = newScriptName.replaceAll(" ", "_");
              // Keys are "collection" plus the collection's position among all files of the folder.
              // Skipped collections are still recorded, so the scenario and mapping file list every
              // collection.
              collectionScriptNameMap.put("collection" + collectionScriptNameMap.size(), newScriptName);
              
              // In replace mode, each collection's folder is deleted before its task is queued. A
              // failed delete is only logged, and the task is still submitted.
              if(isReplace)
              {
                String scriptPth = scriptPath + File.separator + newScriptName;
                
                try {
                  logger.debug("-- deleting directory={} ...", () -> scriptPth);
                  
                  // Commons IO returns without error when the folder does not exist, so new
                  // scripts pass through here too.
                  FileUtils.deleteDirectory(new File(scriptPth));
                } catch(Exception el) {
                  logger.error("error in deleting directory={}", () -> el);
                }
              }
              else if(isForSkip && existScript.contains(newScriptName)) 
              {
                // The collection keeps its map entry above, so it still appears in the scenario
                // and mapping file.
                continue;
              }
              
              logger.debug("-- scriptpath={}, scriptname={}", scriptPath, newScriptName);
              
              // Tasks run at the same time and each gets this converter, so they share variableMap
              // and its fields.
              executor.submit(new PostManTask(collectionArrayObj, this, scriptPath, newScriptName, userName, buildVersion));
              
            }           
          }
          else
          {
            System.out.println("Error: Scripts already exists - " + existScript.toString());
            logger.warn("Scripts already exists with name={}", () -> existScript.toString());
            return false;
          }
          
          try 
          {
            logger.debug("-- shutdown executor");
            // shutdown lets the queued tasks finish but refuses new ones; the wait below blocks
            // until they are done.
            executor.shutdown();
            
            logger.debug("-- wait for all task to complete");
            // Waits until this file's scripts are made; the next file gets a new pool.
            executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
            
          } catch (Exception exc) {
            logger.error("Unable to shutdown thread Error={}", () -> exc);
          }
          
          logger.trace("<< method end");
          return true;
      }
      else
      {
        // Reached when "collections" is present but empty or not an array-valued entry.
        debugLog(className, "parseForV1Dump", "", "", "Error - Invalid json uploaded");
        logger.fatal("Postman json is in invalid format.");
        return false;
      }
    }
    else
    {
      // Reached, for example, when "version" is 1 but the file has no "collections" key.
      debugLog(className, "parseForV1Dump", "", "", "Error - Invalid json uploaded");
      logger.fatal("Error Postman json is in invalid format.");
      return false;
    }
    
  }
  
  /**
   * Builds fixed schedule lines plus one SGRP line per mapped script. Any old .conf file and
   * same-named folder are removed, then the file is written. Returns false only when an exception
   * escapes; write errors inside writeDataToFile do not count.
   */
  private boolean createScenario()
  {
    try
    {
        logger.trace(">> method start");
        StringBuilder scheduleData = new StringBuilder();
        // Each line is prefixed with "\n", so the file starts with an empty line and has no
        // trailing newline.
        scheduleData.append("\nSCHEDULE ALL Start START IMMEDIATELY");
        scheduleData.append("\nSCHEDULE ALL RampUp RAMP_UP ALL RATE 120 M LINEARLY");
        scheduleData.append("\nSCHEDULE ALL Stabilize STABILIZATION TIME 0");   
        scheduleData.append("\nSCHEDULE ALL Duration DURATION SESSIONS 1 1");
        scheduleData.append("\nSCHEDULE ALL RampDown RAMP_DOWN ALL IMMEDIATELY");
        scheduleData.append("\nDEBUG_TRACE 1");
        scheduleData.append("\nPROF_PCT_MODE NUM");
        scheduleData.append("\nG_TRACING ALL 4 1 0 0 0 0");
        
        String name;
        int groupId = 0;

        // collectionScriptNameMap is static; parseDir makes it anew and parseForV1Dump fills it.
        logger.debug("-- scriptname map data is={}", () -> collectionScriptNameMap.values());

        // add scenario group details
        for(Entry<String, String> entry : collectionScriptNameMap.entrySet()) {
          
        // Group numbers run from 1 in HashMap iteration order, which need not match the collection
        // numbers.
        groupId++;
        // construct sgrp name (scenario group name) 
        name = projectName + "/" + subProjectName + "/" + entry.getValue();
        
        // Example line: "SGRP Group1 NA NA Internet 0 P/S/My_API 1".
        scheduleData.append("\nSGRP Group" + groupId + " NA NA Internet 0 " + name + " " + 1);
        }
        
        // make scenario path
        String scenarioPath = TestAssetUtility.getTAPath("", workspaceWithProfile, projectName, subProjectName) + "scenarios/" + scenarioName + ".conf";
        String scenarioDirPath = TestAssetUtility.getTAPath("", workspaceWithProfile, projectName, subProjectName) + "scenarios/" + scenarioName;
        
        logger.debug("-- scenario path is={}, scenario Dir path is={}", () -> scenarioPath, () -> scenarioDirPath);
        
        File scenFile = new File(scenarioPath);
        File scenDir = new File(scenarioDirPath);
        
        // if file is already present then just delete it
        if(scenFile.exists()) {
          logger.info("deleting existing scenario");
          // The result of delete is ignored; the write below opens the file without append and
          // would overwrite it anyway.
          scenFile.delete();
        }  
        
        if(scenDir.exists() && scenDir.isDirectory()) {
          logger.info("deleting existing scenario dir");
          FileUtils.deleteDirectory(scenDir);
        }
        
        String finalData = scheduleData.toString();
        
        // now write data in scenario file      
        writeDataToFile(scenarioPath, finalData, false);
        
        logger.trace("<< method end");
        return true;
    }
    catch(Exception e)
    {
      logger.error("unable to create scenario error={}", () -> e);
      return false;
    }
  
  }
  
  /**
   * Overwrites or appends depending on the flag. Any exception is logged and not thrown, so
   * callers cannot tell that a write failed.
   */
  private void writeDataToFile(String fileName, String finalData, boolean isApendMode)
  {
       try
       {
         logger.trace(">> method start");
         logger.debug("-- write data to file. Filename={}, AppendMode={}", () -> fileName, () -> isApendMode);
         try (FileOutputStream fos = new FileOutputStream(new File(fileName), isApendMode))
         {
           // getBytes uses the platform default charset.
           fos.write(finalData.getBytes());
         }
         
         logger.trace("<< method end");
       }
       catch(Exception e)
       {
         logger.error("unable to write data in file error={}", () -> e);
       }
  }
  
  /**
   * Writes one "collectionN:scriptName" line per entry to the -d path with ".txt" added, so
   * "/x/scen1" gives "/x/scen1.txt" beside the folder.
   */
  private void createCollScriptNameMappingFile()
  {
    try
    {
        logger.trace(">> method start");
        String collScriptNameMappingFile = postManJsonPath + ".txt";
        String fileData = "";
        
        logger.debug("-- mapping filepath={} ", () -> collScriptNameMappingFile);
        for(Entry<String, String> entry : collectionScriptNameMap.entrySet()) {
          // Entries come in HashMap order, not in collection order.
          fileData += entry.getKey() + ":" + entry.getValue() + "\n";
        }
        
        writeDataToFile(collScriptNameMappingFile, fileData, false);
        logger.trace("<< method end");
    }catch(Exception io)
    {
      logger.error("unable to write data to mapping file={}", () -> io);
    }
  }
  
  /**
   * Gives "" when -p had no slash.
   */
  public synchronized String getProjectName()
  {
    return projectName;
  }
  
  public synchronized String getSubProjectName()
  {
    return subProjectName;
  }
  
  /**
   * Returns the sanitized names of the collections whose script path already exists; replace and
   * skip decisions in parseForV1Dump rely on this list.
   */
  private List<String> checkScriptExistence(JSONArray collectionArray)
  {
    logger.trace(">> method start");
    logger.info("checking for script existence");
    List<String> availableScript = new ArrayList<String>();
    JSONObject collectionArrayObj =  null;
    for(int i = 0; i < collectionArray.size(); i++)
    {
      collectionArrayObj = (JSONObject)collectionArray.get(i);
      String newScriptName = getScriptNameAsPerVersion(collectionArrayObj);
              
      // creating name with only alphanumeric, underscores and spaces
      newScriptName = newScriptName.replaceAll("[^0-9A-Za-z_ ]", "");
      
      // replace space with _
      newScriptName = newScriptName.replaceAll(" ", "_");

      File file = new File(ScriptUtils.getAbsoluteScriptPath(workspaceWithProfile, projectName, subProjectName , newScriptName));
      if(file.exists())
        availableScript.add(newScriptName);
    }
    
    logger.debug("-- existing scripts list={}", () -> availableScript);
    logger.trace("<< method end");
    return availableScript;
  }
  
  /**
   * For version 2 the name is read from the "info" object; for version 1 it is the collection's
   * own "name".
   */
  private String getScriptNameAsPerVersion(JSONObject collectionArrayObj) {
    // collectionVersion is 1 unless checkForCollectionVersion ran for this file, which happens only for JSON
    // files with neither "version" nor "collections".
    if(collectionVersion == 1)
      return collectionArrayObj.get("name").toString();
    else if (collectionVersion == 2)
      return ((JSONObject) (collectionArrayObj.get(PostmanConstant.INFO))).get("name").toString();
    else
      return null;
  }
  
  public int getCollectionVersion() {
    return collectionVersion;
  }

  /**
   * getScriptNameAsPerVersion reads this value, so changing it changes how names are read.
   */
  public void setCollectionVersion(int collectionVersion) {
    this.collectionVersion = collectionVersion;
  }
}
