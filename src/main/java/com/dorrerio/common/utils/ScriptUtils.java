/*
 * Builds the files of a new load-test script directory and the source text of its runlogic and
 * flow templates, in C, Java or another language passed as the script type. createScript resolves
 * the script directory under the workspace and creates it, then writes .script.type, init_script
 * and exit_script. Those two files are copied from a scenario group's .pre/.post file when one
 * exists, otherwise they are filled from generated templates. For types other than c and java it
 * also writes package.json. Header text and indentation come from instance state (buildVersion,
 * userName, isForWizard, indent), so setters must run before generation. createRunlogicFileC and
 * createRunlogicFileJava emit runlogic source that runs init_script, then each listed flow in
 * order, then ends the session.
 */
package com.dorrerio.common.utils;

import com.dorrerio.postman.PostmanConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.ScriptFlowData;
import pac1.Bean.ScriptFlowUtils;
import pac1.Bean.ScriptUtilsBean;
import pac1.Bean.TestAssetUtility;

import pacRunlogic.RunLogic;

public class ScriptUtils
{
  private static final Logger logger = LogManager.getLogger(ScriptUtils.class);
  /**
   * Empty unless given to the two-argument constructor; createScript fills it once from
   * ScriptUtilsBean and every later header on this instance reuses it.
   */
  private String buildVersion = "";
  /**
   * Printed as the Generated By value unless isForWizard is set, and used as the key for the build
   * version lookup.
   */
  private String userName = "";
  /**
   * Used only by the runlogic builders; the other templates embed a literal "\n".
   */
  private String END_OF_LINE = "\n";
  /**
   * When true, headers print the COMMENTS text in place of userName.
   */
  private boolean isForWizard = false;
  /**
   * Format string with a single %s that createScript replaces by the script name; its main entry
   * points at runlogic/runlogic.js inside the script directory.
   */
  public static String JSON_DATA_FOR_JS = "{\n" +
                                          "  \"name\": \"%s\",\n" +
                                          "  \"version\": \"1.0.0\",\n" +
                                          "  \"main\": \"runlogic/runlogic.js\",\n" +
                                          "  \"type\": \"module\",\n" +
                                          "  \"scripts\": {\n" +
                                          "    \"test\": \"echo \\\"Error: no test specified\\\" && exit 1\"\n" +
                                          "  },\n" +
                                          "  \"keywords\": [],\n" +
                                          "  \"author\": \"\",\n" +
                                          "  \"license\": \"ISC\",\n" +
                                          "  \"description\": \"\"\n" +
                                          "}";
  
  /**
   * Shown as the Generated By text in wizard mode and passed to ScriptFlowUtils for the templates
   * of other script types.
   */
  public static String COMMENTS = "This is an auto generated script. You can, however, make a copy of this script using advanced "
      + "script manager and enhance it";
  
  /**
   * A non-empty buildVersion here skips the ScriptUtilsBean lookup in createScript.
   */
  public ScriptUtils(String buildVersion, String userName)
  {
    this.buildVersion = buildVersion;
    this.userName = userName;
  }

  /**
   * Leaves buildVersion and userName empty, so createScript looks up the build version with an
   * empty user name.
   */
  public ScriptUtils()
  {
    
  }
  
  /**
   * Passes null scenario and group, so init_script and exit_script always receive generated
   * templates.
   */
  public boolean createScript(String workspaceWithProfile, String projName, String subProjName, String scriptName, String flowName, String scriptType)
  {
    return createScript(workspaceWithProfile, projName, subProjName, scriptName, flowName, scriptType, null, null);
  }

  /**
   * Returns false, without touching anything, if the script directory already exists, so an
   * existing script is never overwritten. Also returns false if the directory cannot be created or
   * any step throws, and true once every file is written. Pre/post copying needs both scenName and
   * groupName to be non-null.
   */
  public boolean createScript(String workspaceWithProfile, String projName, String subProjName, String scriptName, String flowName, String scriptType, 
  		String scenName, String groupName)
  {
    logger.trace(">> method start");
    String scriptPath = getAbsoluteScriptPath(workspaceWithProfile, projName, subProjName, scriptName);
    PrintStream typePs = null, initPs = null, exitPs = null;

    try
    {
      File scriptDir = new File(scriptPath);
      if (scriptDir.exists())
        return false;

      // mkdirs also returns false when the directory appeared meanwhile; the exists() re-check
      // lets that case carry on instead of failing.
      if (!scriptDir.mkdirs())
      {
        if (!scriptDir.exists())
        {
          if(logger.isDebugEnabled())
            logger.debug("mkdirs() failed to create script dir {}", scriptPath);
          return false;
        }
      }

      // The lookup happens at most once per instance because the result is kept in the field.
      if (buildVersion.isEmpty())
        buildVersion = ScriptUtilsBean.getBuildVersion(userName);

      typePs    = createPrintStream(scriptPath + "/.script.type");
      // The extension is the lowercased type, e.g. "JAVA" gives init_script.java.
      initPs    = createPrintStream(scriptPath + "/init_script."+scriptType.toLowerCase());
      exitPs    = createPrintStream(scriptPath + "/exit_script."+scriptType.toLowerCase());
      File filePathPre = null, filePathPost = null;
      
      // Group scripts are looked up as <scenario dir>/<group>.pre and .post.
      if(scenName != null && groupName != null)
      {
      	filePathPre = new File(getAbsoluteScenPath(workspaceWithProfile, projName, subProjName, scenName) + "/"+ groupName +".pre");
      	filePathPost = new File(getAbsoluteScenPath(workspaceWithProfile, projName, subProjName, scenName) + "/"+ groupName +".post");
      	
      	// A missing file falls back to the generated template for that side only.
      	if(!filePathPre.exists())
      		filePathPre = null;
      	
      	if(!filePathPost.exists())
      		filePathPost = null;
      	
      	logger.trace("File path pre ====={}", filePathPre);
      	logger.trace("File path post ====={}", filePathPost);
      }
      

      // The type is uppercased here, e.g. "js" is written as SCRIPT_TYPE=JS.
      typePs.print("SCRIPT_TYPE="+scriptType.toUpperCase()+"\nSCRIPT_VERSION=1.0\nRUNLOGIC=runlogic\n");
      
      // The type comparison ignores case, matching the lowercased file extension.
      if (scriptType.equalsIgnoreCase("c")) 
      {
      	//copy pre and post script content to init_script and exit_script if it exists
        if(filePathPre != null)
        {
            copyPrePostScript(filePathPre, initPs);
        }
        else
        {
        	initPs.print(getDataForFile("init_script"));
        }
        
        if(filePathPost != null)
        {
            copyPrePostScript(filePathPost, exitPs);
        }
        else
        {
          exitPs.print(getDataForFile("exit_script"));
        }
      }
      else if (scriptType.equalsIgnoreCase("java")) 
      {
      	//copy pre and post script content to init_script and exit_script if it exists
        if(filePathPre != null)
        {
            copyPrePostScript(filePathPre, initPs);
        }
        else
        {
        	// The Java template needs scriptName because its header declares that name as the
        	// package.
        	initPs.print(getDataForJavaTypeFile("init_script", scriptName));
        }
        
        if(filePathPost != null)
        {
            copyPrePostScript(filePathPost, exitPs);
        }
        else
        {
          exitPs.print(getDataForJavaTypeFile("exit_script", scriptName));
        }
      }
      else
      {
      	//copy pre and post script content to init_script and exit_script if it exists
        if(filePathPre != null)
        {
            copyPrePostScript(filePathPre, initPs);
        }
        else
        {
        	// Types other than c and java take their template text from ScriptFlowUtils.
        	initPs.print(getDataForFileWithType(scriptType, "init_script"));
        }
        
        if(filePathPost != null)
        {
            copyPrePostScript(filePathPost, exitPs);
        }
        else
        {
          exitPs.print(getDataForFileWithType(scriptType, "exit_script"));
        }
        
        // package.json is written only on this branch; for script name "demo" its name field
        // becomes "demo".
        PrintStream packageJSONPS  = createPrintStream(scriptPath + "/package.json");
        packageJSONPS.print(String.format(JSON_DATA_FOR_JS,  scriptName));
        packageJSONPS.close();
      }

      // Close errors are swallowed here; the method still returns true.
      try
        {
          typePs.flush();         typePs.close();
          initPs.flush();         initPs.close();
          exitPs.flush();         exitPs.close();
        }catch(Exception e){
        }
    }
    catch(Exception e)
    {
      // Any exception, including a null stream from createPrintStream, ends in false; the
      // directory already created is left in place and the streams already opened are closed.
      logger.fatal("Script creation error={}", () -> e);
      if(typePs != null) typePs.close();
      if(initPs != null) initPs.close();
      if(exitPs != null) exitPs.close();
      return false;
    }

    logger.trace("<< method end");
    return true;
  }

  /**
   * Header followed by a C function that returns 0. For example, "init_script" yields int
   * init_script() whose body is return 0; indented by four spaces.
   */
  public String getDataForFile(String fileName)
  {
    logger.trace(">> method start");
    StringBuffer flowFileData = new StringBuffer();
    flowFileData.append(getHeaders(fileName));
    flowFileData.append("int " + fileName + "()\n{\n" + appendIndent() + "return 0;\n}\n");
    logger.trace("<< method end");
    return flowFileData.toString();
  }
  
  /**
   * For init_script and exit_script it emits a class with a static execute returning 0. Any other
   * name gets the constants interface built by writeDataToNsFlowFile.
   */
  public String getDataForJavaTypeFile(String fileName, String scriptName)
  {
    logger.trace(">> method start");
    StringBuffer flowFileData = new StringBuffer();
    flowFileData.append(getHeadersForJavaType(fileName, scriptName));
    
    if(fileName.equals("init_script"))
    {
      flowFileData.append("public class " + fileName + "\n{\n");
      flowFileData.append(appendIndent() + "public static int execute(NSApi nsApi)\n" + appendIndent() + "{\n");
      flowFileData.append(appendIndent(4) + "return 0;\n" + appendIndent() + "}\n}\n");
    } 
    
    else if(fileName.equals("exit_script"))
    {
      
      flowFileData.append("public class " + fileName + "\n{\n");
      flowFileData.append(appendIndent() + "public static int execute(NSApi nsApi)\n" + appendIndent() + "{\n");
      flowFileData.append(appendIndent(4) + "return 0;\n" + appendIndent() + "}\n}\n");
    }
    else
    {
      writeDataToNsFlowFile(flowFileData, fileName);
    }

    logger.trace("<< method end");
    return flowFileData.toString();
  }

  /**
   * Comment block with name, author, date and build lines, each indented by appendIndent() (four
   * spaces by default), then the standard C includes and ns_string.h.
   */
  public String getHeaders(String flowFile)
  {
    logger.trace(">> method start");
    StringBuffer flowHeaders = new StringBuffer();
    flowHeaders.append("/*-----------------------------------------------------------------------------\n");
    flowHeaders.append(appendIndent());
    flowHeaders.append("Name: "+flowFile+"\n");
    flowHeaders.append(appendIndent());
    if(!isForWizard)
      flowHeaders.append("Generated By: "+userName+"\n");
    else
      flowHeaders.append("Generated By: " + COMMENTS + ".\n");
    flowHeaders.append(appendIndent());
    flowHeaders.append("Date of generation: "+getDateTime()+"\n");
    flowHeaders.append(appendIndent());
    flowHeaders.append("Flow details:\n");
    flowHeaders.append(appendIndent());
    flowHeaders.append("Build details: "+buildVersion+"\n");
    flowHeaders.append(appendIndent());
    flowHeaders.append("Modification History:\n");
    flowHeaders.append("-----------------------------------------------------------------------------*/\n\n");
    flowHeaders.append("#include <stdio.h>\n#include <stdlib.h>\n#include <string.h>\n#include \"ns_string.h\"\n\n");
    logger.trace(">> method start");
    return flowHeaders.toString();
  }

  /**
   * Same block as getHeaders, but it ends with a package line named after scriptName and the two
   * pacJnvmApi imports. scriptName therefore has to be a legal Java package name for the output to
   * compile.
   */
  public String getHeadersForJavaType(String flowName, String scriptName)
  {
    logger.trace(">> method start");
    StringBuffer flowHeaders = new StringBuffer();
    flowHeaders.append("/*-----------------------------------------------------------------------------\n");
    flowHeaders.append(appendIndent());
    flowHeaders.append("Name: "+flowName+"\n");
    flowHeaders.append(appendIndent());
    if(!isForWizard)
      flowHeaders.append("Generated By: "+userName+"\n");
    else
      flowHeaders.append("Generated By: " + COMMENTS + ".\n");
    flowHeaders.append(appendIndent());
    flowHeaders.append("Date of generation: "+getDateTime()+"\n");
    flowHeaders.append(appendIndent());
    flowHeaders.append("Flow details:\n");
    flowHeaders.append(appendIndent());
    flowHeaders.append("Build details: "+buildVersion+"\n");
    flowHeaders.append(appendIndent());
    flowHeaders.append("Modification History:\n");
    flowHeaders.append("-----------------------------------------------------------------------------*/\n\n");
    flowHeaders.append("package "+scriptName + ";\n");
    flowHeaders.append("import pacJnvmApi.NSApi;\n");
    flowHeaders.append("import pacJnvmApi.NsFlow;\n\n");
    logger.trace("<< method end");
    return flowHeaders.toString();
  }
  

  
  /**
   * Appends, after the header the caller already put in the buffer, an interface named fileName
   * that declares the status, transaction code and body marker constants and an abstract execute.
   */
  private void writeDataToNsFlowFile(StringBuffer flowFileData, String fileName)
  {
    logger.trace(">> method start");
    
    flowFileData.append("public interface " + fileName + "\n{\n");
    flowFileData.append(appendIndent() + "public final int NS_AUTO_STATUS = -1;\n");
    
    //ns status
    flowFileData.append(appendIndent() + "public final int NS_REQUEST_OK = 0;\n");
    flowFileData.append(appendIndent() + "public final int NS_BAD_RESP = 22;\n");
    
    //tx error code
    flowFileData.append(appendIndent() + "public final int SUCCESS = 0;\n");
    flowFileData.append(appendIndent() + "public final int TxErr64 = 64;\n");
    flowFileData.append(appendIndent() + "public final int TxErr65 = 65;\n");
    flowFileData.append(appendIndent() + "public final int TxErr66 = 66;\n");
    flowFileData.append(appendIndent() + "public final int TxErr67 = 67;\n");
    flowFileData.append(appendIndent() + "public final int TxErr68 = 68;\n");
    flowFileData.append(appendIndent() + "public final int TxErr69 = 69;\n");
    flowFileData.append(appendIndent() + "public final int TxErr70 = 70;\n");
    flowFileData.append(appendIndent() + "public final int TxErr71 = 71;\n");
    flowFileData.append(appendIndent() + "public final int TxErr72 = 72;\n");
    flowFileData.append(appendIndent() + "public final int TxErr73 = 73;\n");
    flowFileData.append(appendIndent() + "public final int TxErr74 = 74;\n");
    flowFileData.append(appendIndent() + "public final int TxErr75 = 75;\n");
    flowFileData.append(appendIndent() + "public final int TxErr76 = 76;\n");
    flowFileData.append(appendIndent() + "public final int TxErr77 = 77;\n");
    flowFileData.append(appendIndent() + "public final int TxErr78 = 78;\n");
    flowFileData.append(appendIndent() + "public final int TxErr79 = 79;\n");
    flowFileData.append(appendIndent() + "public final int TxErr80 = 80;\n");
    flowFileData.append(appendIndent() + "public final int TxErr81 = 81;\n");
    flowFileData.append(appendIndent() + "public final int TxErr82 = 82;\n");
    flowFileData.append(appendIndent() + "public final int TxErr83 = 83;\n");
    flowFileData.append(appendIndent() + "public final int TxErr84 = 84;\n");
    flowFileData.append(appendIndent() + "public final int TxErr85 = 85;\n");
    flowFileData.append(appendIndent() + "public final int TxErr86 = 86;\n");
    flowFileData.append(appendIndent() + "public final int TxErr87 = 87;\n");
    flowFileData.append(appendIndent() + "public final int TxErr88 = 88;\n");
    flowFileData.append(appendIndent() + "public final int TxErr89 = 89;\n");
    flowFileData.append(appendIndent() + "public final int TxErr90 = 90;\n");
    flowFileData.append(appendIndent() + "public final int TxErr91 = 91;\n");
    flowFileData.append(appendIndent() + "public final int TxErr92 = 92;\n");
    flowFileData.append(appendIndent() + "public final int TxErr93 = 93;\n");
    flowFileData.append(appendIndent() + "public final int TxErr94 = 94;\n");
    //Java Tx error code
    flowFileData.append(appendIndent() + "public final byte NS_TX_CODE_RMI_CALL_EXCEPTION = 95;\n");
    
    // Java Inline.
    flowFileData.append(appendIndent() + "public final String INLINE_URLS = \"INLINE_URLS\";\n");
    flowFileData.append(appendIndent() + "public final String END_INLINE = \"END_INLINE\";\n");
    flowFileData.append(appendIndent() + "public final String BODY_BEGIN = \"BODY_BEGIN\";\n");
    flowFileData.append(appendIndent() + "public final String BODY_END = \"BODY_END\";\n");
    
    // Java Multipart
    flowFileData.append(appendIndent() + "public final String MULTIPART_BOUNDARY = \"MULTIPART_BOUNDARY\";\n");
    flowFileData.append(appendIndent() + "public final String MULTIPART_BODY_BEGIN = \"MULTIPART_BODY_BEGIN\";\n");
    flowFileData.append(appendIndent() + "public final String MULTIPART_BODY_END = \"MULTIPART_BODY_END\";\n");
    
    flowFileData.append(appendIndent() + "public int execute(NSApi nsApi) throws Exception;\n}\n");
    logger.trace("<< method end");
  }

  /**
   * flowlist is walked twice: first for extern declarations, then for calls in the same order. An
   * empty list yields a runlogic that only runs init_script and ns_exit_session.
   */
  public void createRunlogicFileC(String scriptPath, List<String> flowlist) throws Exception
  {
    logger.trace(">> method start");
    StringBuffer runLoicData = new StringBuffer();
    runLoicData.append("#include <stdio.h>" + END_OF_LINE);
    runLoicData.append("#include <stdlib.h>" + END_OF_LINE);
    runLoicData.append("#include <string.h>" + END_OF_LINE);
    runLoicData.append("#include \"ns_string.h\"" + END_OF_LINE);

    // UPDATE_USER_FLOW_COUNT expands to an update_user_flow_count call only when
    // ENABLE_RUNLOGIC_PROGRESS is defined at C compile time; otherwise it expands to nothing.
    runLoicData.append("#ifdef ENABLE_RUNLOGIC_PROGRESS" + END_OF_LINE);
    runLoicData.append(appendIndent() + "#define UPDATE_USER_FLOW_COUNT(count) update_user_flow_count(count);" + END_OF_LINE);
    runLoicData.append("#else" + END_OF_LINE);
    runLoicData.append(appendIndent() + "#define UPDATE_USER_FLOW_COUNT(count)" + END_OF_LINE);
    runLoicData.append("#endif" + END_OF_LINE + END_OF_LINE +END_OF_LINE);
    runLoicData.append("extern int init_script();" + END_OF_LINE);
    runLoicData.append("extern int exit_script();" + END_OF_LINE + END_OF_LINE);
    runLoicData.append("typedef void FlowReturn;" + END_OF_LINE + END_OF_LINE);
    // The emitted note says the lines between the Start and End markers are read to find the used
    // flows, so that wording and one extern per line need to stay as they are.
    runLoicData.append("// Note: Following extern declaration is used to find the list of used flows. Do not delete/edit it" + END_OF_LINE);
    runLoicData.append("// Start - List of used flows in the runlogic" + END_OF_LINE);
    for(String flowName : flowlist)
    {
      runLoicData.append("extern FlowReturn " + flowName + "();" + END_OF_LINE);
    }
    runLoicData.append("// End - List of used flows in the runlogic" + END_OF_LINE + END_OF_LINE +END_OF_LINE);
    runLoicData.append("void runlogic()" + END_OF_LINE);
    runLoicData.append("{" + END_OF_LINE);
    runLoicData.append(appendIndent(2) + "NSDL2_RUNLOGIC(NULL, NULL, \"Executing init_script()\");" + END_OF_LINE + END_OF_LINE);
    runLoicData.append(appendIndent(2) + "init_script();" + END_OF_LINE + END_OF_LINE);
    runLoicData.append(appendIndent(2) + "NSDL2_RUNLOGIC(NULL, NULL, \"Executing sequence block - Start\");" + END_OF_LINE);
    runLoicData.append(appendIndent(2) + "{" + END_OF_LINE);
    // The count is set to 0 before the block and to 1 before each flow call.
    runLoicData.append(appendIndent(4) + "UPDATE_USER_FLOW_COUNT(0)" + END_OF_LINE);
    for(String flowName : flowlist)
    {
      runLoicData.append(appendIndent(4) + "NSDL2_RUNLOGIC(NULL, NULL, \"Executing flow - " + flowName + "\");" + END_OF_LINE);
      runLoicData.append(appendIndent(4) + "UPDATE_USER_FLOW_COUNT(1)" + END_OF_LINE);
      runLoicData.append(appendIndent(4) + flowName + "();" + END_OF_LINE);
    }

    runLoicData.append(appendIndent(2) + "}" + END_OF_LINE + END_OF_LINE);
    runLoicData.append(appendIndent(3) + "NSDL2_RUNLOGIC(NULL, NULL, \"Executing ns_exit_session()\");" + END_OF_LINE);
    runLoicData.append(appendIndent(3) + "ns_exit_session();" + END_OF_LINE);
    runLoicData.append("}" + END_OF_LINE);
    
    // mkdir makes only the last level, so scriptPath must already exist; an already existing
    // runlogic directory is fine.
    String runlogicPath = scriptPath + "/runlogic";
    File file = new File(runlogicPath);
    file.mkdir();
    
    // The same text goes to three files, each overwritten by createFile, and createFile reports no
    // failure back to this method.
    createFile(runlogicPath + "/runlogic.c", runLoicData.toString());
    createFile(runlogicPath + "/.mirror.runlogic.c", runLoicData.toString());
    createFile(scriptPath + "/.runlogic.c", runLoicData.toString());
    logger.trace("<< method end");
  }
  
  /**
   * Each flow becomes a field named by its list index, so a repeated flow gets its own instance.
   * For example, [Login, Search] gives flowObj0 of type Login and flowObj1 of type Search,
   * executed in that order.
   */
  public void createRunlogicFileJava(String scriptPath, String scriptName, List<String> flowList) throws Exception
  {
    logger.trace(">> method start");
    StringBuffer runLoicData = new StringBuffer();
    runLoicData.append("package "+scriptName+".runlogic;" + END_OF_LINE + END_OF_LINE);
    // init_script and the flow classes are in the script's own package, one level up.
    runLoicData.append("import "+scriptName+".*;" + END_OF_LINE);
    runLoicData.append("import pacJnvmApi.NSApi;" + END_OF_LINE + END_OF_LINE);
    runLoicData.append("public class runlogic" + END_OF_LINE);
    runLoicData.append("{" + END_OF_LINE + END_OF_LINE);
    runLoicData.append(appendIndent(2) + "// Note: Following extern declaration is used to find the list of used flows. Do not delete/edit it" + END_OF_LINE);
    runLoicData.append(appendIndent(2) + "//Start - List of used flows in the runlogic" + END_OF_LINE);
    runLoicData.append(appendIndent(2) + "//Initialise the flow class" + END_OF_LINE);
    for(int i =0; i < flowList.size(); i++)
    {
      String flowName = flowList.get(i);
      runLoicData.append(appendIndent(2) + flowName + " flowObj"+i + " = new "+flowName+"();" + END_OF_LINE);
    }
    runLoicData.append(appendIndent(2) + "//End - List of used flows in the runlogic" + END_OF_LINE + END_OF_LINE);
    runLoicData.append(appendIndent(2) + "public void execute(NSApi nsApi) throws Exception" + END_OF_LINE);
    runLoicData.append(appendIndent(2) + "{" + END_OF_LINE);

    runLoicData.append(appendIndent(4) + "//Logging" + END_OF_LINE);
    // The generated execute runs init_script before any flow object.
    runLoicData.append(appendIndent(4) + "int initStatus = init_script.execute(nsApi);" + END_OF_LINE + END_OF_LINE);
    
    runLoicData.append(appendIndent(4) + "//Executing sequence block - Start" + END_OF_LINE);
    for(int i =0; i < flowList.size(); i++)
    {
      String flowName = flowList.get(i);
      runLoicData.append(appendIndent(4) + "//Executing flow - " + flowName + END_OF_LINE);
      runLoicData.append(appendIndent(4) + "flowObj"+i + ".execute(nsApi);" + END_OF_LINE + END_OF_LINE);
    }
    runLoicData.append(appendIndent(4) + "//logging" + END_OF_LINE);
    runLoicData.append(appendIndent(4) + "nsApi.ns_end_session();" + END_OF_LINE + END_OF_LINE);
    runLoicData.append(appendIndent(2) + "}" + END_OF_LINE);
    runLoicData.append("}");
    
    String runlogicPath = scriptPath + "/runlogic";
    File file = new File(runlogicPath);
    file.mkdir();
    
    createFile(runlogicPath + "/runlogic.java", runLoicData.toString());
    createFile(runlogicPath + "/.mirror.runlogic.java", runLoicData.toString());
    // Unlike the C variant, the hidden .runlogic copy is placed inside the runlogic directory, not
    // the script directory.
    createFile(runlogicPath + "/.runlogic.java", runLoicData.toString());
    logger.trace("<< method end");
  }

  /**
   * createNewFile leaves an existing file in place, and the FileOutputStream then truncates it.
   * Either failure returns null instead of throwing, so callers must handle a null stream. The
   * caller owns the returned stream and must close it.
   */
  public PrintStream createPrintStream(String fileNameWithPath)
  {
    logger.trace(">> method start");
    PrintStream filePs = null;
    FileOutputStream fileFos;
    File flowFile = new File(fileNameWithPath);
    try
    {
      flowFile.createNewFile();
    }
    catch(IOException e)
    {
      logger.error("Error in creating file={}", () -> e);
      e.printStackTrace();
      return null;
    }

    try
    {
      fileFos = new FileOutputStream(flowFile);
    }
    catch(FileNotFoundException e)
    {
      e.printStackTrace();
      return null;
    }

    filePs = new PrintStream(fileFos);
    logger.trace("<< method end");
    return filePs;
  }

  /**
   * Overwrites the file with the body encoded in the platform default charset. Failures are only
   * printed, so the caller cannot detect them.
   */
  public void createFile(String pathWithFileName, String body)
  {
    logger.info("inside create file = {}", pathWithFileName, " -- body = {}", body);
    logger.trace(">> method start");
    FileOutputStream fos = null;
    try
    {
      fos = new FileOutputStream(new File(pathWithFileName));
      fos.write(body.getBytes());
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      if(fos != null)
      {
        try
        {
          fos.close();
          fos.flush();
        }
        catch(IOException e)
        {
          e.printStackTrace();
        }
      }
    }
    logger.trace("<< method end");
  }
  public String appendIndent()
  {
    return appendIndent(0);
  }
  /**
   * Base indent width: appendIndent(n) returns indent + n spaces, e.g. appendIndent(2) is six
   * spaces and appendIndent(4) is eight.
   */
  int indent = 4;
  public String appendIndent(int indentVal)
  {
    logger.trace(">> method start");
    String indentStr = "";
    for(int i = 0; i < this.indent + indentVal; i++)
    {
      indentStr += " ";
    }
    logger.trace("<< method end");
    return indentStr;
  }
  
  /**
   * Formats the current time in the JVM default time zone and locale.
   */
  private static String getDateTime()
  {
    logger.trace(">> method start");
    // The hour pattern HH is the 24-hour clock, so morning and evening times differ in the header.
    DateFormat ft = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
    Calendar cal = Calendar.getInstance();
    String dateTime = ft.format(cal.getTime());
    logger.trace("<< method end");
    return dateTime;
  }

  /**
   * c and java delegate to the boolean overload, and js returns the opening of an exported class
   * with an async execute and a status variable. Any other type returns an empty string. The js
   * text leaves both the method and the class open for the caller to close.
   */
  public String getFlowInitTemplate(String flowName, String scriptType)
  {
    if(scriptType.equalsIgnoreCase("c"))
      return getFlowInitTemplate(flowName, true);
    else if(scriptType.equalsIgnoreCase("java"))
      return getFlowInitTemplate(flowName, false);
    else if(scriptType.equalsIgnoreCase("js"))
    {
      return "export class "+flowName+" extends NsFlow {" + "\n" +
      "  "+"async execute(nsApi) {" + "\n" +
      appendIndent(2) + "let status = 0;" + "\n" + "\n";
    }
    return "";
  }

  /**
   * C gives the opening of a void function; Java gives a class implementing NsFlow whose execute
   * declares int status = 0. The Java indentation comes from the PostmanConstant tab levels.
   */
  public String getFlowInitTemplate(String flowName, boolean isTypeC)
  {
    String initScriptTemplate;
    if(isTypeC)
    {
      initScriptTemplate = "void " + flowName + "()" + "\n" + "{" + "\n";
    }
    else
    {
      initScriptTemplate = "public class " + flowName + " implements NsFlow" + "\n"
          + "{" + "\n" + PostmanConstant.TAB_LEVEL1 + "public int execute(NSApi nsApi) throws Exception" + "\n"
          + PostmanConstant.TAB_LEVEL1 + "{" + "\n" + PostmanConstant.TAB_LEVEL2 + "int status = 0;" + "\n" + "\n";
    }
    return initScriptTemplate;
  }

  /**
   * Must be paired with the init template of the same kind. The Java form returns status and
   * closes both the method and the class, while the C form closes only the function.
   */
  public String getFlowEndTemplate(boolean isTypeC)
  {
    String endScriptTemplate;
    if(isTypeC)
    {
      endScriptTemplate = "}\n";
    }
    else
    {
      endScriptTemplate = PostmanConstant.TAB_LEVEL2 + "return status;" + "\n" + PostmanConstant.TAB_LEVEL1 + "}" + "\n"
          + "}" + "\n";
    }
    return endScriptTemplate;
  }
  
  /**
   * Only headers generated after this call see the new value.
   */
  public void setIsForWizard(boolean isForWizard)
  {
    this.isForWizard = isForWizard;
  }
  
  /**
   * An empty scriptName resolves to the scripts directory itself; otherwise the name is appended
   * as one more path level before TestAssetUtility makes the path absolute.
   */
  public static String getAbsoluteScriptPath(String workspaceWithProfile, String project, String subProj, String scriptName)
  {
    scriptName = scriptName.isEmpty()?"": "/"+scriptName;
    return TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, project + "/" + subProj + "/" + "scripts" + "/"+ scriptName);
  }
  
  /**
   * Appends or truncates depending on isApendMode, writing bytes in the platform default charset.
   * Any exception is logged and turned into false.
   */
  public static boolean writeDataToFile(String fileName, String finalData, boolean isApendMode){
  	 
		try{
		  logger.trace(">> method start");
	  	logger.debug("-- write data to file. Filename={}, AppendMode={}", () -> fileName,() -> isApendMode );
			FileOutputStream fos = new FileOutputStream(new File(fileName),isApendMode);
			fos.write(finalData.getBytes());
			fos.close();
			logger.trace("<< method end");
		}
		catch(Exception e)
		{
			logger.error("unable to write data in file error={}", () -> e);
			return false;
		}
  	return true;
  }
  
  /**
   * Packs the single flow as the only entry in the all-flows list, with an empty used-flows list
   * and the type uppercased, and hands this to RunLogic to produce the file.
   */
  public void createRunlogicFile(String projectName, String subProjectName, String scriptName, String flowName, String scriptType, String scriptPath)
  {
    RunLogic runlogic = new RunLogic(null, "runlogic");
    ScriptFlowData scriptFlowData = new ScriptFlowData();
    
    scriptFlowData.setScriptType(scriptType.toUpperCase());
    scriptFlowData.setProjName(projectName);
    scriptFlowData.setSubProjName(subProjectName);
    scriptFlowData.setScriptName(scriptName);
    scriptFlowData.setScriptAbsolPath(scriptPath);
    Vector<String> allFlowNameList = new Vector<String> ();
    allFlowNameList.add(flowName);
    scriptFlowData.setAllFlowNames(allFlowNameList);
    Vector<String> usedFlowList = new Vector<String> ();
    scriptFlowData.setUsedFlowNames(usedFlowList);
    runlogic.createDefaultRunLogicFile(scriptFlowData);
    
  }
  
  /**
   * Copies the source line by line and appends System.lineSeparator() after each line. Line
   * endings therefore become the platform's, and a last line without a newline gains one. A
   * missing source file is only logged, leaving the destination empty.
   */
  public void copyPrePostScript(File filePathToCopy, PrintStream destFile) throws IOException{
  	
  	try
		{
			FileReader fileReader = new FileReader(filePathToCopy);
			
			String line = "";
			
			BufferedReader reader = new BufferedReader(fileReader);
			
			try
			{
				line = "";			
				StringBuffer prePostScriptBuff = new StringBuffer();
				
				while((line = reader.readLine()) != null)
				{
					prePostScriptBuff.append(line);
					prePostScriptBuff.append(System.lineSeparator());
				}
				// The whole text is printed only after reading finishes, so a read error part way
				// through writes nothing.
				destFile.print(prePostScriptBuff.toString());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				fileReader.close();
			}
		}
		catch (FileNotFoundException e1)
		{
			logger.error("unable to write data in file error={}", () -> e1);
		}
  }
	
/**
 * Scenario counterpart of getAbsoluteScriptPath; an empty name resolves to the scenarios
 * directory.
 */
public static String getAbsoluteScenPath(String workspaceWithProfile, String project, String subProj, String scenarioName)
  {
    scenarioName = scenarioName.isEmpty()?"": "/"+scenarioName;
    return TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, project + "/" + subProj + "/" + "scenarios" + "/"+ scenarioName);
  }
/**
 * Delegates with the false flag, the wizard COMMENTS text and this instance's current
 * buildVersion.
 */
public String getDataForFileWithType(String scriptLang, String fileName)
{
  return ScriptFlowUtils.getDataForFileWithType(scriptLang, fileName, false, COMMENTS, buildVersion);
}
}
