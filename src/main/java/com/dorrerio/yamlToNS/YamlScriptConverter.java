/*
 * Turns one parsed YAML script definition (assertions, parameters, flows and parameter files) into
 * a test script directory: one C or Java source file per flow, a registrations.spec file and a
 * default run logic file. run() drives four steps in a fixed order. generateScript recreates the
 * script directory and creates scriptUtils. generate_Script_Flow writes the flow files, fills
 * regData with checkpoint and parameter lines and records flowSet. createRegFile then appends
 * file, command, SQL and search parameters and writes regData out, and createRunlogicFile reads
 * flowSet. Request-body details pass through the bodyContentType and boundaryValue fields, and
 * paths built from YAML names are checked by checkInside against a base directory before files are
 * read, written or copied.
 */
package com.dorrerio.yamlToNS;

import com.dorrerio.common.utils.ScriptUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.commons.io.FileUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import pac1.Bean.ScriptFlowData;
import pac1.Bean.ScriptFlowUtils;
import pac1.Bean.ScriptUtilsBean;
import pac1.Bean.TestAssetUtility;

import pacRunlogic.RunLogic;

/**
 * This class generates the Test script as per the yaml configuration
 */
public class YamlScriptConverter implements Runnable {

	/**
	 * Indent units for the generated code; each level repeats the single indent from appendIndent
	 * once more.
	 */
	private final String TAB_LEVEL1 = ScriptFlowUtils.appendIndent();
	private final String TAB_LEVEL2 = TAB_LEVEL1 + TAB_LEVEL1;
	private final String TAB_LEVEL3 = TAB_LEVEL2 + TAB_LEVEL1;
	private final String TAB_LEVEL4 = TAB_LEVEL3 + TAB_LEVEL1;
	private final String END_OF_LINE = "\n";

	private static final Logger logger = LogManager.getLogger(YamlScriptConverter.class);

	private Map<String, Object> scriptObject = null;
	private String scriptName = "";
	private String workspaceWithProfile;
	private String scenarioName = "";
	private String projectName = "default";
	private String subProjectName = "default";
	private String scriptPath = "";
	private String filePath = "";
	private String userName = "";
	private String buildVersion = "";
	/**
	 * Collects every registrations.spec line (checkpoints, declared and typed parameters, file,
	 * command, SQL and search parameters) and is written out once, at the end of createRegFile.
	 */
	private StringBuffer regData = new StringBuffer();
	/**
	 * Created in generateScript and used by every later step, so run must call generateScript
	 * first.
	 */
	ScriptUtils scriptUtils = null;
	private boolean isForJava = true;
	/**
	 * Holds the extension of a body file, set by parseBodyStr. The flow loop reads it to pick a
	 * Content-Type header, and writeFormDataBodyStr reads it to choose between multipart and
	 * urlencoded output. It is reset for each request.
	 */
	private String bodyContentType = "";
	/**
	 * Hex form of the current time in milliseconds, set when a formdata or urlencoded body file is
	 * parsed, and reused in that request's multipart Content-Type header.
	 */
	private String boundaryValue = null;
	/**
	 * Flow names in the iteration order of the "flows" map; filled by generate_Script_Flow and
	 * read by createRunlogicFile.
	 */
	private List<String> flowSet = null;
	/**
	 * Absolute project/sub-project directory; data directories are resolved from it as
	 * "../../data/<dataDir>".
	 */
	private String workpath = "";

	/**
	 * filePath is expected as "project/subProject/scenario"; for "p1/s1/scen1" the names become
	 * p1, s1 and scen1. Without a "/", the names stay "default" and the scenario name stays empty.
	 * filePath is then replaced by the scenario directory, and scriptPath points at
	 * scripts/<scriptName>.
	 */
	public YamlScriptConverter(Object scriptObject, String scriptName, String filePath, String userName, String buildVersion) {
		logger.trace("scriptObject = {} ,scriptName = {}, userName = {}, buildVersion = {}, ", scriptObject, scriptName, filePath, userName, buildVersion);
		// Unchecked cast: a scriptObject that is not a Map throws ClassCastException here.
		this.scriptObject = (Map<String, Object>) scriptObject;

		this.scriptName = scriptName;
		this.workspaceWithProfile = YamlParser.workspaceWithProfile;
		this.filePath = filePath;
		// A filePath with a "/" needs at least three segments, or arr[2] throws
		// ArrayIndexOutOfBoundsException.
		if (filePath != null && filePath.indexOf("/") != -1) {
			String[] arr = filePath.split("/");
			projectName = arr[0];
			subProjectName = arr[1];
			scenarioName = arr[2];
		}
		this.filePath = TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName) + "scenarios/" + scenarioName;
		this.scriptPath = TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName + "/" + "scripts" + "/" + scriptName);
		this.userName = userName;
		this.buildVersion = buildVersion;
		this.workpath = TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName);
	}

	/**
	 * The projectName and subProjectName parameters shadow the fields, so the split below
	 * overwrites the parameters themselves. The assignments at the end store the path segments
	 * when filePath contains "/", and otherwise store the values passed in. scenarioName is not
	 * shadowed and goes to the field.
	 */
	public YamlScriptConverter(Object scriptObject, String scriptName, String filePath, String userName, String buildVersion, boolean isForJava, String projectName, String subProjectName) {
		logger.trace("scriptObject = {} ,scriptName = {}, userName = {}, buildVersion = {}, ", scriptObject, scriptName, filePath, userName, buildVersion);
		this.scriptObject = (Map<String, Object>) scriptObject;

		this.scriptName = scriptName;
		this.workspaceWithProfile = YamlParser.workspaceWithProfile;
		this.filePath = filePath;
		if (filePath != null && filePath.indexOf("/") != -1) {
			String[] arr = filePath.split("/");
			projectName = arr[0];
			subProjectName = arr[1];
			scenarioName = arr[2];
		}
		this.filePath = TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName) + "scenarios/" + scenarioName;
		this.scriptPath = TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName + "/" + "scripts" + "/" + scriptName);
		this.userName = userName;
		this.buildVersion = buildVersion;
		this.isForJava = isForJava;
		this.projectName = projectName;
		this.subProjectName = subProjectName;
		this.workpath = TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName);
	}

	@Override
	public void run() {
		// The order matters: registrations.spec is written after the flows, because generating the
		// flows adds the checkpoint and parameter lines to regData, and the run logic needs
		// flowSet, which the flow step fills.
		try {
			logger.trace(">> method start");
			generateScript();
			generate_Script_Flow();
			createRegFile();
			createRunlogicFile();
			logger.trace("<< method end");
		} catch (Exception e) {
			logger.error("Exception in script creation. Exception = {}", () -> e);
			// writeException ends the whole JVM with status -1, so a failure in any step stops the
			// process.
			writeException("Error in converting YAML. Provide valid YAML configuration.");
		}
	}

	/**
	 * method to create Script template
	 */
	private void generateScript() {
		logger.trace(">> method start");
		try {
			logger.info("-- generating scripts...");
			logger.debug("--scriptPath = {} , scriptName = {} , projectName = {} ,subProjectName = {}", () -> scriptPath, () -> scriptName, () -> projectName, () -> subProjectName);
			// Rejects a scriptName that resolves outside the project's scripts directory, such as
			// one containing "..", before anything is deleted.
			checkInside(TestAssetUtility.getAbsoluteFilePath(workspaceWithProfile, projectName + "/" + subProjectName + "/" + "scripts"), scriptPath);
			File scriptFile = new File(scriptPath);
			// Any earlier script with this name is removed whole, so regeneration starts from an
			// empty directory.
			if (scriptFile.exists()) {
				FileUtils.deleteDirectory(scriptFile);
			}
			scriptUtils = new ScriptUtils(buildVersion, userName);
			scriptUtils.setIsForWizard(true);
			// C scripts are created with the "flow"/"c" template arguments, Java scripts with
			// "Flow"/"java".
			if (!isForJava) scriptUtils.createScript(this.workspaceWithProfile, projectName, subProjectName, scriptName, "flow", "c");
			else scriptUtils.createScript(this.workspaceWithProfile, projectName, subProjectName, scriptName, "Flow", "java");
			scriptUtils.createFile(scriptPath + File.separator + ".mode" , "READ");
			logger.trace("<< method end");
		} catch (Exception e) {
			logger.error("Exception in script creation. Exception = {} ", () -> e);
		}
	}

	/**
	 * This method generate scripts templates
	 * 
	 * @throws Exception
	 */
	private void generate_Script_Flow() throws Exception {
		logger.trace(">> method start");
		// Checkpoints and typed parameters go into regData before any flow is written, so they
		// come first in registrations.spec.
		if (scriptObject.get("assertions") != null) {
			logger.info("-- generating checkpoints...");
			addCheckPoints(scriptObject.get("assertions"));
		}

		if (scriptObject.get("parameters") != null) {
			logger.info("-- generating parameters...");
			addParameters((Map<String, Object>) scriptObject.get("parameters"));
		}

		// "flows" must be present and be a HashMap; a missing key makes the next use throw
		// NullPointerException.
		HashMap<String, Object> flowMap = (HashMap<String, Object>) scriptObject.get("flows");

		flowSet = new ArrayList<>();
		flowSet.addAll(flowMap.keySet());

		for (String flowName : flowSet) {
			Map<String, Object> flowObj = (Map<String, Object>) flowMap.get(flowName);
			// Flow-level headers; the last one has no trailing comma or newline, so later text has
			// to add the separator.
			String headersStr = parseHeaderStr(flowObj.get("headers"));
			List<Map<String, Object>> urlList = (List<Map<String, Object>>) flowObj.get("requests");
			StringBuffer flowData = new StringBuffer();
			String flowHeaderTemp = (isForJava) ? scriptUtils.getHeadersForJavaType(flowName, scriptName) + END_OF_LINE + END_OF_LINE : scriptUtils.getHeaders("flow") + END_OF_LINE + END_OF_LINE;
			flowData.append(flowHeaderTemp);
			flowData.append(scriptUtils.getFlowInitTemplate(flowName, !isForJava));

			for (Map<String, Object> pageObj : urlList) {
				String url = (String) pageObj.get("url");
				String pageName = (String) pageObj.get("label");
				// Without a label, the transaction name is derived from the URL, for example
				// "cart_jsp" for ".../cart.jsp?id=1".
				if (null == pageName) pageName = getPageFromURL(url);
				String method = "GET";
				if (null != pageObj.get("method")) {
					method = (String) pageObj.get("method");
				}

				// C output calls the API functions directly at one indent; Java output calls them
				// on nsApi at two indents, inside the method opened by the Java template.
				if (!isForJava) {
					flowData.append(TAB_LEVEL1 + "ns_start_transaction(\"" + pageName + "\");\n");
					flowData.append(TAB_LEVEL1 + "ns_web_url (\"" + pageName + "\"," + END_OF_LINE + TAB_LEVEL2 + "\"URL=" + url + "\"," + END_OF_LINE);
				} else {
					flowData.append(TAB_LEVEL2 + "nsApi.ns_start_transaction(\"" + pageName + "\");\n");
					flowData.append(TAB_LEVEL2 + "nsApi.ns_web_url (\"" + pageName + "\"," + END_OF_LINE + TAB_LEVEL2 + "\"URL=" + url + "\"," + END_OF_LINE);
				}

				String headerStrLocal = "";
				// Request headers are added to the flow headers. When flow headers exist, ",\n" is
				// put first to continue after the flow's last header, which has no comma.
				if (pageObj.get("headers") != null && !(headersStr.isEmpty())) headerStrLocal = ",\n" + parseHeaderStr(pageObj.get("headers"));
				else if (pageObj.get("headers") != null && headersStr.isEmpty()) headerStrLocal = parseHeaderStr(pageObj.get("headers"));

				// Only one body source is used, with priority body, then body-file, then
				// body-keyValue. The body type is the one of this request's own body.
				bodyContentType = "";
				String bodyStr = "";
				if (null != pageObj.get("body")) bodyStr = parseBodyStr(pageObj.get("body"), false);
				else if (null != pageObj.get("body-file")) bodyStr = parseBodyStr(pageObj.get("body-file"), true);
				else if (null != pageObj.get("body-keyValue")) bodyStr = parseBodyStr(pageObj.get("body-keyValue"), false);

				// A request with a body and no explicit method becomes POST; an explicitly given
				// method is kept even when a body is present.
				if (!bodyStr.isEmpty()) {
					if (pageObj.get("method") == null) method = "POST";
				}
				// The comma only when a header or the body follows.
				flowData.append(TAB_LEVEL2 + "\"METHOD=" + method.toUpperCase() + "\"" + (headersStr.isEmpty() && headerStrLocal.isEmpty() && bodyStr.isEmpty() ? "" : ",") + END_OF_LINE);
				// Flow headers are repeated in every request of the flow.
				flowData.append(headersStr);//Transaction Template Headers
				if (!headerStrLocal.isEmpty()) {
					//add Content-Type header for Flow
					if (!(bodyContentType.isEmpty()) && !(headerStrLocal.contains("Content-Type"))) {
						String contentHdr = TAB_LEVEL2 + "\"HEADER=Content-Type:";
						switch (bodyContentType) {
						case "text": contentHdr += "text/plain\",\n"; break;
						case "js": contentHdr += "application/javascript\",\n"; break;
						case "json": contentHdr += "application/json\",\n"; break; 
						case "html": contentHdr += "text/html\",\n"; break; 
						case "xml": contentHdr += "application/xml\",\n"; break;
						// The multipart boundary uses the value generated when this request's
						// formdata body file was parsed.
						case "formdata": contentHdr += "multipart/form-data; boundary=----WebKitFormBoundary" + boundaryValue + "\"," + END_OF_LINE; break; 
						case "urlencoded": contentHdr += "application/x-www-form-urlencoded \",\n"; break;
						// Any other extension yields an empty string, so the insert below adds
						// nothing.
						default:contentHdr = ""; break;
						}
						// Goes before the flow's headers, whose last one ends without a comma.
						flowData.insert(flowData.length() - headersStr.length(), contentHdr);

						// Cleared so a later request in the same flow cannot reuse this type.
						bodyContentType = "";
					}

					//Header comming from local page Transaction
					flowData.append(headerStrLocal);
				}
				if (!bodyStr.isEmpty()) {
					// Headers end without a comma, so a comma and newline are needed before the
					// body whenever any header was written.
					if (headerStrLocal.isEmpty() && !(headersStr.isEmpty())) flowData.append(",\n");
					if (!headerStrLocal.isEmpty()) flowData.append(",\n");

					flowData.append(bodyStr);
				}

				// Makes sure the closing ");" starts on its own line, since the last header ends
				// without a newline.
				if (flowData.lastIndexOf(END_OF_LINE) != flowData.length() - 1) flowData.append(END_OF_LINE);

				if (!isForJava) {
					flowData.append(TAB_LEVEL1 + ");" + END_OF_LINE);
					// Each transaction is closed with automatic status and followed by a zero
					// think time, in both languages.
					flowData.append(TAB_LEVEL1 + "ns_end_transaction(\"" + pageName + "\", NS_AUTO_STATUS);\n" + "\n" + "\n");
					flowData.append(TAB_LEVEL1 + "ns_page_think_time(0.0);" + END_OF_LINE + "\n");
				} else {
					flowData.append(TAB_LEVEL2 + ");" + END_OF_LINE);
					flowData.append(TAB_LEVEL2 + "nsApi.ns_end_transaction(\"" + pageName + "\", NS_AUTO_STATUS);\n" + "\n");
					flowData.append(TAB_LEVEL1 + "status = nsApi.ns_page_think_time(0.0);" + END_OF_LINE + "\n");
				}
			}

			// Java output returns status and closes one more block before the final brace, which
			// both languages write.
			if (isForJava) {
				flowData.append(TAB_LEVEL2 + "return status;" + END_OF_LINE);
				flowData.append(TAB_LEVEL1 + "}" + END_OF_LINE);
			}
			flowData.append("}\n");

			// Rejects a flow name that would put its source file outside the script directory.
			checkInside(scriptPath, scriptPath + "/" + flowName + (isForJava ? ".java" : ".c"));
			if (!isForJava) scriptUtils.createFile(scriptPath + "/" + flowName + ".c", flowData.toString());
			else scriptUtils.createFile(scriptPath + "/" + flowName + ".java", flowData.toString());
		}
		logger.trace(">> method end");
	}

	/**
	 * This method is used to add CheckPoints
	 * 
	 * @param checkPointObj
	 * @throws Exception
	 */
	private void addCheckPoints(Object checkPointObj) throws Exception {
		// Only a list of maps is handled. Each entry needs "text", "cond", "match-case" and
		// "search-in", or the string calls below throw NullPointerException.
		if (null != checkPointObj && checkPointObj instanceof List) {
			ArrayList<Map<String, String>> checkPointList = (ArrayList<Map<String, String>>) checkPointObj;
			for (Map<String, String> chkMap : checkPointList) {
				String searchIn = "";
				String pageName = chkMap.get("label");
				// Double quotes in the text are escaped as \" so they survive inside the quoted
				// TEXT argument.
				String text = (chkMap.get("text")).replaceAll("\"", "\\\\\"");
				String cond = chkMap.get("cond");
				searchIn = chkMap.get("search-in");
				String textType = chkMap.get("text-type");
				String matchCase = chkMap.get("match-case");
				String checkPointStr = "nsl_web_find(TEXT";

				// "/RE" is added only for text-type spelled exactly "regularexpession".
				if (textType != null && !(textType.isEmpty()) && textType.equals("regularexpession")) {
					checkPointStr += "/RE";
				}

				// /IC ignores case, so it goes with match-case "no".
				if (matchCase.toUpperCase().equals("NO")) checkPointStr += "/IC";
				checkPointStr += "=\"" + text + "\", " + "PAGE=" + pageName;

				checkPointStr += ", " + "FAIL=";
				// Example: text Hi, cond contains, match-case no, label Home and search-in body
				// give nsl_web_find(TEXT/IC="Hi", PAGE=Home, FAIL=NOTFOUND, ActionOnFail=CONTINUE,
				// Search_IN=BODY);
				if (cond.equalsIgnoreCase("contains")) {
					checkPointStr += "NOTFOUND, ";
				} else if (cond.equalsIgnoreCase("not contains")) {
					checkPointStr += "FOUND, ";
				}

				checkPointStr += "ActionOnFail=CONTINUE, Search_IN=" + searchIn.toUpperCase() + ");" + END_OF_LINE;
				regData.append(checkPointStr);
			}
		}
	}

	/**
	 * This method add different type of variables
	 * 
	 * @param pageObj
	 * @throws Exception
	 */
	private void addParameters(Map<String, Object> pageObj) throws Exception {
		// The order of these checks fixes the order of the parameter lines in registrations.spec.
		// Search parameters get an empty page name, so each entry's own label decides its pages.
		if (null != pageObj.get("search")) {
			addSearchParameter(pageObj.get("search"), "");
		}

		if (null != pageObj.get("file")) {
			addFileParameter(pageObj.get("file"), true);
		}

		if (null != pageObj.get("string")) {
			addRandomString(pageObj.get("string"));
		}

		if (null != pageObj.get("declare")) {
			Object declObj = pageObj.get("declare");
			if (declObj instanceof List) {
				ArrayList<Map<String, String>> declObjList = (ArrayList<Map<String, String>>) declObj;
				for (Map<String, String> mapObj : declObjList) {
					// DefaultValue is written only when parameter-value is present; for example,
					// name x with value 5 gives nsl_decl_var(x, DefaultValue=5);
					regData.append("nsl_decl_var(" + mapObj.get("parameter-name") + ((mapObj.get("parameter-value") == null) ? "" : ", DefaultValue=" + mapObj.get("parameter-value")) + ");" + END_OF_LINE);
				}
			}
		}

		if (null != pageObj.get("date-time")) {
			addDateTimeParameter(pageObj.get("date-time"));
		}

		if (null != pageObj.get("json")) {
			addJsonParameter(pageObj.get("json"));
		}

		if (null != pageObj.get("xml")) {
			addXMLParameter(pageObj.get("xml"));
		}
		
	}

	/**
	 * This method is used to create Registration File
	 * 
	 * @throws Exception
	 */
	private void createRegFile() throws Exception {
		logger.trace(" >> method start");
		logger.info("craeting Registration spec file");
		// These sections run after the flow step, so their lines follow the checkpoint and
		// parameter lines already in regData.
		Object fileParamObj = scriptObject.get("file-parameters");

		if (null != fileParamObj) {
			addFileParameter(fileParamObj, true);
		}

		Object cmdParamObj = scriptObject.get("command-parameters");

		if (null != cmdParamObj) {
			// Command parameters share addFileParameter, with false selecting nsl_cmd_var output
			// and skipping file copies.
			addFileParameter(cmdParamObj, false);
		}

		Object sqlParamObj = scriptObject.get("sql-parameters");

		if (null != sqlParamObj) {
			addSqlParameter(sqlParamObj);
		}

		Object searchParamObj = scriptObject.get("search-parameters");

		if (null != searchParamObj) {
			addSearchParameter(searchParamObj, "");
		}
		// The only write of regData; everything added later would not reach the spec file.
		scriptUtils.createFile(scriptPath + File.separator + "registrations.spec", regData.toString());

		logger.trace(">> method end");
	}

	/**
	 * This method add file type parameter
	 * 
	 * @param paramObj
	 * @param isForFileParam
	 * @throws Exception
	 */
	private void addFileParameter(Object paramObj, boolean isForFileParam) throws Exception {
		logger.trace(">> method start");
		logger.info("--adding file parameter...");
		logger.debug("--paramObj= {} ,isForFileParam = {}", () -> paramObj, () -> isForFileParam);
		String paramName = "";
		// Accepts either a list of maps with parameter-name, file-name and options, or a plain map
		// of name to content or command.
		if (paramObj instanceof ArrayList) {
			ArrayList<Map<String, String>> fileParamList = (ArrayList<Map<String, String>>) paramObj;
			for (Map<String, String> fileMap : fileParamList) {
				paramName = fileMap.get("parameter-name");
				String fullParamName = "";
				// A comma list without colons is numbered by column, for example "user, pass"
				// becomes "user:1,pass:2,".
				if (paramName.indexOf(",") != -1 && paramName.indexOf(":") == -1) {
					String[] paramArr = paramName.split(",");
					int paramNo = 1;
					for (String name : paramArr) {
						fullParamName += name.trim() + ":" + paramNo + ",";
						paramNo++;
					}

				}
				// A single name becomes "name:1,"; a name that already has colons is used as
				// given, with a comma added.
				if (paramName.indexOf(":") == -1) {
					fullParamName = (fullParamName.indexOf(":") != -1) ? fullParamName : paramName + ":1,";
				} else {
					fullParamName = paramName + ",";
				}

				String fileName = fileMap.get("file-name");

				String dataDir = fileMap.get("dataDir");
				// With a dataDir, the file is copied from the scenario directory to
				// <workpath>../../data/<dataDir>. Both paths are checked first, and only file
				// parameters are copied.
				if (dataDir != null && !dataDir.equals("")) {
					File source = new File(filePath + "/" + fileName);
					checkInside(filePath, source.getPath());
					String distFileName = this.workpath + "../../data/" + dataDir + "/" + source.getName();
					checkInside(this.workpath + "../../data/", distFileName);
					if (isForFileParam) FileUtils.copyFile(source, new File(distFileName));
				}
				// A "," delimiter is the default and is left out; any other delimiter adds
				// ColumnDelimiter.
				String delimiter = (fileMap.get("delimiter") != null) ? ((fileMap.get("delimiter").equals(",")) ? "" : ", ColumnDelimiter=" + fileMap.get("delimiter")) : "";
				String mode = ".seq";
				String modeType = "SEQUENTIAL";
				String suppModeStr = "";
				// Mode is matched in lower case. useonce maps to USE_ONCE with a .use suffix and
				// defaults OnUseOnceError=ABORTPAGE and UseOnceWithinTest=Yes; random maps to .ran
				// and unique to .unq with RemoveDupRecords=Yes. Anything else is SEQUENTIAL with
				// .seq.
				if (null != fileMap.get("mode")) {
					modeType = fileMap.get("mode").toLowerCase();
					switch (modeType) {
					case "useonce":
						modeType = "USE_ONCE";
						mode = ".use";
						suppModeStr = (fileMap.get("after-all-parameters-used") != null) ? "OnUseOnceError=" + fileMap.get("after-all-parameters-used").toUpperCase() + ", " : "OnUseOnceError=ABORTPAGE, ";
						suppModeStr += (fileMap.get("use-once-within-test") != null) ? "UseOnceWithinTest=" + fileMap.get("use-once-within-test") : "UseOnceWithinTest=Yes";
						break;
					case "random":
						modeType = "RANDOM";
						mode = ".ran";
						break;
					case "unique":
						modeType = "UNIQUE";
						mode = ".unq";
						suppModeStr = "RemoveDupRecords=Yes";
						break;
					default:
						modeType = "SEQUENTIAL";
						mode = ".seq";
						break;
					}
				}
				if (isForFileParam) {
					// Refresh defaults to SESSION and FirstDataLine to 1. File= is the file name
					// plus the mode suffix, which matches the copy moveFile makes next: file-name
					// users.csv with mode random gives File=users.csv.ran.
					regData.append("nsl_static_var(" + fullParamName + " File=" + fileName + mode + ", Refresh="
							+ ((fileMap.get("update") == null) ? "SESSION" : fileMap.get("update").toUpperCase()) + ", " + "Mode=" + modeType + delimiter + ", " + "FirstDataLine="
							+ ((fileMap.get("data-header-raw") == null) ? "1" : fileMap.get("data-header-raw")) + ", EncodeMode=All"
							+ (suppModeStr.equals("") ? "" : ", " + suppModeStr)
							+ ((fileMap.get("dataDir") != null && !fileMap.get("dataDir").equals("")) ? ", DATADIR=" + fileMap.get("dataDir") : "") + ");"
							+ END_OF_LINE);
					moveFile(fileName, true, mode);
				} else {
					
					checkInside(filePath, filePath + "/" + fileName);
					// A command file's whole text is inserted as the Command value; the File=
					// entry points into the script directory with a .seq suffix.
					String fileText = new String(Files.readAllBytes(Paths.get(filePath + "/" + fileName)));
					
					regData.append("nsl_cmd_var(" + fullParamName + " File=" + scriptPath + "/" + fileName + ".seq" + ", Refresh=SESSION, Mode=SEQUENTIAL, IsSaveToFile=\"YES\", Command="
							+ fileText + ");" + END_OF_LINE);
					
				}
			}
		} else if (paramObj instanceof Map) {
			Map<String, String> paramMap = (Map<String, String>) paramObj;
			Iterator<String> itr = paramMap.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				// The key is trimmed for file names and output, but the value is looked up with
				// the untrimmed key.
				String keyTrim = key.trim();
				if (isForFileParam) {
					checkInside(scriptPath, scriptPath + File.separator + keyTrim + ".seq");
					scriptUtils.createFile(scriptPath + File.separator + keyTrim + ".seq", paramMap.get(key));
					regData.append("nsl_static_var(" + keyTrim + ":1, File=" + keyTrim  + ".seq, Refresh=SESSION, Mode=SEQUENTIAL, FirstDataLine=1, EncodeMode=All);" + END_OF_LINE);
				} else {
					// For command parameters, the map value is used directly as the command and
					// nothing is saved to a file.
					regData.append("nsl_cmd_var(" + keyTrim + ", Refresh=SESSION, Mode=SEQUENTIAL, IsSaveToFile=\"NO\", Command=" + paramMap.get(key) + ");" + END_OF_LINE);
				}
			}
		}
		logger.trace("<< method end");
	}

	/**
	 * This method add SQL type parameter
	 * 
	 * @param sqlParamObj
	 * @throws Exception
	 */
	private void addSqlParameter(Object sqlParamObj) throws Exception {
		logger.trace(">> method start");
		logger.info("--adding Sql parameter...");
		logger.debug("--sqlParamObj... = {}", () -> sqlParamObj);
		if (sqlParamObj instanceof List) {
			List<Map<String, String>> sqlParamList = (List<Map<String, String>>) sqlParamObj;
			for (Map<String, String> paramObj : sqlParamList) {
				String paramName = paramObj.get("parameter-name");
				String sqlArguFile = paramObj.get("file-name");
				// The first entry whose file does not end in ".sh" makes the method return, so
				// later entries are skipped as well.
				if (!sqlArguFile.endsWith(".sh")) {
					logger.debug("--Invalid file name fileName = {}", () -> sqlArguFile);
					return;
				}
				String sqlStr = "nsl_sql_var(" + paramName + ":1, ";

				// read the SQL settings from file
				checkInside(filePath, filePath + "/" + sqlArguFile);
				BufferedReader br = new BufferedReader(new FileReader(new File(filePath + "/" + sqlArguFile)));

				String line = "";
				while ((line = br.readLine()) != null) {
					// Example: QUERY="select a from t" loses its quotes and becomes QUERY =
					// "select a from t", while HOST="db" becomes HOST=db. Both are appended with
					// ", ".
					if (line.indexOf("=") != -1) {
						line = line.replaceAll("\"", "");
						// Quotes are stripped from every setting line, and the QUERY line is
						// rebuilt with its value (all after the first "=") re-quoted. Lines without
						// "=" are ignored.
						if (line.contains("QUERY")) line = "QUERY = \"" + line.split("=", 2)[1].trim() + "\"";
						sqlStr += line + ", ";
					}
				}
				br.close();
				// Fixed options close the call; FirstDataLine=2 skips the first line of the query
				// result.
				regData.append(sqlStr + " REFRESH=SESSION, Mode=SEQUENTIAL, IsSaveInToFile = No, CopyFileToTR = NO, FirstDataLine=2, EncodeMode=All);" + END_OF_LINE);
				logger.trace("<< method end");
			}
		}
		else {
			logger.error("invalid instanceof sqlParamObj type = {}",() -> sqlParamObj.getClass());
		}
	}

	/**
	 * This method add Search type parameter
	 * 
	 * @param searchParamObj
	 * @throws Exception
	 */
	private void addSearchParameter(Object searchParamObj, String pageName) throws Exception {
		logger.trace(">> method start");
		logger.info("--adding Search parameter...");
		logger.debug("--searchParamObj = {}, pageName = {}", () -> searchParamObj, () -> pageName);

		// A list gives one nsl_search_var line per map, a single map gives one line, and other
		// types add nothing.
		if (searchParamObj instanceof List) {
			Iterator<Map<String, String>> iterator = ((List<Map<String, String>>) searchParamObj).iterator();
			while (iterator.hasNext())
				regData.append(iterateSearchedMap(iterator.next(), pageName) + "\n");

		} else if (searchParamObj instanceof Map) {
			regData.append(iterateSearchedMap((Map<String, String>) searchParamObj, pageName) + "\n");
		}
		logger.trace("<< method end");
	}

	/**
	 * This method iterate over the map
	 * 
	 * @param map
	 * @param pageName
	 * @return
	 */
	private String iterateSearchedMap(Map<String, String> map, String pageName) {
		logger.trace(">> method start");
		logger.debug("--iterate search map for page = {}", () -> pageName);

		String paramStr = "nsl_search_var(";
		Set<String> keySet = map.keySet();
		paramStr += map.get("parameter-name") + ", ";
		// Both callers in this class pass an empty pageName, so the map's label decides the pages.
		if (!pageName.isEmpty()) {
			paramStr += "PAGE=" + pageName + ", ";
		} else {
			// A missing label or "all" gives PAGE=*. A comma list gives one PAGE= per item without
			// trimming: "Home,Login" becomes "PAGE=Home, PAGE=Login, ".
			if (keySet.contains("label")) {
				String labelStr = map.get("label");
				if (labelStr.equalsIgnoreCase("all")) paramStr += "PAGE=*, ";
				else if (labelStr.indexOf(",") == -1) paramStr += "PAGE=" + labelStr + ", ";
				else {
					String[] split = labelStr.split(",");
					for (String page : split)
						paramStr += "PAGE=" + page + ", ";
				}

			} else paramStr += "PAGE=*, ";
		}

		// Type regex writes only RE= with its quotes escaped, and any lb or rb is then ignored.
		if (keySet.contains("type") && map.get("type").toLowerCase().equals("regex")) paramStr += "RE=\"" + map.get("regex").replaceAll("(\")", "\\\\$1") + "\", ";
		else {
			// The boundary key becomes LB/RE only for lb-type "regex"; a missing or other lb-type
			// keeps plain LB. RB is built the same way.
			String lbKey = "LB" + ((map.get("lb-type") == null) ? "" : (map.get("lb-type").equals("regex")) ? "/RE" : "");
			paramStr += (keySet.contains("lb")) ? lbKey + "=\"" + map.get("lb").replaceAll("(\")", "\\\\$1") + "\", " : "";

			String rbKey = "RB" + ((map.get("rb-type") == null) ? "" : (map.get("rb-type").equals("regex")) ? "/RE" : "");
			paramStr += (keySet.contains("rb")) ? rbKey + "=\"" + map.get("rb").replaceAll("(\")", "\\\\$1") + "\", " : "";
		}

		// ANY stays ANY, FIRST becomes 1, LAST stays LAST, and any other value, such as "3", is
		// copied as given.
		String ord = (keySet.contains("occurrence")) ? "ORD=" + ((map.get("occurrence").toUpperCase().equals("ANY")) ? "ANY, " : (map.get("occurrence").toUpperCase().equals("FIRST")) ? "1, " : (map
				.get("occurrence").toUpperCase().equals("LAST")) ? "LAST," : map.get("occurrence") + ",") : "";

		// Fixed options follow: first left-boundary match, no offset, no previous value kept and
		// no encoding. Action and search area are added only when given.
		paramStr += "LBMATCH=FIRST, SaveOffset=0, " + ord + ((keySet.contains("action")) ? "ActionOnNotFound=" + map.get("action") + ", " : "")
				+ ((keySet.contains("search-in")) ? "Search=" + map.get("search-in").toUpperCase() + ", " : "") + "RETAINPREVALUE=\"NO\", EncodeMode=None);";
		logger.trace("<< method end");
		return paramStr;
	}

	/**
	 * This method create Random String Variable
	 * 
	 * @param ranStrObj
	 */
	private void addRandomString(Object ranStrObj) {
		logger.trace(">> method start");
		// min-lenght is optional; max-lenght and update-on are written for every entry, and a
		// missing update-on throws NullPointerException at toUpperCase.
		if (ranStrObj instanceof List) {
			ArrayList<Map<String, String>> ranStrObjList = (ArrayList<Map<String, String>>) ranStrObj;
			for (Map<String, String> paramObj : ranStrObjList) {
				String paramName = paramObj.get("parameter-name");
				String characterSet = paramObj.get("character-set");
				String min = paramObj.get("min-lenght");
				String max = paramObj.get("max-lenght");
				String updateOn = paramObj.get("update-on");
				regData.append("nsl_random_string_var(" + paramName + ", " + ((min == null) ? "" : "Min=" + min + ", ") + "Max=" + max + ", " + "CharSet=\"" + characterSet + "\", " + "Refresh="
						+ updateOn.toUpperCase() + ");" + END_OF_LINE);
			}
		}
		logger.trace("<< method end");
	}

	/**
	 * This method used for adding Date Time variable
	 * 
	 * @param dateTimeObj
	 */
	private void addDateTimeParameter(Object dateTimeObj) {
		String paramName;
		if (dateTimeObj instanceof List) {
			ArrayList<Map<String, String>> dateTimeObjList = (ArrayList<Map<String, String>>) dateTimeObj;
			for (Map<String, String> paramObj : dateTimeObjList) {
				paramName = paramObj.get("parameter-name");
				String format = paramObj.get("format");
				String updateOn = paramObj.get("update-on");

				String dayType = "";
				// DayType and Offset are optional; Unique=YES is always written and update-on is
				// required.
				if (null != paramObj.get("day-type")) {
					dayType = "DayType=" + paramObj.get("day-type").toUpperCase() + ", ";
				}
				String offset = "";
				if (null != paramObj.get("offset")) {
					offset = "Offset=" + paramObj.get("offset") + ", ";
				}

				regData.append("nsl_date_var(" + paramName + ", " + "Format=\"" + format + "\", " + "Unique=YES, " + dayType + offset + "Refresh=" + updateOn.toUpperCase() + ");" + END_OF_LINE);
			}
		}
	}

	/**
	 * This method adds JSON type variable
	 * 
	 * @param jsonObj
	 */
	private void addJsonParameter(Object jsonObj) {
		String paramName;
		if (jsonObj instanceof List) {
			ArrayList<Map<String, String>> jsonObjList = (ArrayList<Map<String, String>>) jsonObj;
			for (Map<String, String> paramObj : jsonObjList) {
				String pageName = paramObj.get("label");
				paramName = paramObj.get("parameter-name");
				// occurrence is required. ANY stays ANY, FIRST becomes 1, and anything else, LAST
				// included, is copied as given.
				String ord = (paramObj.get("occurrence").toUpperCase().equals("ANY")) ? "ANY" : (paramObj.get("occurrence").toUpperCase().equals("FIRST")) ? "1" : paramObj.get("occurrence");
				// The path always starts with "root.": a missing path gives "root.", and "data.id"
				// becomes "root.data.id".
				String objPath = (paramObj.get("object-path") == null) ? "root." : paramObj.get("object-path");
				if (!objPath.startsWith("root.")) objPath = "root." + objPath;
				regData.append("nsl_json_var(" + paramName + ", PAGE=" + pageName + ", ORD=" + ord + ", OBJECT_PATH=\"" + objPath + "\", SaveOffset=0, RETAINPREVALUE=\"YES\", EncodeMode=None);"
						+ END_OF_LINE);
			}
		}
	}

	/**
	 * This method adds XML type variable
	 * 
	 * @param xmlObj
	 */
	private void addXMLParameter(Object xmlObj) {
		if (xmlObj instanceof List) {
			ArrayList<Map<String, String>> xmlObjList = (ArrayList<Map<String, String>>) xmlObj;
			for (Map<String, String> paramObj : xmlObjList) {

				String paramName = paramObj.get("parameter-name");
				String pageName = paramObj.get("label");
				String ord = (paramObj.get("occurrence").toUpperCase().equals("ANY")) ? "ANY" : (paramObj.get("occurrence").toUpperCase().equals("FIRST")) ? "1" : (paramObj.get("occurrence")
						.toUpperCase().equals("LAST")) ? "LAST" : paramObj.get("occurrence");
				// The node path is wrapped in angle brackets as needed: "item" and "<item" both
				// become "<item>". A missing path gives "<>", and an empty one stays empty.
				String nodePath = "<>";
				if (null != paramObj.get("node-path")) {
					nodePath = paramObj.get("node-path");
					nodePath = (!nodePath.isEmpty() && nodePath.charAt(0) != '<') ? "<" + nodePath : nodePath;
					nodePath = (!nodePath.isEmpty() && nodePath.charAt(nodePath.length() - 1) != '>') ? nodePath + ">" : nodePath;
				}
				regData.append("nsl_xml_var(" + paramName + ", PAGE=" + pageName + ", NODE=" + nodePath + ", VALUE=<>, ORD=" + ord + ", EncodeMode=None);" + END_OF_LINE);
			}
		}
	}

	/**
	 * This method is used to parse the header string
	 * 
	 * @param headers
	 * @return
	 */
	private String parseHeaderStr(Object headers) {
		logger.trace(">> method start");
		logger.info("--parsing headers...");
		logger.debug("--Headers = {}", () -> headers);
		String headerTemp = "";
		try {
			// Null gives an empty string, which callers treat as "no headers".
			if (null == headers) return headerTemp;
			Map<String, String> headerMap = (Map<String, String>) headers;
			int loopCount = 0;
			Iterator<String> itr = headerMap.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				// Each header is a quoted HEADER=name:value line with the value's quotes escaped.
				// All but the last end with ",\n", so {Accept: a, X: b} ends with "HEADER=X:b" and
				// no separator.
				if (loopCount == headerMap.size() - 1) {
					headerTemp += TAB_LEVEL2 + "\"HEADER=" + key + ":" + (headerMap.get(key)).replaceAll("(\")", "\\\\$1") + "\"";
				} else {
					headerTemp += TAB_LEVEL2 + "\"HEADER=" + key + ":" + (headerMap.get(key)).replaceAll("(\")", "\\\\$1") + "\"," + END_OF_LINE;
				}
				loopCount++;
			}
			logger.trace("<< method end");
		} catch (Exception e) {
			// A non-Map value or a null header value is only logged, and whatever was built so far
			// is returned.
			logger.error("Excepton whule parsing headers. Exception = {}", () -> e);
		}
		return headerTemp;
	}

	/**
	 * This method is used to parse the body
	 * 
	 * @param bodyObj
	 * @param isInFile
	 * @return
	 * @throws Exception
	 */
	private String parseBodyStr(Object bodyObj, boolean isInFile) throws Exception {
		logger.trace(">> method start");
		String bodyStr = "";
		// A plain string becomes a three-line BODY_BEGIN, quoted-content, BODY_END block.
		if (bodyObj instanceof String) {
			logger.debug("body object is of type String {}", bodyObj);
			bodyStr = TAB_LEVEL2 + "BODY_BEGIN," + END_OF_LINE;
			// For a file body, the line holds a $CAVINCLUDE$ reference to the file name instead of
			// the content. Inlined text has its backslashes and double quotes escaped.
			bodyStr += TAB_LEVEL3 + "\"" + (isInFile ? "$CAVINCLUDE$=" + bodyObj : ScriptUtilsBean.escapeStr((String) bodyObj)) + "\"," + END_OF_LINE;
			bodyStr += TAB_LEVEL2 + "BODY_END" + END_OF_LINE;
		} else if (bodyObj instanceof Map) {
			bodyStr = TAB_LEVEL2 + "BODY_BEGIN," + END_OF_LINE;
			Map map = (Map) bodyObj;
			// The entries are written as one key=value&key=value body.
			String entries = "";
			// Values are joined without escaping: {a: 1, b: 2} gives a=1&b=2.
			for (Object key : map.keySet()) entries += (entries.isEmpty() ? "" : "&") + key + "=" + map.get(key);
			bodyStr += TAB_LEVEL3 + "\"" + entries + "\"," + END_OF_LINE;
			bodyStr += TAB_LEVEL2 + "BODY_END" + END_OF_LINE;
		}

		 if (isInFile) {
			// The body file must resolve inside the scenario directory, or IOException stops the
			// flow step.
			checkInside(filePath, filePath + "/" + bodyObj);
			// For file bodies, bodyContentType and fileExt hold the file's extension. A name
			// without a "." leaves fileExt null, and the next line throws.
			bodyContentType = (String) bodyObj;
			int index = bodyContentType.lastIndexOf(".");
			String fileExt = null;
			if (index != -1) {
				fileExt = bodyContentType.substring(index + 1);
			}
			bodyContentType = fileExt;

			logger.debug("body is in file with content type : {}", fileExt);
			
			
			// For these extensions, a hidden copy ".<name>" of the JSON field list is put in the
			// script directory, and the body is rebuilt field by field.
			if (fileExt.equalsIgnoreCase("formdata") || fileExt.equalsIgnoreCase("urlencoded")) {
				moveFile((String) bodyObj, false, "", true);
				boundaryValue = Long.toHexString(System.currentTimeMillis());
				bodyStr = writeFormDataBodyStr(filePath +"/"+ bodyObj);
			} else {
				logger.debug("body is in file at path : {}", this.filePath +"/"+ bodyObj);
				File file = new File(this.filePath +"/"+ bodyObj);
				if (file.exists()) {
					// The size limit comes from the bodyLimit system property and defaults to
					// 10240 bytes; Integer.getInteger also falls back to the default when the
					// value does not parse.
					int limit = 10240;
					try {
						limit = Integer.getInteger("bodyLimit", 10240);
					} catch (Exception ei) {
					}

					if (file.length() < limit) {
						String fileText = new String(Files.readAllBytes(Paths.get(this.filePath +"/"+ bodyObj)));
						// Small files are inlined by parsing their text as a plain string;
						// bodyContentType keeps the extension, so a Content-Type can still be
						// added.
						return parseBodyStr(fileText, false);
					}
				}
				
				// copy the body file from the scenario directory to the script directory
				moveFile((String) bodyObj, false, "");
			} 
		}
		

		logger.trace("<< method end");
		return bodyStr;
	}

	
	/**
	 * This method is used to create RunLogic File
	 * 
	 * @throws Exception
	 */
	private void createRunlogicFile() throws Exception {
		logger.trace(">> method start");
		ScriptFlowData scriptFlowData = new ScriptFlowData();
		// Names are read from the end of scriptPath split on "/". For
		// /a/ws/prof/x/p1/s1/scripts/sc1, the script is sc1, the sub-project s1, the project p1
		// and the workspace path "ws/prof". This needs at least seven segments.
		String[] data = scriptPath.split("/");
		scriptFlowData.setProjName(data[data.length - 4]);
		scriptFlowData.setSubProjName(data[data.length - 3]);
		scriptFlowData.setScriptName(data[data.length - 1]);
		scriptFlowData.setWorkspaceProfilePath((data[data.length - 7] + "/" + data[data.length - 6]));

		Vector<String> usedFlow = new Vector<String>();

		// The run logic lists the flows in the same order as flowSet.
		usedFlow.addAll(flowSet);
		scriptFlowData.setAllFlowNames(usedFlow);
		scriptFlowData.setScriptAbsolPath(scriptPath);

		RunLogic runlogic = new RunLogic(null, "runlogic");

		if (!isForJava) scriptFlowData.setScriptType("C");
		else scriptFlowData.setScriptType("JAVA");
		runlogic.createDefaultRunLogicFile(scriptFlowData);
		logger.trace("<< method end");
	}


	/**
	 * This method is used to get page name from URL
	 * 
	 * @param srcURL
	 * @return
	 */
	private String getPageFromURL(String srcURL) {
		logger.trace(">> method start");
		String hostName = "";
		URL urlObj = null;
		int port = -1;
		try {
			// A relative or parameterized URL is read against a base, so its page name comes from
			// its path.
			urlObj = new URL(new URL("http://localhost/"), srcURL);
		} catch (MalformedURLException e) {
			logger.error("Exception while parsing URL.  Exception = {}", () -> e);
		}

		// get host name from URL
		hostName = urlObj.getHost();

		port = urlObj.getPort();
		if (port != -1) hostName += ":" + port;

		String urlFileNameWithPath = urlObj.getFile();
		int index;
		String urlFileName = "";
		String pageName = "";
		// getFile holds the path and query; the page comes from the text after the last "/". For
		// /shop/cart.jsp?id=1 that is "cart.jsp".
		if (!urlFileNameWithPath.equals("/") && !urlFileNameWithPath.equals("")) {
			index = urlFileNameWithPath.lastIndexOf("/");
			urlFileName = urlFileNameWithPath.substring(index + 1, urlFileNameWithPath.length());
			// An empty last segment, or one that starts with a query or fragment, gives "index".
			if (urlFileName.equals("") || urlFileName.startsWith("?") || urlFileName.startsWith("#")) {
				pageName = "index";
			} else {
				StringTokenizer strTkn = new StringTokenizer(urlFileName, "?#");
				pageName = strTkn.nextToken();
			}
		} else {
			pageName = "index";
		}

		// Keep only the first 28 characters
		if (pageName.length() > 28) pageName = pageName.substring(0, 28);
		// Replaces illegal characters
		int len = pageName.length();
		String strTemp = new String();
		// Every character that is not a letter, digit or underscore becomes "_", so "cart.jsp"
		// becomes "cart_jsp".
		for (int i = 0; i < len; i++) {
			if (!Character.isLetterOrDigit(pageName.charAt(i)) && !(pageName.charAt(i) == '_')) strTemp += "_";
			else strTemp += pageName.charAt(i);
		}
		pageName = strTemp;

		// Replaces first character with X if its not an alphabet
		if (!Character.isLetter(pageName.charAt(0))) {
			pageName = "X" + pageName.substring(1, pageName.length());
		}
		logger.debug("--pageName {} = for URL = {} ", pageName, srcURL);
		logger.trace("<< method end");
		return pageName;
	}

	/**
	 * This method will copy fileName to the script directory
	 * 
	 * @param fileToBeMove
	 * @param isForParam
	 * @param modeFile
	 */
	private void moveFile(String fileToBeMove, boolean isForParam, String modeFile) {
		// Plain copy with no hidden name.
		moveFile(fileToBeMove, isForParam, modeFile, false);
	}
	
	/**
	 * Copies a file from the scenario directory into the script directory. Parameter copies get
	 * the mode suffix, and hidden copies get a leading "." instead. A missing source is reported
	 * on standard output and skipped; other errors, including a failed checkInside, are only
	 * logged.
	 */
	private void moveFile(String fileToBeMove, boolean isForParam, String modeFile, boolean makeHiddenCopy) {
		logger.trace("<< method start");
		logger.debug("--fileName  = {} ,isForParam = {}, modeFile = {} ", () -> fileToBeMove, () -> isForParam, () -> modeFile);
		try {
			
			File source = new File(this.filePath + "/" + fileToBeMove);
			checkInside(this.filePath, source.getPath());
			String distFileName = (isForParam) ? scriptPath + "/" + source.getName() + modeFile : scriptPath + "/" + source.getName();
			
			if (!source.exists()) {
				System.out.println("Error| File '" + fileToBeMove + "' is not available.");
				return;
			}
			if (makeHiddenCopy) distFileName = scriptPath + "/." + source.getName();
			
			FileUtils.copyFile(source, new File(distFileName));
			logger.trace("<< method end");
		} catch (Exception e) {
			logger.error("Exception in moving file. Exception = {}", () -> e);
		}
	}
	
	private void writeException(String msg) {
		// Ends the JVM at once with status -1, so nothing after the failing step runs.
		System.out.println(msg);
		System.exit(-1);
	}

	private static void checkInside(String baseDir, String path) throws IOException {
		// Canonical paths resolve ".." and symbolic links before the comparison. Path.startsWith
		// compares whole name elements, so /a/bc is not counted as inside /a/b.
		java.nio.file.Path base = new File(baseDir).getCanonicalFile().toPath();
		if (!new File(path).getCanonicalFile().toPath().startsWith(base)) {
			throw new IOException("Path '" + path + "' is outside of '" + baseDir + "'");
		}
	}

	/**
	 * Reads the body file as a JSON array of objects. Each key except "tp" becomes a field, and
	 * "tp":"file" marks that object's values as file names. A missing file yields an empty string.
	 */
	private String writeFormDataBodyStr(String bodyFilePath) throws Exception {
		StringBuffer buffer = new StringBuffer();
		try {

			File fileObj = new File(bodyFilePath);

			if (fileObj.exists()) {
				JSONArray jsonArr;
				try (FileReader reader = new FileReader(bodyFilePath)) {
					jsonArr = (JSONArray) new JSONParser().parse(reader);
				}

				if (bodyContentType.equalsIgnoreCase("formdata")) {
					buffer.append(TAB_LEVEL2 + "MULTIPART_BODY_BEGIN," + END_OF_LINE);
				} else {
					buffer.append(TAB_LEVEL2 + "BODY_BEGIN," + END_OF_LINE);
					buffer.append(TAB_LEVEL3 + "\"");
				}
				Set<String> keySet;
				int count = 0;
				for (Object obj : jsonArr) {
					JSONObject jsonObject = (JSONObject) obj;
					keySet = jsonObject.keySet();

					Iterator<String> itr = keySet.iterator();
					while (itr.hasNext()) {
						String key = itr.next();
						// Values are cast to String, so a number or boolean in the JSON throws
						// ClassCastException and fails the conversion.
						String value = (String) jsonObject.get(key);

						if (key.equals("tp")) continue;

						if (bodyContentType.equalsIgnoreCase("formdata")) {
							buffer.append(TAB_LEVEL3 + "MULTIPART_BOUNDARY," + END_OF_LINE);
							buffer.append(TAB_LEVEL3 + "\"HEADER=Content-Disposition: form-data; name=\\\"" + key + "\\\"\"" + END_OF_LINE);
							buffer.append(TAB_LEVEL3 + "BODY_BEGIN," + END_OF_LINE);
							// A file field is sent through a $CAVINCLUDE_NOPARAM$ reference, and
							// the named file is copied into the script directory so the reference
							// resolves there.
							if (jsonObject.get("tp") != null && jsonObject.get("tp").equals("file")) {
								buffer.append(TAB_LEVEL3 + "\"$CAVINCLUDE_NOPARAM$=" + value + "\"," + END_OF_LINE);
								
								//value is FileName
								moveFile(value, false, "");

							} else {
								buffer.append(TAB_LEVEL3 + "\"" + value + "\"," + END_OF_LINE);
							}
							buffer.append(TAB_LEVEL3 + "BODY_END," + END_OF_LINE);
							count++;
						} else {
							// Only & and # are percent-encoded in keys and values;
							// [{"a":"1"},{"b":"x&y"}] builds a=1&b=x%26y.
							key = key.replaceAll("&", "%26");
							key = key.replaceAll("#", "%23");

							value = value.replaceAll("&", "%26");
							value = value.replaceAll("#", "%23");
							buffer.append(key + "=" + value + "&");
						}
					}
				}

				if (bodyContentType.equalsIgnoreCase("formdata")) {
					buffer.append(TAB_LEVEL2 + "MULTIPART_BODY_END" + END_OF_LINE);
				} else {
					// Drops the trailing "&" left by the last pair, then closes the quoted body
					// line.
					buffer.deleteCharAt(buffer.length() - 1);
					buffer.append("\",\n");
					buffer.append(TAB_LEVEL2 + "BODY_END" + END_OF_LINE);
				}
			}
		} catch (Exception e) {
			// An invalid form body fails the conversion instead of leaving a partial body in the
			// script.
			throw e;
		}
		return buffer.toString();
	}


}
