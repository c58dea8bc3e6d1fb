/*
 * Reads a YAML or .wzrd scenario description from a project/subproject workspace and hands each
 * entry under "scripts" to YamlScriptConverter on a thread pool. It then writes a scenario
 * configuration file made of SCHEDULE, SGRP and related keyword lines. main runs parseOption,
 * which fills the workspace, path, user, format and flag fields, then fetches the build version,
 * then runs readYamlFile, which waits for every conversion before calling createScenario.
 * readYamlFile rewrites projectName, subProjectName, scenarioName and filePath, and createScenario
 * reads them. Bad options, a short path and any read failure end the process with exit code -1.
 */
package com.dorrerio.yamlToNS;

import gnu.getopt.Getopt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import com.esotericsoftware.yamlbeans.YamlReader;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.ScriptUtilsBean;
import pac1.Bean.TestAssetUtility;

public class YamlParser {
  
 private final String className = "YamlParser";
  
  /**
   * Holds the -p value; readYamlFile turns a bare name into "default/default/name", and
   * createScenario writes the result into YAML_PATH.
   */
  private String filePath = "";
  private String debugFlag = "off";
  private String scenarioName = "";
  private String userName = "";
  
  /**
   * Static so main can set it after option parsing and before readYamlFile; every converter task
   * receives the same value.
   */
  private static String buildVersion = "";
  
  private static final Logger logger = LogManager.getLogger(YamlParser.class);
  
  /**
   * Set only when the -f value equals "java" ignoring case; any other -f value leaves it false.
   */
  private boolean isForJava = false;
  /**
   * Set by -w; selects scenario.wzrd as input and a .wzrd.conf output instead of scenario.yaml and
   * .yaml.conf.
   */
  private boolean wzrdScenario = false;
  
  /**
   * Set by -s and passed to TestAssetUtility to resolve the base directory for both the input and
   * the output file.
   */
  public static String workspaceWithProfile;
  
  
  /**
   * These defaults apply only to a -p value without "/"; otherwise the first two path segments
   * overwrite them.
   */
  private String projectName = "default";
  private String subProjectName = "default";
 
  
  /**
   * Each of -s, -p, -u and -f may appear once; a repeat reaches usage, which exits. It returns
   * false only when option parsing throws, since every other error path exits inside usage.
   */
  private boolean parseOption(String[] args) {
    logger.trace(">> method start");
    
    try {
      boolean sFlag  = false;
      boolean pFlag = false;
      boolean uFlag = false;
      boolean fFlag = false;
      
      Getopt g = new Getopt("YamlParser", args, "s:p:u:f:wD");

      int opt;
      while ((opt = g.getopt()) != -1) {
        switch (opt) {
          case 's':
            // Getopt spec "s:p:u:f:wD": s, p, u and f take an argument; w and D are bare
            // switches, so -w never consumes the next token.
            workspaceWithProfile = getAndCheckOptArg(sFlag, opt, g);
            sFlag = true;
            break;
          case 'D':
            debugFlag = "on";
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
            if(null != format && format.equalsIgnoreCase("java")){
              isForJava = true;
            }
            fFlag = true;
            break;  
          case 'w':
            wzrdScenario = true;
            break;  
          default:
            // opt is an int, so the message shows a character code rather than a letter.
            usage("Invalid option " + opt + " option.");
            break;
        }
      }
      logger.debug("-- filePath = {}, userName = {}", () -> this.filePath , () -> this.userName);
    } catch (Exception e) {
      logger.fatal("Error - In parsing shell arguments. Error = {}", () -> e);
      return false;
    }

    logger.trace("<< method end");
    return true;
  }
  
  /**
   * duplicate is the caller's already-seen flag and is checked before the value is read. Because
   * usage never returns, this method returns only a non-null value that does not start with "-".
   * For example, "-p -u" is rejected instead of taking "-u" as the path.
   */
  private String getAndCheckOptArg(boolean duplicate, int opt, Getopt g) {
    logger.trace(">> method start");
    logger.debug("-- checking option duplicate={} value={}", () -> duplicate , () -> g.getOptarg());
   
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
   * Prints to stdout, logs at fatal level and exits with -1, so callers carry on without checking
   * anything after calling it.
   */
  private void usage(String err) {
    System.out.println("Error:" + err);
    logger.fatal("Error: Usage -  nsu_yaml_to_cav_script -p yaml file path -u user -D to enable debug log. Error = {}", () -> err);
    System.exit(-1);
  }
  
  private void readYamlFile(){
    logger.trace(">> method start");
    YamlReader reader = null;

    try{
      if(filePath != null){
        // A path with "/" must hold at least three segments, as in "proj/sub/scen"; fewer throw
        // ArrayIndexOutOfBoundsException, which the catch turns into exit(-1). Without "/", it is
        // a scenario name under "default" for both project and subproject.
        if(filePath.indexOf("/") == -1){
          filePath = projectName +"/"+ subProjectName +"/"+ filePath;
        }
        if(filePath.indexOf("/") != -1){
          String arr[] = filePath.split("/");
          projectName = arr[0];
          subProjectName = arr[1];
          this.scenarioName = arr[2];
        }
      }
        
     // Input path is the resolved base for "project/subproject" + "scenarios/" + scenario +
     // "/scenario.yaml"; for example, -p "shop/web/login" reads .../scenarios/login/scenario.yaml.
     // No separator is added between the base and "scenarios/".
     reader = new YamlReader(new FileReader(TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName +"/"+ subProjectName ) + "scenarios/" + this.scenarioName + (wzrdScenario ? "/scenario.wzrd" :  "/scenario.yaml")));
       // Expects a top-level map with a "schedule" list of maps, a "scripts" map of maps, a
       // "configuration" map and an optional "reporting" map; a missing schedule or scripts key
       // raises NullPointerException, which the catch turns into exit(-1).
       Map yamlObj = (Map)reader.read();
       List<Map<String, String>> execList = (List) yamlObj.get("schedule");
       Map reporting = (Map)yamlObj.get("reporting");
       
       // Collects the "script" value of each schedule entry in order; it sets the pool size and
       // feeds the SGRP lines in the single-entry "scenarion" case.
       ArrayList<String> scenarioList = new ArrayList<String>();
       for(Map<String, String> value : execList){
          scenarioList.add(value.get("script"));
        }
        
        Map<String, Map<String, Object>> scenObjects = (Map)yamlObj.get("scripts");
        Set<String> keySet = scenObjects.keySet();
        
        // Pool size is the schedule length capped at 5, so 8 entries give 5 threads and 3 give 3.
        // An empty schedule gives 0, which newFixedThreadPool rejects with
        // IllegalArgumentException, ending in exit(-1).
        int fixedNoThread = scenarioList.size();
        fixedNoThread = fixedNoThread > 5 ? 5 : fixedNoThread;
        ThreadPoolExecutor executor = (ThreadPoolExecutor)Executors.newFixedThreadPool(fixedNoThread);
        
        // One task per key under "scripts", not per schedule entry, so the two counts can differ.
        for(String scriptName : keySet){
          Map<String, Object> scriptObj = scenObjects.get(scriptName);
          executor.execute(new YamlScriptConverter(scriptObj, scriptName, filePath, userName, buildVersion, isForJava, projectName, subProjectName));
        }
        
        // createScenario must run only after every conversion has finished, so this polls every 2
        // seconds; shutdown afterwards lets the pool's non-daemon threads end.
        while(executor.getTaskCount() != executor.getCompletedTaskCount()){
          Thread.sleep(2000);
        }
        
        executor.shutdown();
        
        Map<String, String> confMap = (Map)yamlObj.get("configuration");
        String testName = confMap.get("testname");
        createScenario((ArrayList)execList, testName, scenarioList, reporting);
        logger.trace("<< method end");
    }catch(Exception e){
      logger.error("Exception while reading yaml file. Exception = {}", e);
      System.exit(-1);
    }finally{
      try{
        if(null != reader) // If exception occurs then reader may not be initialized
          reader.close();
      }catch(Exception e){
        e.printStackTrace();
        System.out.println(e);
        logger.error("Exception in finally block. Exception = {}", () -> e);
      }
    }
  }
  
  /**
   * Builds the whole configuration text in memory and then writes it once. If the schedule has
   * exactly one entry with key "scenarion", it uses SCHEDULE ALL lines; otherwise each schedule
   * entry becomes GroupN, numbered from 1 in schedule order.
   */
  private void createScenario(ArrayList<Map<String, String>> scenList, String testName, ArrayList<String> scenarioList, Map reporting) throws Exception{
    logger.trace(">> method start");

    StringBuilder scheduleData = new StringBuilder();
    int groupInd = 1;
    String sgrpStr = "";
    
    boolean isFSR = false;
    boolean isForAll = false;	
    boolean isFCU = false;

    // scenarioList comes from this same single entry, so this branch emits one SGRP line, Group1.
    if(scenList.size() == 1 && scenList.get(0).containsKey("scenarion")){
      isForAll = true;
      Map<String, String> map = scenList.get(0);
      Set keySet = map.keySet();
      scheduleData.append("\nSCHEDULE ALL Start START IMMEDIATELY");
      scheduleData.append("\nSCHEDULE ALL Stabilize STABILIZATION TIME 0");
      if(keySet.contains("ramp-up")){
        scheduleData.append("\nSCHEDULE ALL RampUp RAMP_UP ALL TIME " + map.get("ramp-up") +" LINEARLY");
      }else{
        scheduleData.append("\nSCHEDULE ALL RampUp RAMP_UP ALL IMMEDIATELY");
      }
      if(keySet.contains("duration")){
        scheduleData.append("\nSCHEDULE ALL Duration DURATION TIME " + map.get("duration")); 
      }else{
        scheduleData.append("\nSCHEDULE ALL Duration DURATION TIME INDEFINITE");
      }
      if(keySet.contains("ramp-down")){
        scheduleData.append("\nSCHEDULE ALL RampDown RAMP_DOWN ALL TIME " + map.get("ramp-down")+ " LINEARLY");
      }else{
        scheduleData.append("\nSCHEDULE ALL RampDown RAMP_DOWN ALL IMMEDIATELY"); 
      }
      
      String sgrpValue = "";
      // concurrency takes precedence over sessions-per-minute, and a missing value means 1. In
      // this branch the type column stays NA and isFSR and isFCU stay false, so no STYPE line is
      // written.
      if(keySet.contains("concurrency")){
         sgrpValue = map.get("concurrency");
      }else if(keySet.contains("sessions-per-minute")){
        sgrpValue = map.get("sessions-per-minute");
      }else{
         sgrpValue = "1";
      }
      
      for(String name : scenarioList){
       sgrpStr += "SGRP Group"+groupInd+" NA NA Internet 0 "+ projectName +"/"+ subProjectName +"/"+ name +" "+ sgrpValue +" \n";
       ++groupInd;
      }
    }
    
    if(!isForAll){
      boolean isFsrMode = false;	
      for(Map<String, String> map : scenList){ //Iterate on schedule order
        // isFsrMode is reset for each entry and picks the ramp syntax for this group only, while
        // isFSR and isFCU build up across all entries to choose the STYPE line.
        isFsrMode = false;
          scheduleData.append("\nSCHEDULE Group"+groupInd+" Group"+groupInd+"Start START IMMEDIATELY");
          scheduleData.append("\nSCHEDULE Group"+groupInd+" Group"+groupInd+"Stabilize STABILIZATION TIME 0");
          Set keySet = map.keySet();
          if(keySet.contains("concurrency")){
        	  isFCU = true;
              // Example: {script: login, concurrency: 10} at groupInd 2 gives "SGRP Group2 NA
              // FIX_CONCURRENT_USERS Internet 0 proj/sub/login 10".
              sgrpStr += "SGRP Group"+groupInd+" NA FIX_CONCURRENT_USERS Internet 0 "+ projectName +"/"+ subProjectName +"/"+ map.get("script") +" "+ map.get("concurrency") +"\n";
          }else if(keySet.contains("sessions-per-minute")){
            
            isFsrMode = true;	
            if(!isFSR)
                isFSR = true;
            sgrpStr += "SGRP Group"+groupInd+" NA FIX_SESSION_RATE Internet 0 "+ projectName +"/"+ subProjectName +"/"+ map.get("script") +" "+ map.get("sessions-per-minute") +"\n";
            
          }else{
                sgrpStr += "SGRP Group"+groupInd+" NA NA Internet 0 "+ projectName +"/"+ subProjectName +"/"+ map.get("script") +" 1 \n";
          }
          
          // Session-rate groups use TIME_SESSIONS with a trailing 0 instead of TIME with LINEARLY,
          // for both ramp-up and ramp-down.
          if(keySet.contains("ramp-up") && !isFsrMode){
            scheduleData.append("\nSCHEDULE Group"+groupInd+" Group"+groupInd+"RampUp RAMP_UP ALL TIME "+ map.get("ramp-up") +" LINEARLY");
          }else if(keySet.contains("ramp-up") && isFsrMode){
           scheduleData.append("\nSCHEDULE Group"+groupInd+" Group"+groupInd+"RampUp RAMP_UP ALL TIME_SESSIONS "+ map.get("ramp-up") +" 0");
          }else{
            scheduleData.append("\nSCHEDULE Group"+groupInd+" Group"+groupInd+"RampUp RAMP_UP ALL IMMEDIATELY");
          }
          if(keySet.contains("duration")){
            scheduleData.append("\nSCHEDULE Group"+groupInd+" Group"+groupInd+"Duration DURATION TIME "+ map.get("duration")); 
          }else{
            scheduleData.append("\nSCHEDULE Group"+groupInd+" Group"+groupInd+"Duration DURATION TIME INDEFINITE");
          }
          if(keySet.contains("ramp-down") && !isFsrMode){
            scheduleData.append("\nSCHEDULE Group"+groupInd+" Group"+groupInd+"RampDown RAMP_DOWN ALL TIME "+ map.get("ramp-down")+ " LINEARLY");
          }else if(keySet.contains("ramp-down") && isFsrMode){
            scheduleData.append("\nSCHEDULE Group"+groupInd+" Group"+groupInd+"RampDown RAMP_DOWN ALL TIME_SESSIONS "+ map.get("ramp-down") +" 0");
          }else{
            scheduleData.append("\nSCHEDULE Group"+groupInd+" Group"+groupInd+"RampDown RAMP_DOWN ALL IMMEDIATELY"); 
          }
          ++groupInd;
      }
    }
    
    // If both kinds appear, MIXED_MODE keeps the per-group types. If only session rate appears,
    // FIX_SESSION_RATE is written and the types become NA. If only concurrency or neither appears,
    // no STYPE line is written and the types become NA. The replaced strings have no regex
    // metacharacters.
    if(isFSR && isFCU)
    	scheduleData.append("\nSTYPE MIXED_MODE");
    else if (isFSR && !isFCU){
    	scheduleData.append("\nSTYPE FIX_SESSION_RATE");
    	sgrpStr = sgrpStr.replaceAll("FIX_CONCURRENT_USERS", "NA");
    	sgrpStr = sgrpStr.replaceAll("FIX_SESSION_RATE", "NA");
    }
    else{
    	sgrpStr = sgrpStr.replaceAll("FIX_CONCURRENT_USERS", "NA");
    	sgrpStr = sgrpStr.replaceAll("FIX_SESSION_RATE", "NA");
    }
    
    // The SGRP block goes after PROF_PCT_MODE, followed by a fixed set of header settings.
    scheduleData.append("\nSCHEDULE_BY GROUP");
    scheduleData.append("\nPROF_PCT_MODE NUM");
    scheduleData.append("\n" + sgrpStr);
    scheduleData.append("\nG_DISABLE_KA_HEADER ALL 1");
    scheduleData.append("\nG_CONTINUE_ON_PAGE_ERROR ALL ALL 1");
    scheduleData.append("\nG_DISABLE_ACCEPT_HEADER ALL 1");
    scheduleData.append("\nG_DISABLE_UA_HEADER ALL 1");
    scheduleData.append("\nG_DISABLE_CONNECTION_HEADER ALL 1");
    scheduleData.append("\nG_DISABLE_ACCEPT_ENC_HEADER ALL 1");
    
    // Parsing reporting check
    if(null != reporting){
      logger.debug("-- reporting = {}", () -> reporting);
    
      // Parsing reporting.passfail check
      Map passFail = (Map)reporting.get("passfail");
      if(null != passFail){
        logger.debug("-- passFail = {}", () -> passFail);
      
        // Parsing reporting.passfail.checkprofile
        List<Map<String, String>> checkProfile = (List) passFail.get("checkprofile");
        if(null != checkProfile){
          logger.debug("-- checkProfile = {}", () -> checkProfile);

          String chkProfile = "";
          // Non-empty names are joined with commas in list order; for example, A and B give "A,B".
          // Null entries and entries without a name are skipped.
          for(int i=0; i < checkProfile.size(); i++)
          {  
            Map map = checkProfile.get(i);
            logger.debug("-- map = {}", () -> map);
          
            if(null != map){
              String name = (String)map.get("name");
              logger.debug("-- check profile name = {}", () -> name);
              if(null != name && !name.isEmpty()){
                chkProfile += (i == checkProfile.size()-1 ? name : name+","); 
              }
            } 
          }  

          // CHECK_PROFILE and the REPORT_SET_GEN line are added together, and only when at least
          // one name was found.
          if(!chkProfile.isEmpty()){
            scheduleData.append("\nCHECK_PROFILE " + chkProfile);
            scheduleData.append("\nREPORT_SET_GEN 3 SummaryReportTemplate PerformanceReport Elapsed 1 PerformanceDefaultThresholds");
          }            
        }
      }
      
      // Parsing reporting.email
      String emailAddress = (String)reporting.get("email");
      if(null != emailAddress && !emailAddress.isEmpty())
        scheduleData.append("\nREPORT_MAIL_SETTING 1 " + emailAddress);
    }
    
    // Uses filePath after readYamlFile's rewrite, so a bare "login" appears as
    // "default/default/login/scenario.yaml".
    scheduleData.append("\nYAML_PATH " + filePath+(wzrdScenario  ? "/scenario.wzrd": "/scenario.yaml"));
   
    // Output goes beside the scenario directory, for example scenarios/login.yaml.conf; an
    // existing file is deleted and written again, with bytes in the platform default charset.
    String scenarioPath =  TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile,projectName +"/"+ subProjectName ) + "scenarios/" + scenarioName + (wzrdScenario ? ".wzrd.conf": ".yaml.conf");

    File scenFile = new File(scenarioPath);
    if (scenFile.exists())
      scenFile.delete();
    
    FileOutputStream fos = new FileOutputStream(scenFile);
    fos.write(scheduleData.toString().getBytes());
    
    fos.close();
    fos.flush();
    
    // Prints the project-relative scenario path with its extension, for example
    // "shop/web/login.yaml".
    System.out.println(filePath+(wzrdScenario? ".wzrd" : ".yaml"));
    
    logger.trace("<< method end");
  } 
  
  /**
   * Options must be parsed first, because the workspace and path fields they set are used by
   * readYamlFile. LogManager.shutdown is reached only on the normal path, since the error paths
   * call System.exit.
   */
  public static void main(String args[]){
    logger.trace(">> method start");
    
    YamlParser  yamlParser = new YamlParser();
    yamlParser.parseOption(args);
    buildVersion = ScriptUtilsBean.getBuildVersion("dorrerio");
    yamlParser.readYamlFile();
    
    logger.trace("<< method end");
    LogManager.shutdown();
  }
}
