/*
 * Command-line importer that turns one or more service definitions into load-test artifacts under
 * $NS_WDIR/workspace: one script per service, then a single scenario, check profile, test case
 * directory and test suite. parseOption reads the options and, while validating -s, already
 * generates each script through generateScript. generateScript reads the service configuration,
 * writes the flow file from its request templates and records the script in scriptNameList. main
 * then runs generateScenario, createCheckProfile, createTestCase and createTestSuite in that
 * order. The scenario lists every recorded script, the later files name each other through the
 * shared startup timestamp, and projectName and subProjectName hold the last service's values.
 */
package com.dorrerio.no_ns;

import com.dorrerio.common.utils.ScriptUtils;
import com.dorrerio.postman.PostmanConstant;

import gnu.getopt.Getopt;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.ScriptUtilsBean;

public class ImportFromNOServiceMain implements PostmanConstant {

  public static void main(String[] args) {
    try {
      // Taken once per run so the scenario, test case and test suite names share one suffix and
      // can refer to each other.
      timestamp = System.currentTimeMillis();
      ImportFromNOServiceMain importer = new ImportFromNOServiceMain();

      // Returns true only after every service script has been generated; parse and validation
      // errors go to usage, which ends the process, so the steps below are skipped.
      boolean res = importer.parseOption(args);
      if (res) {
        importer.generateScenario();
        // The check profile must be in place before createTestCase, whose
        // check_status_using_profile file points at it.
        importer.createCheckProfile();
        importer.createTestCase();
        importer.createTestSuite();
      }
    } catch (Exception e) {
      usage(e.getMessage());
      logger.fatal("Error in importing service Error = {}", () -> e);
    }
  }
  
  
  /**
   * Script language: "c" by default, switched to "java" by -t; it is also the flow file's
   * extension.
   */
  private String scriptType = "c";
  /**
   * Workspace and profile as one "<workspace>/<profile>" string, passed to Paths.get as a single
   * component that contains a slash.
   */
  private String workspaceWithProfile = "admin/system";


  /**
   * Raw -s value, which may hold several comma-separated service paths.
   */
  private String serviceRelativePath = null;
  /**
   * ACL user passed to ScriptUtilsBean and ScriptUtils; set by -u.
   */
  private String username="dorrerio";
  private String host=null;

  private final static Logger logger = LogManager.getLogger(ImportFromNOServiceMain.class);
  
  /**
   * Replaced with a fresh reader for each service in parseAndInitServiceCONF, so it only holds the
   * service currently being processed.
   */
  private ServiceConfReader serviceReader=new ServiceConfReader();
  /**
   * Set by -n, then overwritten per service in isValidServicePath; the on-disk directory is this
   * name plus "Script".
   */
  private String scriptName;

  private String flowName= "flow";
  private String projectName;
  private String subProjectName;
  

  private ScriptUtils scriptUtils;
  /**
   * Collects each template's request body name, with and without the .req suffix, as flow bodies
   * are built; copyDataFiles skips these names.
   */
  private ArrayList<String> reqbodyNameList = new ArrayList<String>();
  private boolean isToOverwrite= false;
  /**
   * One entry per comma-separated -s path; its size sets the scenario's session count.
   */
  private List<String> servicePath=new ArrayList<String>();
  /**
   * Entries of the form <project>/<subproject>/<scriptName>, one per processed service, read by
   * generateScenario.
   */
  private ArrayList<String> scriptNameList=new ArrayList<String>();
  /**
   * Root of every path built here; null when the variable is unset.
   */
  public static String NS_WDIR = System.getenv("NS_WDIR");
  /*
   * Time Stamp to append with name
   */
  private static long timestamp;
  
  
  
  
  /*
   * Function to generate the script on disk accordingly
   */
  private void generateScript(String projectName, String subProjectName, String serviceName, String scriptName) throws Exception
  {
    //parse and init service.conf file
    try {
      // The service path is rebuilt from the project, subproject and service name, so it must match the
      // <project>/<subproject>/services/<name> layout checked in isValidServicePath.
      parseAndInitServiceCONF(workspaceWithProfile+"/dorrerio/"+projectName+"/"+subProjectName+"/services/"+serviceName,scriptName);
    } catch (ScriptExistException e) {
      // The exception is raised after serviceReader.init, so with -o the reader is already loaded
      // and generation continues once the old directory is removed.
      logger.debug("Script exist with overwrite flag {}",isToOverwrite);
      if(!isToOverwrite)
        throw e;
      else{
       FileUtils.deleteDirectory(new File(getScriptAbsPath(scriptName)));
      }
    }
    // A new ScriptUtils is built per service from the user's build version; createFlowFileData and
    // createFlowBody rely on this instance.
    String buildVersion=ScriptUtilsBean.getBuildVersion(username);
    scriptUtils= new ScriptUtils(buildVersion,username);
    // The script is registered as <name>Script; when createScript returns false, no flow, runlogic
    // or registrations file is written, but the script is still listed below.
    boolean scriptInit = scriptUtils.createScript(workspaceWithProfile,projectName,subProjectName, scriptName+"Script",flowName,scriptType);
    if(scriptInit){
      String flowStr =createFlowFileData(scriptName);
      // The flow file is named after flowName with the script type as extension, e.g. flow.c or
      // flow.java.
      ScriptUtils.writeDataToFile(getScriptAbsPath(scriptName)+"/"+flowName+"." + scriptType, flowStr, false);
      scriptUtils.createRunlogicFile(projectName, subProjectName,scriptName+"Script", flowName,scriptType,getScriptAbsPath(scriptName));
      //Generate parameterFile data
      ScriptUtils.writeDataToFile(getScriptAbsPath(scriptName)+ "/registrations.spec", serviceReader.getServiceConfDTO().getParamListStr(), false);
    }
    scriptNameList.add(projectName+"/"+subProjectName+"/"+scriptName);
  }

  /*
   * function to generate the scenario conf file
   */
  private void generateScenario() throws ScriptExistException
  {
logger.trace(">> Method starts");
    String scenFilePath=getScenarioAbsPath();
    StringBuilder scheduleData =new StringBuilder();
    
    scheduleData.append("SCHEDULE ALL Start START IMMEDIATELY\n");
    scheduleData.append("SCHEDULE ALL RampUp RAMP_UP ALL IMMEDIATELY\n");
    scheduleData.append("SCHEDULE ALL Stabilize STABILIZATION TIME 0\n");
    // Session count equals the number of -s entries, e.g. 2 for "P/S/services/a,P/S/services/b".
    scheduleData.append("SCHEDULE ALL Duration DURATION SESSIONS " +servicePath.size()+"\n");
    scheduleData.append("SCHEDULE ALL RampDown RAMP_DOWN ALL IMMEDIATELY\n");  
    
    // One SGRP line per generated script; for "P/S/login" the name is arr[2], giving "SGRP
    // loginScript NA NA Internet 0 P/S/loginScript 1".
    for (int i=0 ;i < scriptNameList.size(); i++){
      String scriptPath = scriptNameList.get(i);
      String [] arr = scriptPath.split("/"); 
      String scriptName = "";
      if (arr.length == 3){
        scriptName = arr[2];
      }else{
        // Entries without exactly three parts are used whole as the group name.
        scriptName = scriptPath;
      }

      scheduleData.append("SGRP " + scriptName + "Script" + " NA NA Internet 0 " + scriptNameList.get(i) + "Script " + 1 + "\n");
    }
    // Extra settings from $NS_WDIR/.tuneScenario.conf are appended after the groups; if that file
    // cannot be read, the error is logged and the scenario is written without them.
    File tuneScenario = new File(NS_WDIR+"/.tuneScenario.conf");
    try{
      Files.readAllLines(Paths.get(tuneScenario.getAbsolutePath())).forEach(data->scheduleData.append(data+"\n"));
    } catch(IOException e){
      logger.error("error in appending tune scenario {}",e);
    }
    File scenFileObj= new File(scenFilePath);
    // An existing scenario is replaced only with -o; otherwise generation stops with
    // ScriptExistException before anything is written.
    if(scenFileObj.exists() && isToOverwrite){
      System.out.println("WARNING:scenario already exist.");
      scenFileObj.delete();
    }
    else if(scenFileObj.exists())
        throw new ScriptExistException("scenario '"+scenFilePath + "' already exist give new name with -n argument or give -o to overwrite.");
    ScriptUtils.writeDataToFile(scenFilePath, scheduleData.toString(), false);

    logger.trace(">> Method ends");
  }

  /*
   * function to copy data files from the service directory to the script path
   */
  private void copyDataFiles() throws IOException
  {
    // Copies every file in the service directory into the script directory, except service.conf,
    // service.log and the request bodies listed in reqbodyNameList, so it depends on
    // createFlowBody having run first.
    File serviceFileObj = new File(serviceReader.getServicePath(serviceRelativePath));
    File[] dataFiles = serviceFileObj.listFiles(new FileFilter() {
      //filter data files which are used
      @Override
      public boolean accept(File pathname) {
        String name = pathname.getName();
        if( name.equals("service.conf") || name.equals("service.log") || reqbodyNameList.contains(name))
          return false;
        return true;
      }
    });
    for(File file : dataFiles) {
      // Uses the scriptName field rather than a parameter, so files go to the directory of the
      // last script name set.
      FileUtils.copyFile(file, new File(getScriptAbsPath(scriptName)+"/"+file.getName()));
    }
  }

  /*
   * function that creates the flow file data
   */
  private String createFlowFileData(String scriptName) {
    // Header choice depends on scriptType: C headers take flowName, Java headers take the class
    // name <scriptName>Script.
    StringBuffer flowData= new StringBuffer();
    if(scriptType.equals("c"))
      flowData.append(scriptUtils.getHeaders(flowName));
    else
      flowData.append(scriptUtils.getHeadersForJavaType("flow",scriptName+"Script"));

    flowData.append(scriptUtils.getFlowInitTemplate(flowName,scriptType.equals("c")));

    // The body sits between the init and end templates, both of which are told whether the script
    // is C.
    flowData.append(createFlowBody(scriptName));

    flowData.append(scriptUtils.getFlowEndTemplate(scriptType.equals("c")));

    return flowData.toString();
  }

  /*
   * function that creates data in flow.c Request Body and Headers.
   */
  private String createFlowBody( String scriptName) {
    StringBuffer flowDataBuff= new StringBuffer();
    // Closes each ns_web_url argument list.
    String methodEndTemplate= TAB_LEVEL1 +");"+"\n"+"\n";
    // Java scripts call the same API through the nsApi object.
    String prefix =  scriptType.equalsIgnoreCase("c") ? "":"nsApi." ;
    // Each template map entry (page name to request body name) becomes one transaction with one
    // request, in the map's iteration order.
    serviceReader.getServiceConfDTO().getTemplateMap().forEach((pageName,reqbody)->{
      // Both forms are recorded so that copyDataFiles does not copy the body files again as data
      // files.
      reqbodyNameList.add(reqbody);
      reqbodyNameList.add(reqbody+".req");
      logger.debug("Template Map = {} , request_body = {}", pageName, reqbody);
      flowDataBuff.append(TAB_LEVEL1 +prefix+ "ns_start_transaction(\""+pageName+"\");\n");
      flowDataBuff.append(TAB_LEVEL1 +prefix+ "ns_web_url (\""+pageName+"\","+"\n");
      flowDataBuff.append(TAB_LEVEL2 + "\"URL="+host + serviceReader.getServiceConfDTO().getUrlEndpoint()+"\","+"\n");
      try {
        String postBody= getPostData(reqbody,scriptName);
        // An empty or missing body file yields an empty string and a GET; otherwise POST, with a
        // trailing comma because the BODY block follows.
        if(postBody.equals(""))
          flowDataBuff.append(TAB_LEVEL2 + "\"METHOD=GET\""+"\n");
        else
          flowDataBuff.append(TAB_LEVEL2 + "\"METHOD=POST\","+"\n");
        flowDataBuff.append(postBody);
      } catch (IOException e) {
        // On a read failure the request is still closed below, without a body.
        e.printStackTrace();
      }
      flowDataBuff.append(methodEndTemplate);
      flowDataBuff.append(TAB_LEVEL1 +prefix+"ns_end_transaction(\""+pageName+"\", NS_AUTO_STATUS);\n"+"\n");
      flowDataBuff.append(TAB_LEVEL1 +prefix+"ns_page_think_time("+ 0 +");\n"+"\n");
    });
    return flowDataBuff.toString();
  }


  /*
   * Builds the BODY block for a request; bodies over 1000 bytes are copied into the
   * script directory and referenced via $CAVINCLUDE$, smaller ones are inlined.
   */
  private String getPostData(String reqbody,String scriptName) throws IOException {
    StringBuffer body=new StringBuffer();
    StringBuffer bodyBuff=new StringBuffer();
    // Body files are named after the template with a .req suffix.
    reqbody=reqbody+".req";
    
    boolean isInFile=false;
    String reqBodyFilePath = serviceReader.getReqBodyFilePath(reqbody);
    logger.debug("reqBodyFilePath {}",reqBodyFilePath);
    File reqFileObj = new File(reqBodyFilePath) ;
      // File.length also returns 0 for a missing file, so both cases produce no BODY block.
      if(reqFileObj.length()==0)
        return body.toString();
      // Example: a 1500-byte login.req is copied into the script directory and emitted as
      // "$CAVINCLUDE$=login.req"; a 200-byte one is inlined.
      if(reqFileObj.length()>1000){
        FileUtils.copyFile(reqFileObj,new File(getScriptAbsPath(scriptName)+"/"+reqbody));
        isInFile=true;
      }
      else  {
        // Lines are rejoined with \n and the final newline removed, then escaped for use inside a
        // quoted string.
        Files.readAllLines(Paths.get(reqBodyFilePath)).forEach(data->bodyBuff.append(data+"\n"));
        bodyBuff.deleteCharAt(bodyBuff.lastIndexOf("\n"));
      }
      body.append(TAB_LEVEL2 +"BODY_BEGIN,"+"\n");
      body.append(TAB_LEVEL3+"\""+ (isInFile ? "$CAVINCLUDE$="+reqbody : ScriptUtilsBean.escapeStr(bodyBuff.toString())) +"\","+"\n");
      body.append(TAB_LEVEL2 +"BODY_END"+"\n");
    return body.toString();
  }

  /*
   * function to parse service.conf file using serviceReader class and init the data according to structure
   */
  private void parseAndInitServiceCONF(String serviceRelativePath,String scriptName) throws Exception {
    // A new reader per call, so no values carry over from a previous service.
    serviceReader = new ServiceConfReader();
    serviceReader.init(serviceRelativePath);

    File scriptPath= new File(getScriptAbsPath(scriptName));
    logger.debug("scriptpath  :{} , serviceconfInfo {} ",scriptPath.getAbsolutePath(),serviceReader.getServiceConfDTO());
    // Checked after init so the caller can still use the loaded configuration when it handles the
    // exception.
    if(scriptPath.exists()){
        throw new ScriptExistException("script '"+scriptPath + "' already exist give new name with -n argument or give -o to overwrite.");
    }
  }
 private String getScriptAbsPath(String scriptname)
 {
   // Every generated path lives under
   // $NS_WDIR/workspace/<workspace>/<profile>/dorrerio/<project>/<subproject>; a null NS_WDIR
   // yields a "null" leading component.
   return Paths.get(NS_WDIR,"workspace",workspaceWithProfile,"dorrerio",projectName,subProjectName,"scripts",scriptname+"Script").toString();
 }
 
 private String getScenarioAbsPath()
 {
   // The scenario name carries the run timestamp, e.g. SVScenario_<timestamp>.conf under
   // scenarios.
   return Paths.get(NS_WDIR,"workspace",workspaceWithProfile,"dorrerio",projectName,subProjectName,"scenarios","SVScenario_"+timestamp+".conf").toString();
 }

 private String getCheckProfileAbsPath()
 {
   // Fixed file name, so every import into the same project and subproject shares one check
   // profile.
   return Paths.get(NS_WDIR,"workspace",workspaceWithProfile,"dorrerio",projectName,subProjectName,"checkprofile","Smoke_Testing.cprof").toString();
 }

 private String getCheckProfileSourcePath()
 {
   // Template copied by createCheckProfile; it lives outside the workspace.
   return Paths.get(NS_WDIR,"templates","checkprofile","Smoke_Testing.cprof").toString();
 }

 private String getTestCaseAbsPath()
 {
   // The test case is a directory; the getters below build paths to the files inside it.
   return Paths.get(NS_WDIR,"workspace",workspaceWithProfile,"dorrerio",projectName,subProjectName,"testcases","SVTestCase_"+timestamp).toString();
 }
  
 private String getTestSuiteAbsPath()
 {
  return Paths.get(NS_WDIR,"workspace",workspaceWithProfile,"dorrerio",projectName,subProjectName,"testsuites","SVTestsuite_"+timestamp+".conf").toString();
 }
 private String get_check_status_using_profile()
 {
  return Paths.get(NS_WDIR,"workspace",workspaceWithProfile,"dorrerio",projectName,subProjectName,"testcases","SVTestCase_"+timestamp,"check_status_using_profile").toString();
 }
  private String get_mail_configuration()
 {
  return Paths.get(NS_WDIR,"workspace",workspaceWithProfile,"dorrerio",projectName,subProjectName,"testcases","SVTestCase_"+timestamp,"mail_configuration").toString();
 }
 private String get_post_test_setup()
 {
  return Paths.get(NS_WDIR,"workspace",workspaceWithProfile,"dorrerio",projectName,subProjectName,"testcases","SVTestCase_"+timestamp,"post_test_setup").toString();
 }
 private String get_pre_test_setup()
 {
  return Paths.get(NS_WDIR,"workspace",workspaceWithProfile,"dorrerio",projectName,subProjectName,"testcases","SVTestCase_"+timestamp,"pre_test_setup").toString();
 }
 
 private String get_testcase()
 {
  return Paths.get(NS_WDIR,"workspace",workspaceWithProfile,"dorrerio",projectName,subProjectName,"testcases","SVTestCase_"+timestamp,"testcase.conf").toString();
 }
 private String get_iteration()
 {
  return Paths.get(NS_WDIR,"workspace",workspaceWithProfile,"dorrerio",projectName,subProjectName,"testcases","SVTestCase_"+timestamp,"iteration.spec").toString();
 }

  /*
   * function to parse command line arguments and validate and init data.
   */
  private boolean parseOption(String[] args) {
    logger.trace(">> method start");
    try {
      int  opt;
      boolean sFlag = false; boolean wFlag = false;  boolean tFlag = false; boolean uFlag = false; boolean hFlag = false;boolean nFlag= false;
      boolean fFlag=false;

      String className =  "ImportFromNOServiceMain";
      // Options s, w, t, u, h, n and f take an argument; o is a plain flag.
      Getopt g = new Getopt(className, args, "s:w:t:u:h:n:f:o");
      while ((opt = g.getopt()) != -1) {
        switch(opt) {

        case 's':
        serviceRelativePath = getAndCheckOptArg(sFlag, opt, g);
        sFlag = true;
        break;

        case 'w':
           workspaceWithProfile = getAndCheckOptArg(wFlag, opt, g);
           wFlag = true;
           break;
        case 'u':
           username = getAndCheckOptArg(uFlag, opt, g);   
           uFlag = true;
           break;
        case 't':
           // Only c or java, in any case, change scriptType; any other value keeps the current
           // one.
           String format = getAndCheckOptArg(tFlag, opt, g);
           if(null != format && format.equalsIgnoreCase("java"))
             scriptType="java";
           else if(null != format && format.equalsIgnoreCase("c"))
             scriptType = "c";
           tFlag = true;
           break;
        case 'h':
           host = getAndCheckOptArg(hFlag, opt, g);
           hFlag=true;
           break;
        case 'n':
           scriptName = getAndCheckOptArg(nFlag, opt, g);
           nFlag=true;
           break;    
        case 'f':
           flowName = getAndCheckOptArg(fFlag, opt, g);
           fFlag=true;
           break; 
        case 'o':
           isToOverwrite=true;
           break;      
        // Getopt reports unknown options and missing arguments as '?', which ends up here in
        // usage.
        default:
          usage("Invalid option " + opt + " option.");
        }
      }

      // Service validation also generates each script, so scripts are written before the host
      // check below runs.
      isValidServicePath();
      isValidHost();


      return true;
    } catch (Exception e) {
      usage(e.getMessage());
      logger.fatal("Error - In parsing shell arguments. Error = {}", () -> e);
      return false;
    }
  }

  private void isValidHost() throws Exception {
  	if (host == null){
	    throw new Exception("mandatory field -h is missing.");
  	}
  	new URL(host);// will throw exception if host is invalid.	
}

  /*
   * validates the service paths and generates a script for each of them,
   * else throws Exception
   */
  private boolean isValidServicePath() throws Exception {

    // -w has a default, so only a missing -s reaches this.
    if ((serviceRelativePath == null)){
      throw new Exception("mandatory field -w -s is missing.");
    }
  
    // Splits on commas with any surrounding whitespace, so "P/S/services/a , P/S/services/b" gives
    // two entries.
    servicePath=Arrays.asList(serviceRelativePath.split("\\s*,\\s*"));
    
    // Used only in the error message below.
    String[] workspaceParts=workspaceWithProfile.split("/");
    // Only -n has set scriptName so far.
    String newName=scriptName;
    for(int i=0;i<servicePath.size();i++){
      String[] arr=servicePath.get(i).split("/");
    // Exactly four parts are required; the third is not compared with "services".
    if (arr.length != 4 ){
      throw new Exception("Invalid Service path. please give in -w <workspaceName>/<profile> -s <project>/<subproject>/services/<serviceName> format. "
        + Arrays.deepToString(workspaceParts)+ "," +  Arrays.deepToString(arr ));
    }
    // The project, subproject and script name are overwritten for each entry, so later steps use
    // the values from the last service. The script takes the -n name when given, else the service name.
    projectName = arr[0];
    subProjectName = arr[1];
    // With -n, every entry maps to the same script directory, so entries after the first meet the
    // existence check and need -o.
    scriptName = (newName != null) ? newName : arr[3];
    
    //generate script call
    generateScript(projectName,subProjectName,arr[3],scriptName);
    }

    return true;
  }

  private String getAndCheckOptArg(boolean duplicate, int opt, Getopt g) {
    logger.trace(">> method start");
    // Suppliers keep the argument lookup lazy, evaluated only when debug logging is on.
    logger.debug("-- checking option duplicate={} value={}",() -> duplicate,() -> g.getOptarg());
    // A second use of the same option ends the process; opt is an int, so the message shows its
    // character code, e.g. 115 for 's'.
    if (duplicate)
      usage("Duplicate " + opt + " option.");

    String optArg = g.getOptarg();
    // Rejects a value such as "-h" taken from "-s -h", where -s received no value of its own.
    if (optArg == null || optArg.startsWith("-"))
      usage("Invalid option argument - " + optArg + ", for option " + opt );
    logger.trace("<< method end");
    return optArg;
  }

  /*
   * function to display usage of command line(string parse) parameters and exit.
   */
  private static void usage(String err) {
    System.err.println("Error:" + err);
    System.err.println("Usage :");
    System.err.println("nsu_import_no_service -w <workspace>/<workprofile> -u <aclUser> -s <project>/<subproject>/services/<serviceName> -t [ c | java ] -h <host> -f <flowName> -n [script/scenario name] -o [overwrite script/scenario]");
    System.err.println("Where:");
    System.err.println("  -s is a mandatory option. It is used to specify project/subproject/services/serviceName.");
    System.err.println("  -h is a mandatory option. It is hostname of HPD with protocol://ip:port");
    System.err.println("  -w : is optional. It is used to specify workspacename/workprofilename where script and scenario is to be created. default[admin/system]");
    System.err.println("  -u is optional. It is acl user who is creating script. default [dorrerio]");
    System.err.println("  -t is optional. It is type of programming language to be used in script. default [c]");
    System.err.println("  -f is optional. It is flowname of script. default [flow");
    System.err.println("  -o is optional. This will overwrite script/scenario if already exist.");
    System.err.println("  -n is optional. It is used to give new name for script and scenario default [.serviceName]");
    System.err.println("Mandatory option [s, h]"); 
    logger.fatal("Error: Usage -  nsu_import_no_service -w workspace/workprofile -u aclUser -s project/subproject/services/serviceName -t c/java -h host {}",() -> err);
    // Every usage call ends the process with status -1, so callers never continue past it.
    System.exit(-1);
  }
private void createCheckProfile()throws ScriptExistException
{
  // The check profile is always replaced, regardless of -o, by a copy of the template; if the
  // template is missing, the old file is deleted and none takes its place.
  String filePath=getCheckProfileAbsPath();
  String sourceFile=getCheckProfileSourcePath();
  try {
    File source= new File(sourceFile);
    File fileObj= new File(filePath);
    if(fileObj.exists())
    fileObj.delete();
    if(source.exists())
    Files.copy(source.toPath(),fileObj.toPath());
  } catch (Exception e) {
    // Copy failures are only printed, and the import continues.
    e.printStackTrace();
  }
  

}  
private void createTestSuite() throws ScriptExistException {

  String filePath=getTestSuiteAbsPath();
  StringBuilder scheduleData =new StringBuilder();
  // Single entry pointing at the test case that createTestCase made with the same timestamp.
  scheduleData.append("TEST_CASE_NAME SVTestCase_"+timestamp+" Continue 1 0");
  File fileObj= new File(filePath);
  // Same rule as the scenario: an existing suite is replaced only with -o, otherwise
  // ScriptExistException.
  if(fileObj.exists() && isToOverwrite){
    System.out.println("WARNING:TestSuite already exist.");
    fileObj.delete();
  }
  else if(fileObj.exists())
      throw new ScriptExistException("TestSuite '"+filePath + "' already exist give new name with -n argument or give -o to overwrite.");
  ScriptUtils.writeDataToFile(filePath, scheduleData.toString(), false);
  System.out.println("TestSuite "+projectName+"/"+subProjectName+"/SVTestsuite_"+timestamp+" created successfully.");
}

private void createTestCase() throws ScriptExistException {
  String filePath=getTestCaseAbsPath();
  File fileObj= new File(filePath);
  if(fileObj.exists() && isToOverwrite){
    fileObj.delete();
  }
  else if(fileObj.exists())
      throw new ScriptExistException("TestCase '"+filePath + "' already exist give new name with -n argument or give -o to overwrite.");
  // The directory must exist before the six files below are written into it.
  fileObj.mkdir();
  create_check_status_using_profile();
  create_mail_configuration();
  create_post_test_setup();
  create_pre_test_setup();
  create_testcase();
  create_iteration();
}
private void create_check_status_using_profile() throws ScriptExistException {
  String filePath=get_check_status_using_profile();
  StringBuilder scheduleData =new StringBuilder();
  // Points at the Smoke_Testing.cprof that createCheckProfile copied into the same project and
  // subproject.
  scheduleData.append("CHECK_STATUS "+projectName+"/"+subProjectName+"/Smoke_Testing.cprof");
  scheduleData.append("\nNORMAL_THRESHOLD 20");
  scheduleData.append("\nWORNING_THRESHOLD 20-50");
  scheduleData.append("\nCRITICAL_THRESHOLD 50");
  scheduleData.append("\nFAIL_CRITERIA 10");
  scheduleData.append("\nUNEXECUTED 1");
  ScriptUtils.writeDataToFile(filePath, scheduleData.toString(), false);
  
}
private void create_mail_configuration()throws ScriptExistException {
  String filePath=get_mail_configuration();
  StringBuilder scheduleData =new StringBuilder();
  
  // Written empty so that the file exists in the test case.
  ScriptUtils.writeDataToFile(filePath, scheduleData.toString(), false);
  
}
private void create_post_test_setup() throws ScriptExistException {
  String filePath=get_post_test_setup();
  StringBuilder scheduleData =new StringBuilder();
  // Placeholder hook that does nothing and succeeds; it is made executable after writing because
  // setExecutable needs an existing file.
  scheduleData.append("#!/bin/bash");
  scheduleData.append("\nexit 0");
  File fileObj= new File(filePath);
  ScriptUtils.writeDataToFile(filePath, scheduleData.toString(), false);
  fileObj.setExecutable(true);
  
}
private void create_pre_test_setup() throws ScriptExistException {
  String filePath=get_pre_test_setup();
  StringBuilder scheduleData =new StringBuilder();
  scheduleData.append("#!/bin/bash");
  scheduleData.append("\nexit 0");
  File fileObj= new File(filePath);
  ScriptUtils.writeDataToFile(filePath, scheduleData.toString(), false);
  fileObj.setExecutable(true);
}
private void create_testcase() throws ScriptExistException {
  String filePath=get_testcase();
  StringBuilder scheduleData =new StringBuilder();
  // Links the test case to the scenario that generateScenario wrote in this run.
  scheduleData.append("SCENARIO_NAME "+projectName+"/"+subProjectName+"/SVScenario_"+timestamp);
  // The description is the last script name set, that of the last -s entry.
  scheduleData.append("\nDESCRIPTION "+scriptName);
  ScriptUtils.writeDataToFile(filePath, scheduleData.toString(), false);
}
private void create_iteration() throws ScriptExistException {
  String filePath=get_iteration();
  StringBuilder scheduleData =new StringBuilder();
  
  // Written empty so that the test case has an iteration file.
  ScriptUtils.writeDataToFile(filePath, scheduleData.toString(), false);
} 
}
