/*
 * Generates a script from a WSDL file, driven by command-line options. main calls parseOption
 * first, which fills the instance fields: user, profile, project, script path, script type and
 * proxy settings. If that succeeds, generateScript creates the script skeleton and then calls
 * createFlow. createFlow writes the flow file using WSDL text from ScriptWSDLParser and, once the
 * write succeeds, calls createRunlogicFile. Every later step reads the fields set by parseOption,
 * and createFlow also needs the scriptUtils instance created in generateScript, so the call order
 * matters.
 */
package com.dorrerio.wsdl;

import com.dorrerio.common.utils.ScriptUtils;

import gnu.getopt.Getopt;

import java.io.File;
import java.util.List;
import java.util.Vector;

import pac1.Bean.Config;
import pac1.Bean.ScriptFlowData;
import pac1.Bean.ScriptUtilsBean;
import pac1.Bean.TestAssetUtility;

import pacAction.ScriptWSDLParser;

import pacRunlogic.RunLogic;

public class WsdlConverterMain {

  private final String className = "WsdlConverterMain";
  private final String END_OF_LINE = "\n"; 
  private String scriptName = "";
  private String profileName = "";                // profile name
  private String projectName;                    // project name
  private String subProjectName;                // sub project name
  /**
   * Also used as the flow file extension, so "c" gives flow.c and "java" gives flow.java.
   */
  private String scriptType = "c";
  private String wsdlPath = "";
  private String userName = "";
  private String host = "";
  private int port;
  private String proxyUser = "";
  private String passwd = "";
  private String flowData;
  private String flowName = "flow";
  private String flowFilePath;
  private String workspaceWithProfile = "";
  private String scriptPath;
  private String buildVersion = "";
  ScriptUtils scriptUtils = null;
  private boolean isForJava = false;
  
  
  private List<String> flowSet = null;

  private String scriptAbsolutePath = "";
  private String scriptRelativePath = "";
  /**
   * Selects the proxy source in createFlow: 1 reads the proxy from Config, 2 uses the -x and -a
   * values, and any other value (default -1, or 0 from a non-numeric -p) uses no proxy.
   */
  private int useProxy = -1;
  private String hostWithPort = ""; 
  private String debugFlag = "off";
  private String proxyAuthData = "";
  
  
  
  /**
   * Returns false when parsing fails or when a proxy host is given without full credentials; usage
   * errors end the process instead of returning.
   */
  private boolean parseOption(String args[]) {
    int opt; // holds command line argument;
    Getopt g = null;
    boolean sFlag = false;
    boolean wFlag = false;
    boolean tFlag = false;
    boolean fFlag = false;
    boolean pFlag = false;
    boolean xFlag = false;
    boolean aFlag = false;
        
    try {
      g = new Getopt(className, args, "s:w:t:f:p:x:a:D");
      
      // Getopt returns '?' for an unknown option, which reaches the default case; usage then exits
      // the process.
      while ((opt = g.getopt()) != -1) {
        switch (opt) {
          case 's':
            scriptRelativePath = getAndCheckOptArg(sFlag, opt, g);
            sFlag = true;
            break;
              
          case 'w':
            workspaceWithProfile = getAndCheckOptArg(wFlag, opt, g);
            wFlag = true;
            break;
              
          case 't':
              String format = getAndCheckOptArg(tFlag, opt, g);
              // Any value other than java or c leaves scriptType at its default "c".
              if(null != format && format.equalsIgnoreCase("java"))
                scriptType = "java";
              else if(null != format && format.equalsIgnoreCase("c"))
                scriptType = "c";
              tFlag = true;
              break;
              
          case 'f':
            wsdlPath = getAndCheckOptArg(fFlag, opt, g);
            fFlag = true;
            break;
              
          case 'p':
            try{
              useProxy = Integer.parseInt(getAndCheckOptArg(pFlag, opt, g));
            }catch(Exception e){
              useProxy = 0;
            }
            pFlag = true;
            break;
              
          case 'x':
              hostWithPort = getAndCheckOptArg(xFlag, opt, g);
              xFlag = true;
            break;
              
          case 'D':
            debugFlag = "on";
          break;
            
          case 'a':
            proxyAuthData = getAndCheckOptArg(aFlag, opt, g);        
            aFlag = true;
          break;
              
          default:
            usage("Invalid option " + opt + " option.");
        }
      }
      
      // Runs after the option loop, so -w and -s may appear in any order, but the workspace must
      // be split before the script path is built from userName and profileName.
      if(workspaceWithProfile.indexOf("/") != -1) {
        String workspaceParts[] = workspaceWithProfile.split("/");
        // The first path segment is the user, except that "dorrerio" maps to "admin"; the second
        // segment is the profile.
        userName = (workspaceParts[0].equals("dorrerio"))?"admin":workspaceParts[0];
        profileName = workspaceParts[1];
      }
      
      if(scriptRelativePath.indexOf("/") != -1){
        String pathParts[] = scriptRelativePath.split("/");
        projectName = pathParts[0];
        subProjectName = pathParts[1];
        // The segment at index 2 is not read; a path with fewer than four segments throws here,
        // and the outer catch returns false.
        scriptName = pathParts[3];
        scriptPath = TestAssetUtility.getTAPath(userName, profileName, projectName, subProjectName) + "scripts" + "/" + scriptName;
      }
      
      // Without a colon the proxy host stays empty and port stays 0, which is only a problem if -p
      // 2 is used.
      if(hostWithPort.indexOf(":") == -1)
        return true;
      else{
        try{
          String hostAndPort[] = hostWithPort.split(":");
          host = hostAndPort[0];
          
          if(proxyAuthData.indexOf(":") != -1) {
            String userAndPassword[] = proxyAuthData.split(":");
            proxyUser = userAndPassword[0];
            passwd = userAndPassword[1];
          }
          
          // For example, "-x proxy:8080 -a u:p" sets host to "proxy" and port to 8080, while a
          // missing -a leaves proxyUser empty and returns false.
          if(host.equals("") || proxyUser.equals("") || passwd.equals(""))
            return false;
          else
            port = Integer.parseInt(hostAndPort[1]);
          return true;
        }catch(Exception e){
          // Reached when the port is not numeric, as in "proxy:abc", or when "u:" leaves no
          // password element; either way the port falls back to 80 and parsing still succeeds.
          port = 80;
          return true;
        }  
      }
    } 
    catch (Exception e) {
      return false;
    }
  }
  
  private String getAndCheckOptArg(boolean duplicate, int opt, Getopt g) {
    if (duplicate)
      usage("Duplicate " + opt + " option.");

    String optArg = g.getOptarg();

    // A value starting with "-" is taken to be the next option rather than an argument, so it is
    // rejected.
    if (optArg == null || optArg.startsWith("-"))
      usage("Invalid option argument - " + optArg + ", for option " + opt);

    return optArg;
  }
  
  /**
   * Exits with status -1, so a call to usage never returns to its caller.
   */
  private void usage(String err) {
    System.out.println("Error:" + err);
    System.exit(-1);
  }
  
  public static void main(String args[]) {
    WsdlConverterMain wsdlConverter = new WsdlConverterMain();
    boolean res =wsdlConverter.parseOption(args); 
    if (res) { 
      wsdlConverter.generateScript();
    }
  }
  
  public boolean createFlow(String wsdlPath){
    try{
      
      StringBuffer flowFileContent = new StringBuffer();
      // For example, scriptPath ".../scripts/MyScript" with type "c" gives
      // ".../scripts/MyScript/flow.c".
      flowFilePath = scriptPath + "/" + flowName +"."+ scriptType;
      if(!scriptType.equals("java")) 
        flowFileContent.append(scriptUtils.getHeaders(flowName) + END_OF_LINE + END_OF_LINE);
      else 
        flowFileContent.append(scriptUtils.getHeadersForJavaType("flow", scriptName) + END_OF_LINE + END_OF_LINE); 
        
      // The boolean argument is true for C scripts and false for Java ones; the matching end
      // template is appended after the flow data.
      flowFileContent.append(scriptUtils.getFlowInitTemplate(flowName, !scriptType.equals("java")));
      
      ScriptWSDLParser wsdlParser = new ScriptWSDLParser();
      wsdlParser.setScriptType(scriptType);
      
      if(useProxy == 1) {
        
        // The server value is split on ":" and the authentication value on "/"; port and password
        // keep their earlier values when those parts are missing.
        String arrServer[] = Config.getValue("netstorm.script.proxyServer.http").split(":");
        String arrAuth[] = Config.getValue("netstorm.script.proxyServer.http.authentication ").split("/");
        host = arrServer[0];
        if(arrServer.length > 1)
          port = Integer.parseInt(arrServer[1]);
        proxyUser = arrAuth[0];
        if(arrAuth.length > 1)
          passwd = arrAuth[1];
      
        flowData = wsdlParser.getFlowTextForWSDL(wsdlPath, host, port, proxyUser, passwd, true);
      } else if(useProxy == 2){
        flowData = wsdlParser.getFlowTextForWSDL(wsdlPath, host, port, proxyUser, passwd, true);
      }
      else
        flowData = wsdlParser.getFlowTextForWSDL(wsdlPath); 
    
      flowFileContent.append(flowData);
      flowFileContent.append(scriptUtils.getFlowEndTemplate(!scriptType.equals("java")));
      
      boolean flag = ScriptUtils.writeDataToFile(flowFilePath, flowFileContent.toString(), false);
      
      // The runlogic file is written only after the flow file has been written successfully.
      if(flag)
        createRunlogicFile();
    }catch(Exception e){
      System.out.println("Error: " + e);
    }
    return false;
  }
  
  private void generateScript(){
    try{
    buildVersion = ScriptUtilsBean.getBuildVersion("dorrerio");
    // If the -s path had no "/", scriptPath is still null here, new File throws, and the catch
    // below prints the error.
    File scriptFile = new File(scriptPath);
    if (scriptFile.exists()) {
      System.out.println("scriptfile already exists.");
      return;
    }
    
    // Must be assigned before createFlow runs, because createFlow calls scriptUtils for its
    // headers and templates.
    scriptUtils = new ScriptUtils(buildVersion, userName);
    
    boolean flag;
    if(!scriptType.equals("java")) 
      flag = scriptUtils.createScript(userName + "/" + profileName, projectName, subProjectName, scriptName, flowName, "c");
    else
      flag = scriptUtils.createScript(userName + "/" + profileName, projectName, subProjectName, scriptName, flowName, "java");
    
      if(flag)
        createFlow(wsdlPath);
    }catch(Exception e){
      System.out.println("Error: " + e);
    }
  }
  
  private void createRunlogicFile(){
    try{
        RunLogic runlogic = new RunLogic(null, "runlogic");      
    
        ScriptFlowData scriptFlowData = new ScriptFlowData();
        // Uses the upper-case form "C" or "JAVA", unlike the lower-case scriptType field.
        scriptFlowData.setScriptType(!scriptType.equals("java") ? "C" : "JAVA");
        scriptFlowData.setProjName(projectName);
        scriptFlowData.setSubProjName(subProjectName);
        scriptFlowData.setScriptName(scriptName);
        scriptFlowData.setScriptAbsolPath(scriptPath);
        
        Vector<String> allFlowNameList = new Vector<String>();
        // Lists the single flow that createFlow writes; it must match flowName for the runlogic to
        // refer to the right file.
        allFlowNameList.add("flow");
        scriptFlowData.setAllFlowNames(allFlowNameList);
                
        Vector<String> usedFlowList = new Vector<String>();
        scriptFlowData.setUsedFlowNames(usedFlowList);
        
        //Build file content and write to runlogic file
        runlogic.createDefaultRunLogicFile(scriptFlowData);
        // Printed only when the runlogic file was created without an exception.
        System.out.println("true");
      } catch (Exception e) {
        System.out.println("Error: " + e);
      }
    }
  
  }
