/*
 * Converts a parsed Postman collection into a load-test script: a main "flow" source file, one
 * source file per folder, a registrations.spec file declaring the collection variables, and a
 * runlogic tree listing the flows to run. run() calls generateScripts first, which creates the
 * script skeleton, picks the v1 walker (requests/order/folders arrays) or the v2 walker (nested
 * item arrays) by the converter's collection version, and saves the runlogic; generateRegFile runs
 * second. Each request becomes a transaction around an ns_web_url call, in C or Java syntax
 * depending on isTypeC. The walkers share mutable state: pageNameList and count keep page names
 * unique, and currentRunningFlowName and flowCount feed each runlogic node added through
 * createRunningFlowName.
 */
package com.dorrerio.postman;

import com.dorrerio.common.utils.ScriptUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import pac1.Bean.ScriptFlowData;
import pac1.Bean.ScriptUtilsBean;

import pacRunlogic.RLSave;
import pacRunlogic.RLTree;
import pacRunlogic.RLTreeNode;
import pacRunlogic.RunLogic;

/**
 * One instance converts one collection into one script when run() is called, for example on its
 * own thread.
 */
public class PostManTask implements Runnable, PostmanConstant {
	private JSONObject collectionObject;
	private String scriptPath;
	private String scriptName;
	private HashMap<String, String> variableMap;
	private PostManToNSConverter postConverter;
	/**
	 * True only when the converter's script type is exactly "WebC(HTTP/HTML)"; it selects .c files
	 * and plain ns_ calls, otherwise .java files and nsApi calls that assign status.
	 */
	private boolean isTypeC = true;
	private String workspaceWithProfile;
	private String projectName = "";
	private String subProjectName = "";
	/**
	 * Every page name accepted by validatePageName, in acceptance order; its last element is that
	 * method's return value. It is never cleared, so names stay unique across all flows of the
	 * task.
	 */
	private List<String> pageNameList = new ArrayList<String>();
	/**
	 * Numeric suffix used by validatePageName to build names such as Login_2; writeFlowFile sets
	 * it back to 0.
	 */
	int count = 0;
        ScriptUtils scriptUtils = null;
	private String buildVersion = "";
	private String userName = "";
	private int runlogicBlockCount = 1; // block count for runlogic
	/**
	 * Name of the flow whose runlogic node is being added; an empty value means none is pending,
	 * and callers set it back to "" after each node.
	 */
	private String currentRunningFlowName = "";
	/**
	 * Index given to each new runlogic flow node; incremented after every node, so with "flow"
	 * added first it gets 0 and the first folder gets 1.
	 */
	private int flowCount = 0;
	/**
	 * Closes the ns_web_url argument list with ");" and a blank line; used by both the v1 and v2
	 * request writers.
	 */
	private String methodEndTemplate = TAB_LEVEL1 + ");" + "\n" + "\n";

	private static final Logger logger = LogManager.getLogger(PostManTask.class);

	public PostManTask() {

	}

	/**
	 * Takes the workspace, project names, variable map and script type from the converter; the map
	 * field holds the same object as the converter's, so later changes there are seen here.
	 */
	public PostManTask(JSONObject collectionObject, PostManToNSConverter postManToNSConverter, String scriptPath,
			String scriptName, String userName, String buildVersion) {
		super();

		logger.trace(">> method start");
		logger.info("scriptName={}", scriptName);

		postConverter = postManToNSConverter;
		this.workspaceWithProfile = postManToNSConverter.workspaceWithProfile;
		this.projectName = postManToNSConverter.getProjectName();
		this.subProjectName = postManToNSConverter.getSubProjectName();

		this.collectionObject = collectionObject;
		this.variableMap = postManToNSConverter.variableMap;
		this.scriptName = scriptName;
		this.scriptPath = scriptPath;
		this.isTypeC = postManToNSConverter.scriptType.equals("WebC(HTTP/HTML)");
		this.userName = userName;
		this.buildVersion = buildVersion;
                
                // Build version and user name go to ScriptUtils, which creates every file written
                // by this task.
                this.scriptUtils = new ScriptUtils(buildVersion, userName);
                

		logger.trace("<< method end");
	}

	@Override
	public void run() {
		try {
			logger.trace(">> method start");

			generateScripts();

			generateRegFile();

			logger.trace("<< method end");
		} catch (Exception exx) {
			logger.error("script creation error={}", () -> exx);
			exx.printStackTrace();
		}
	}

	private void generateScripts() throws Exception {

		logger.trace(">> method start");

		logger.info("generating script ... {}/{}/{}", projectName, subProjectName, scriptName);

                // Creates the script skeleton whose main flow is named "flow", with a c or java
                // extension matching isTypeC.
                scriptUtils.createScript(workspaceWithProfile, projectName, subProjectName, scriptName, "flow", isTypeC ? "c" : "java");

		RunLogic runlogic = new RunLogic(null, "runlogic");

		/*
		 * ScriptData Setting
		 */
		ScriptFlowData scriptFlowData = new ScriptFlowData();
		scriptFlowData.setScriptType(isTypeC ? "C" : "JAVA");
		scriptFlowData.setProjName(projectName);
		scriptFlowData.setSubProjName(subProjectName);
		scriptFlowData.setScriptName(scriptName);
		scriptFlowData.setScriptAbsolPath(scriptPath + "/" + scriptName);

		// These empty vectors become the all-flows and used-flows lists; addFlowNodeToParentBlock
		// appends each added flow name to the used list.
		Vector<String> allFlowNameList = new Vector();
		scriptFlowData.setAllFlowNames(allFlowNameList);

		Vector<String> usedFlowList = new Vector();
		scriptFlowData.setUsedFlowNames(usedFlowList);

		runlogic.createDefaultRunlogicFileForJmeter(scriptFlowData);

		RLTreeNode childNode = null; // Node to insert

		// A "Start" sequence block is appended as the last child of the runlogic root, and every
		// flow node from the walkers goes under it.
		childNode = new RLTreeNode(runlogic, 1, "Start", "NS_CTRLBLOCK_SEQUENCE", 0, "");

		RLTreeNode rootNode = runlogic.getRLTree().rootNode;
		runlogic.getRLTree().treeModel.insertNodeInto(childNode, rootNode, rootNode.getChildCount());

		// Version 1 collections hold flat requests, order and folders arrays; version 2 holds
		// nested item arrays. Any other value writes no flow files, but the runlogic is still
		// saved.
		if (postConverter.getCollectionVersion() == 1) {

			writeFlowFile(childNode, runlogic.getRLTree(), runlogic);

		} else if (postConverter.getCollectionVersion() == 2) {
			writeFlowForV2Type(childNode, runlogic.getRLTree(), runlogic);
		}

		RLSave rlSave = new RLSave(runlogic, runlogic.getRLTree().tree);
		StringBuffer errMsg = new StringBuffer();

		// Writes the runlogic file from the tree root; the boolean result is only logged.
		boolean res = rlSave.writeControlFlowFile(
				(RLTreeNode) runlogic.getRLTree().tree.getModel().getRoot(), "runlogic", errMsg, "/runlogic/", false);
		logger.debug("runlogic tree response is {}", res);

		// Resets the flow counters and pending flow name so a reused instance numbers from the
		// start again; pageNameList is kept.
		resetAllForNewScript();

		logger.trace("<< method end");
	}

	/**
	 * Walks the top-level items in order. A folder item gets its own file named after the folder
	 * holding every request nested beneath it at any depth, while a top-level request is appended
	 * to the main flow buffer, which is written as "flow" only after all items. Runlogic nodes are
	 * added for folders as met and once for "flow" at its first top-level request.
	 */
	private void writeFlowForV2Type(RLTreeNode parentNode, RLTree rlTree, RunLogic runLogic) {
		try {

			StringBuffer flowData = new StringBuffer();


			flowData.append(isTypeC ? scriptUtils.getHeaders("flow") : scriptUtils.getHeadersForJavaType("flow", scriptName));
                        
                        flowData.append(scriptUtils.getFlowInitTemplate("flow", isTypeC));

			if (this.variableMap != null || this.variableMap.size() != 0) {

				// Variable assignments open the main flow only; folder flows built below do not
				// get them.
				flowData.append(assignValueToVar());
			}

			JSONArray itemArray = (JSONArray) collectionObject.get("item");

			logger.debug("item array - {}", itemArray.size());
			for (Object item : itemArray) {
				JSONObject jsonItem = (JSONObject) item;

				if (jsonItem.get("item") != null) // gives folder
				{
					JSONArray jsonItemArray = (JSONArray) jsonItem.get("item");

					String flowName = replaceSpecSymbol(jsonItem.get("name").toString());
					logger.trace("flowname corresponding to folder is - {}", flowName);

					// Because the name is cleared after each folder, this adds one runlogic node
					// per folder item.
					if (this.currentRunningFlowName.equals(""))
						createRunningFlowName(runLogic, flowName, rlTree,parentNode);

					StringBuffer flowdataBuffer = new StringBuffer(); // stringBuffer for subfolder

					String flowHead = isTypeC ? scriptUtils.getHeaders(flowName)
							: scriptUtils.getHeadersForJavaType(flowName, scriptName);
					flowdataBuffer.append(flowHead);
                                        flowdataBuffer.append(scriptUtils.getFlowInitTemplate(flowName, isTypeC));
					
					createCustomFlowForFolders(jsonItemArray, flowdataBuffer);
                                        
                                        
                                        flowdataBuffer.append(scriptUtils.getFlowEndTemplate(isTypeC));
					createFileForScript(flowName, flowdataBuffer);

					currentRunningFlowName = "";

				} else if (jsonItem.get("request") != null) {

					// The used-flow check adds the "flow" node at most once, however many
					// top-level requests there are.
					if (!runLogic.getScriptFlowData().getUsedFlowNames().contains("flow"))
						createRunningFlowName(runLogic, "flow", rlTree,parentNode);
					this.currentRunningFlowName = "";

					getFlowDataFromV2Request(jsonItem, flowData);
				}
			}

                        // The main flow file is written even when the collection holds only
                        // folders, in which case it has just the header, init part and variables.
                        flowData.append(scriptUtils.getFlowEndTemplate(isTypeC));
			createFileForScript("flow", flowData);

		} catch (Exception e) {
			logger.error("generate script for v2 collection error={}", () -> e);
		}

	}

	/**
	 * Depth-first: for each item, requests nested under it are appended before the item's own
	 * request, so folder A with subfolder B (request b1) followed by request a1 yields b1 then a1.
	 * An exception stops the remaining items at that level but is only logged.
	 */
	private void createCustomFlowForFolders(JSONArray itemArray, StringBuffer buffer) {
		try {
			for (Object item : itemArray) {
				JSONObject jsonItemObj = (JSONObject) item;
				JSONArray recursiveItemArr = (JSONArray) jsonItemObj.get("item");

				if(recursiveItemArr != null && recursiveItemArr.size() > 0)
					createCustomFlowForFolders(recursiveItemArr, buffer);

				JSONObject itemReqObj = (JSONObject) jsonItemObj.get("request");

				if (itemReqObj != null)
					getFlowDataFromV2Request(jsonItemObj, buffer);

			}

		} catch (Exception e) {
			logger.error("generate script recursive folder v2 collection error={}", () -> e);
		}
	}

	/**
	 * Adds a Content-Type header only when a body exists and no header key matches "Content-Type"
	 * ignoring case. formdata gives multipart/form-data, urlencoded gives
	 * application/x-www-form-urlencoded, and a raw language of html gives text/html, text keeps
	 * text/plain, and any other, such as json, gives application/json. The passed array is changed
	 * in place.
	 */
	private void updateContentTypeHeader(JSONObject body, JSONArray headerArray) {

		if (body == null)
			return;

		for (Object obj : headerArray) {
			JSONObject header = (JSONObject) obj;

			if ("Content-Type".equalsIgnoreCase((String) header.get("key")))
				return;

		}

		String contentTypeValue = "text/plain"; // default

		String mode = (String) body.get("mode");
		// When options exist but carry no raw entry, rawOpt is null and the default stays unless
		// the mode is formdata or urlencoded.
		JSONObject rawOpt = body.containsKey("options") ? (JSONObject) ((JSONObject) body.get("options")).get("raw")
				: null;

		if ("formdata".equalsIgnoreCase(mode)) {
			contentTypeValue = "multipart/form-data";
		} else if ("urlencoded".equalsIgnoreCase(mode)) {
			contentTypeValue = "application/x-www-form-urlencoded";
		} else if (rawOpt != null && rawOpt.get("language") != null) {
			String language = rawOpt.get("language").toString().toLowerCase();
			// text keeps the text/plain default
			if ("html".equals(language))
				contentTypeValue = "text/html";
			else if (!"text".equals(language))
				contentTypeValue = "application/" + language;
		}

		JSONObject contentTypeHeader = new JSONObject();
		contentTypeHeader.put("key", "Content-Type");
		contentTypeHeader.put("value", contentTypeValue);
		headerArray.add(contentTypeHeader);

	}

	/**
	 * Turns one v2 request item into transaction text appended to flowData. The page name is
	 * cleaned and made unique before the url is checked, so a request skipped for a missing url
	 * still reserves its name in pageNameList.
	 */
	private void getFlowDataFromV2Request(JSONObject jsonItem, StringBuffer flowData) {
		try {

			String pageName = (String) jsonItem.get("name");
			pageName = replaceSpecSymbol(pageName);
			pageName = validatePageName(pageName);

			JSONObject requestObj = (JSONObject) jsonItem.get("request");
			JSONObject urlObj = null;
			String url = null;

			if ((requestObj.get("url") == null) || requestObj.get("url").toString().equals("")) {
				return; // url is missing
			}

			// The url is either a plain string or an object whose raw field holds the full text.
			if (requestObj.get("url") instanceof String) {
				url = (String) requestObj.get("url");
				// Removes a single trailing carriage return or line feed from the end.
				url = url.replaceAll("[\n\r]$", "");
			} else {
				urlObj = (JSONObject) requestObj.get("url");
				url = (String) urlObj.get("raw");
				url = url.replaceAll("[\n\r]$", "");
			}

			if (url != null && !url.equals("") && !url.startsWith("http") && !url.startsWith("https")) {
				url = "http://" + url;
				url = url.replaceAll("[\n\r]$", "");
			}

			JSONArray headerArray = (JSONArray) requestObj.get("header");

			String headers = null;
			JSONObject body = (JSONObject) requestObj.get("body");
			// A missing or empty header list becomes a new array so updateContentTypeHeader has
			// somewhere to add its header.
			headerArray = (headerArray == null || headerArray.isEmpty()) ? new JSONArray() : headerArray;

			updateContentTypeHeader(body, headerArray);

			headers = parseV2HeaderStr(headerArray);

			String method = (String) requestObj.get("method");

			// Both branches emit the same sequence of start transaction, ns_web_url with URL,
			// METHOD, headers and body, then end transaction; the Java one calls through nsApi and
			// assigns status.
			if (isTypeC) {

				flowData.append(TAB_LEVEL1 + "ns_start_transaction(\"" + pageName + "\");\n");
				flowData.append(TAB_LEVEL1 + "ns_web_url (\"" + pageName + "\"," + "\n" + TAB_LEVEL2 + "\"URL=" + url
						+ "\"");
				if (method != null && !method.equals("")) {
					flowData.append(",\n" + TAB_LEVEL2 + "\"METHOD=" + method + "\"");
				}
				if (headers != null && !headers.equals("")) {
					flowData.append(",\n" + headers);
				}

				// The body is written whenever a body object is present, whatever the method.
				if (body != null) {
					flowData.append(getBodyData(body));
				}

				flowData.append(methodEndTemplate);

				flowData.append(TAB_LEVEL1 + "ns_end_transaction(\"" + pageName + "\", NS_AUTO_STATUS);\n" + "\n");

			} else {

				flowData.append(TAB_LEVEL1 + "status = nsApi.ns_start_transaction(\"" + pageName + "\");\n");
				flowData.append(TAB_LEVEL1 + "status = nsApi.ns_web_url (\"" + pageName + "\"," + "\n" + TAB_LEVEL2
						+ "\"URL=" + url + "\"");
				if (method != null && !method.equals("")) {
					flowData.append(",\n" + TAB_LEVEL2 + "\"METHOD=" + method + "\"");
				}
				if (headers != null && !headers.equals("")) {
					flowData.append(",\n" + headers);
				}

				if (body != null) {
					flowData.append(getBodyData(body));
				}

				flowData.append(methodEndTemplate);

				flowData.append(
						TAB_LEVEL1 + "status = nsApi.ns_end_transaction(\"" + pageName + "\", NS_AUTO_STATUS);\n"
								+ "\n");
			}

		} catch (Exception e) {
			logger.error("get flow data from  v2 collection Request  error={}", () -> e);
		}
	}

	/**
	 * Wraps the body between BODY_BEGIN and BODY_END as one escaped, quoted string followed by a
	 * comma; on failure it returns "" so the request is still written without a body.
	 */
	private String getBodyData(JSONObject body) {

		try {
			String bodyStr = "";

			bodyStr += ",\n" + TAB_LEVEL2 + "BODY_BEGIN," + "\n";

			bodyStr += TAB_LEVEL3 + "\"" + ScriptUtilsBean.escapeStr(getBodyAsPerMode(body)) + "\"," + "\n";

			bodyStr += TAB_LEVEL2 + "BODY_END" + "\n";

			return bodyStr;

		} catch (Exception e) {
			logger.error("getBody Data  v2 collection error={}", () -> e);
			return "";
		}
	}

	/**
	 * The body's mode value names the key holding its content. A string is used as is; an array of
	 * key/value objects, as in formdata or urlencoded, becomes one key:value per line, so
	 * [{a,1},{b,2}] gives "a:1", a newline, TAB_LEVEL3 and "b:2"; any other object is written by
	 * toString. When that key is absent the null causes an exception and "" is returned.
	 */
	private String getBodyAsPerMode(JSONObject body) {

		try {

			String mode = (String) body.get("mode");

			logger.debug("getPost pody for mode - {}", () -> mode);

			StringBuffer bodyBuffer = new StringBuffer();

			if (body.get(mode) instanceof String) {
				bodyBuffer.append(body.get(mode));
			} else if (body.get(mode) instanceof JSONArray) {
				// upload file and url encode
				JSONArray array = (JSONArray) body.get(mode);
				String tempBody = "";

				for (Object item : array) {
					JSONObject bodyObject = (JSONObject) item;
					tempBody += bodyObject.get("key") + ":" + bodyObject.get("value") + "\n" + TAB_LEVEL3;

				}

				// The loop leaves a newline and indent after the last pair; replaceLast removes
				// that final separator only.
				bodyBuffer.append( replaceLast(tempBody,"\n"+TAB_LEVEL3, ""));

			} else { // graphql mode
				bodyBuffer.append((body.get(mode)).toString());
			}

			return bodyBuffer.toString();
		} catch (Exception e) {
			logger.error("getBody Data as per mode  v2 collection error={}", () -> e);
			logger.trace("body - {}", () -> body.get(body.get("mode")));
			return "";
		}

	}
        /**
         * Each header becomes a quoted HEADER=key:value line ending with a comma; replaceLast then
         * drops the comma after the last one so a body or the closing template can follow. If a
         * header lacks a key or value, the exception is logged and the lines built so far are
         * returned.
         */
        private String parseV2HeaderStr(JSONArray headerArray)
	{
		String headers = "";
		try
		{
			for (Object header : headerArray)
			{
				JSONObject headerObj = (JSONObject) header;
				if(headerObj != null)
				headers += TAB_LEVEL2 + "\"HEADER=" + headerObj.get("key").toString() + ":"+  headerObj.get("value").toString() + "\"," + "\n";
			}
		}
		catch(Exception e)
		{
			logger.error("unable to parse the headers in v2 collection. Error={}",()->e);
		}
		return  replaceLast(headers, "\",\n", "\"");
	}

	/**
	 *
	 * @param text - text to search
	 *
	 *
	 *
	 * @param regex - regex to use
	 *
	 *
	 *
	 * @param replacement - replacement text
	 *
	 *
	 *
	 * @return text with last occurrence replaced
	 *
	 */

	public static String replaceLast(String text, String regex, String replacement) {
		// The greedy (.*) with the (?s) flag spans newlines and matches as much as it can, so
		// regex matches at its last occurrence; "a,b,c" with "," and ";" gives "a,b;c". Text with
		// no match comes back unchanged. regex is a regular expression, and replacement is read as
		// a replacement pattern where $ and backslash are special.
		return text.replaceFirst("(?s)(.*)" + regex, "$1" + replacement);

	}

	private void resetAllForNewScript() {
		this.flowCount = 0;
		this.runlogicBlockCount = 1;
		this.currentRunningFlowName = "";
	}

	/**
	 * Returns a page name not yet used, recording it in pageNameList. The first "Login" is kept;
	 * the second becomes "Login_1"; the third finds "Login_1" taken, parses its suffix 1 and tries
	 * "Login_2". Each candidate is checked again by the recursive call, and the result is read
	 * from the end of the list, which is where that call adds it.
	 */
	public String validatePageName(String pageName) {
		try {
			logger.trace(">> method start");
			if (pageNameList.size() > 0) {
				try {
					if (pageNameList.contains(pageName)) {
						try {
							if (pageName.lastIndexOf("_") != -1) {
								// The text after the last underscore must be a number; otherwise
								// parseInt throws and the catch below handles it.
								count = Integer.parseInt(
										pageName.substring(pageName.lastIndexOf("_") + 1, pageName.length()));

								pageName = pageName.substring(0, pageName.lastIndexOf("_") + 1);
								pageName = pageName + (++count);

							} else {
								count = 1;
								pageName = pageName + "_" + count;
							}
						} catch (Exception ex) {
							// A name like "get_user" has a non-numeric suffix, so all underscores
							// are removed and "getuser" is tried instead.
							pageName = pageName.replace("_", "");
						}
						validatePageName(pageName);
					} else {
						pageNameList.add(pageName);
					}
				} catch (Exception e) {
					logger.error("validating pagename error={}", () -> e);
				}
			} else {
				pageNameList.add(pageName);
			}
		} catch (Exception e) {
			logger.error("validating pagename error={}", () -> e);

		}

		logger.trace("<< method end");

		return pageNameList.get(pageNameList.size() - 1);
	}

	/**
	 * Builds v1 flows. The main flow holds the shared header, init part and variables, then
	 * requests in the top-level order. Each top-level folder gets a file with the same prefix, its
	 * own ordered requests, then its subfolders' requests depth-first, with the flow name swapped
	 * in by text replacement. Runlogic nodes are added for "flow" first and then for folders in
	 * folders_order.
	 */
	private void writeFlowFile(RLTreeNode parentNode, RLTree tree, RunLogic runLogic) {

		try {
			logger.trace(">> method start");
			logger.info("generating flow file ...");

			StringBuffer variableInitialPart = new StringBuffer();

			if (this.variableMap != null || this.variableMap.size() != 0)
				variableInitialPart = assignValueToVar();

			StringBuffer flowData = new StringBuffer();

			flowData.append(isTypeC ? scriptUtils.getHeaders("flow") : scriptUtils.getHeadersForJavaType("flow", scriptName));
                        
                        flowData.append(scriptUtils.getFlowInitTemplate("flow", isTypeC));

			
			if (this.variableMap != null || this.variableMap.size() != 0) {
				flowData.append(variableInitialPart);
			}

			// Resets the suffix counter; pageNameList itself is kept, so names stay unique across
			// flows.
			count = 0;

			StringBuffer dataForMainFlow = new StringBuffer();

			try {
				JSONArray requestsArray = (JSONArray) collectionObject.get("requests");
				JSONArray orderArray = (JSONArray) collectionObject.get("order");

				// The shared prefix in flowData is copied into each flow buffer, here for the main
				// flow and below for each folder.
				dataForMainFlow.append(flowData);
				dataForMainFlow = getflowBody(orderArray, requestsArray, dataForMainFlow, methodEndTemplate);
				dataForMainFlow.append(scriptUtils.getFlowEndTemplate(isTypeC));
				createFileForScript("flow", dataForMainFlow);
				dataForMainFlow.delete(0, dataForMainFlow.length());

				String mainFlowPath = this.scriptPath + File.separator + this.scriptName + File.separator + "flow" + "."
						+ (isTypeC ? "c" : "java");
				// When the main flow file is not yet present, waits three seconds once and carries
				// on without checking again.
				if (!new File(mainFlowPath).exists())
					Thread.sleep(3000);

				if (this.currentRunningFlowName.equals(""))
					createRunningFlowName(runLogic, "flow", tree,parentNode);
				logger.debug("creating main flow for script ", () -> scriptName);
				this.currentRunningFlowName = "";

				JSONArray folderArray = (JSONArray) collectionObject.get("folders");
				JSONArray folderOrderArray = (JSONArray) collectionObject.get("folders_order");

				if (folderArray != null) {
					for (int k = 0; k < folderArray.size(); k++) {
						dataForMainFlow.append(flowData);
						StringBuffer pageData = new StringBuffer();
						JSONObject folderObj = (JSONObject) folderArray.get(k);
						String parentFolder = (String) folderObj.get("folder"); // This object tell main parent folder

						// Folders carrying a "folder" key are subfolders; they get no file of
						// their own and are reached through subfolderRecursive from their
						// top-level folder.
						if (parentFolder == null) {
							String flowName = (String) folderObj.get("name");
							JSONArray flowOrder = (JSONArray) folderObj.get("order");
							StringBuffer folderFlowData = new StringBuffer();
							boolean checkorder = (flowOrder != null && flowOrder.size() > 0);
							if (checkorder)
								getflowBody(flowOrder, requestsArray, pageData, methodEndTemplate);
							JSONArray flowFolderOrder = (JSONArray) folderObj.get("folders_order");
							// When the folder has no folders_order, the call logs the resulting
							// exception and pageData keeps the requests already added.
							subfolderRecursive(flowFolderOrder, folderArray, k, requestsArray, pageData,
									methodEndTemplate);

							dataForMainFlow.append(pageData);
							dataForMainFlow.append(scriptUtils.getFlowEndTemplate(isTypeC));
							flowName = replaceSpecSymbol(flowName);

							folderFlowData = new StringBuffer();
							logger.debug("creating flow {} for script {}", flowName, scriptName);

							if (isTypeC) {
								// Renames the generated function or class from "flow" to the
								// folder's flow name; that name holds only letters, digits and
								// underscores after replaceSpecSymbol.
								folderFlowData.append(dataForMainFlow.toString().replaceAll("void flow", "void " + flowName));
							} else {
								folderFlowData.append(dataForMainFlow.toString().replaceAll("public class flow",
										"public class " + flowName));
							}

							boolean checkfolderOrder = (flowFolderOrder != null && flowFolderOrder.size() > 0);

							// A folder with neither requests nor subfolders gets no file.
							if (checkorder || checkfolderOrder) {
								createFileForScript(flowName, folderFlowData);
							}

							String flowPath = scriptPath + File.separator + scriptName + File.separator + flowName + "."
									+ (isTypeC ? "c" : "java");

							if (!new File(flowPath).exists())
								Thread.sleep(3000);

						} else {
							logger.debug("Script {} contain mainflow only", scriptName);
						}
						dataForMainFlow.delete(0, dataForMainFlow.length());

					}
					// Runlogic nodes for folders are added only after every folder file has been
					// written.
					createRunLogicTree(runLogic, tree, parentNode, folderOrderArray, folderArray);
				}

			} catch (Exception e) {
				logger.error("Exception in creating flow", () -> e);
				logger.debug("Exception in multiple flow creation for script {}", scriptName);
			}

		} catch (Exception e) {
			logger.error("Error in recursive calling subfolders {}", () -> e);
		}

	}

	/**
	 * For each id in folders_order, in that order, scans all folders for the one with that id, a
	 * non-empty name and at least one request or subfolder, and adds a runlogic flow node for it.
	 * Folders whose id is absent from folders_order get no node.
	 */
	private void createRunLogicTree(RunLogic runLogic, RLTree tree, RLTreeNode parentNode,
			JSONArray folderOrderForRunlogicSeq, JSONArray folderArray) {

		if (folderOrderForRunlogicSeq.size() > 0 && folderArray.size() > 0) {
			for (int n = 0; n < folderOrderForRunlogicSeq.size(); n++) {

				String id = (String) folderOrderForRunlogicSeq.get(n);
				if (id != null && !id.equals("")) {

					for (int m = 0; m < folderArray.size(); m++) {
						JSONObject folderObj = (JSONObject) folderArray.get(m);
						String flowName = (String) folderObj.get("name");
						JSONArray arrOrder = (JSONArray) folderObj.get("order");
						JSONArray arrfolderOrder = (JSONArray) folderObj.get("folders_order");
						if ((arrOrder.size() >= 1 || arrfolderOrder.size() >= 1) && id.equals(folderObj.get("id"))
								&& !flowName.equals("")) {
							flowName = replaceSpecSymbol(flowName);
							if (this.currentRunningFlowName.equals(""))
								createRunningFlowName(runLogic, flowName, tree,parentNode);
							this.currentRunningFlowName = "";
						}
					}
				}
			}
		}
	}

	/**
	 * Sets the pending flow name, adds its node, then increments flowCount so the next node gets
	 * the next index.
	 */
	private void createRunningFlowName(RunLogic runLogic, String flowName, RLTree rlTree,RLTreeNode parentNode) {

		logger.trace(">> Method Start");
		try {

			this.currentRunningFlowName = flowName;
			logger.debug("currentRunningFlowName = {}", () -> this.currentRunningFlowName);

			addFlowNodeToParentBlock(runLogic, rlTree,parentNode);
			this.flowCount++; // incrementing flow count

		} catch (Exception e) {
			logger.error("Exception in creating flow name={}", () -> e);
		}
		logger.trace("<< Method Ends");
	}

	/**
	 * Creates a flow node named by currentRunningFlowName with index flowCount. Under a switch
	 * block the first child is labelled case Default and later ones by the parent's current child
	 * count, each with weight 10.
	 */
	private void addFlowNodeToParentBlock(RunLogic runLogic, RLTree rlTree,RLTreeNode parentNode) {
		logger.trace(">> Method Start");
		try {

			
			RLTreeNode newNode = new RLTreeNode(runLogic, 0, this.currentRunningFlowName, "", this.flowCount, "");

			// Display the Case Value for Switch Block
			if (parentNode.getBlockType().equals("NS_CTRLBLOCK_SWITCH")) {
				if (parentNode.getChildCount() == 0) {
					newNode.setCaseValue("Default");
					newNode.setUserObject("(case=" + newNode.getCaseValue() + ")" + newNode.getUserObject());
				} else {
					newNode.setCaseValue(parentNode.getChildCount());
					newNode.setUserObject("(case=" + newNode.getCaseValueNum() + ")" + newNode.getUserObject());
				}
				newNode.setWeight(10);
			}

			rlTree.addObject(parentNode, newNode, true);

			// Recording the name in the used-flow list lets writeFlowForV2Type tell whether "flow"
			// was already added.
			runLogic.getScriptFlowData().getUsedFlowNames().add(this.currentRunningFlowName);

			logger.trace("<< Method Ends");

		} catch (Exception e) {
			logger.error("unable to add flow node to parent block= {}", () -> e);
		}
	}

	/**
	 * For each subfolder id, finds the folder with that id, skipping only the folder at
	 * indexToSkip, appends its ordered requests and then recurses into its own folders_order,
	 * giving a depth-first order. An exception inside a nested call is logged there, and that call
	 * returns the buffer as built.
	 */
	private StringBuffer subfolderRecursive(JSONArray flowFolderOrder, JSONArray folderArray, int indexToSkip,
			JSONArray requestsArray, StringBuffer flowData, String methodEndTemplate) {
		try {
			logger.trace(">> method start");
			for (int n = 0; n < flowFolderOrder.size(); n++) {
				if (flowFolderOrder != null) {
					String subfolderId = (String) flowFolderOrder.get(n);

					for (int m = 0; m < folderArray.size(); m++) {
						if (m != indexToSkip) {
							JSONObject folderObj = (JSONObject) folderArray.get(m);
							if (subfolderId.equals(folderObj.get("id"))) {
								JSONArray subFolderOrder = (JSONArray) folderObj.get("order");
								flowData = getflowBody(subFolderOrder, requestsArray, flowData, methodEndTemplate);
								JSONArray subfolderFolderOrder = (JSONArray) folderObj.get("folders_order");
								flowData = subfolderRecursive(subfolderFolderOrder, folderArray, m, requestsArray,
										flowData, methodEndTemplate);
							}

						}
					}
				}
			}
		} catch (Exception e) {
			logger.error("Error in recursive calling subfolders {}", () -> e);
		}

		return flowData;
	}

	/**
	 * Writes the flow to scriptPath/scriptName/flowName with a .c or .java extension chosen by
	 * isTypeC.
	 */
	private void createFileForScript(String flowName, StringBuffer flowData) {
		if (this.isTypeC) {

                    scriptUtils.createFile(this.scriptPath + File.separator + this.scriptName + File.separator + flowName
					+ ".c", flowData.toString());
		} else {
			scriptUtils.createFile(this.scriptPath + File.separator + this.scriptName + File.separator + flowName
					+ ".java", flowData.toString());
		}
	}

	/**
	 * For each id in orderArray, scans every request for a matching id and appends it, so the
	 * output follows the order array: order [r2, r1] gives r2 then r1. Requests not named in the
	 * order are left out, and a null array leaves flowData unchanged.
	 */
	private StringBuffer getflowBody(JSONArray orderArray, JSONArray requestsArray, StringBuffer flowData,
			String methodEndTemplate) {

		try {
			logger.trace(">> method start");
			if (orderArray != null) {
				for (int j = 0; j < orderArray.size(); j++) {
					String orderId = (String) orderArray.get(j);
					if (requestsArray != null) {
						for (int i = 0; i < requestsArray.size(); i++) {
							JSONObject requestObj = (JSONObject) requestsArray.get(i);
							if (orderId.equals(requestObj.get("id"))) {

								String pageName = (String) requestObj.get("name");
								pageName = replaceSpecSymbol(pageName);

								pageName = validatePageName(pageName);

								String url = (String) requestObj.get("url");
								String method = (String) requestObj.get("method");
								String postBodyForBinaryAndRaw = (String) requestObj.get("rawModeData");
								JSONArray postBodyForFormAndParam = (JSONArray) requestObj.get("data");
								JSONObject graphqlModeData = (JSONObject) requestObj.get("graphqlModeData");

								// In v1 a trailing carriage return or line feed is trimmed only
								// when the http prefix is added.
								if (url != null && !url.equals("") && !url.startsWith("http") && !url.startsWith("https")) {
									url = "http://" + url;
									// removing trailing carriage return
									url = url.replaceAll("[\n\r]$", "");
								}

								// v1 stores headers as one newline-separated string;
								// parseHeaderStr turns it into HEADER= argument lines.
								String headers = (String) requestObj.get("headers");
								headers = parseHeaderStr(headers); // String
								// formatted
								// headers
								if (isTypeC) {

									flowData.append(TAB_LEVEL1 + "ns_start_transaction(\"" + pageName + "\");\n");
									flowData.append(TAB_LEVEL1 + "ns_web_url (\"" + pageName + "\"," + "\n" + TAB_LEVEL2
											+ "\"URL=" + url + "\"");
									if (method != null && !method.equals("")) {
										flowData.append(",\n" + TAB_LEVEL2 + "\"METHOD=" + method + "\"");
									}
									if (headers != null && !headers.equals("")) {
										flowData.append(",\n" + headers);
									}

									// The body depends on method and on which of the raw,
									// form/param or graphql fields are filled; see getPostData.
									flowData.append(getPostData(method, postBodyForBinaryAndRaw,
											postBodyForFormAndParam, graphqlModeData));
									flowData.append(methodEndTemplate);

									flowData.append(
											TAB_LEVEL1 + "ns_end_transaction(\"" + pageName + "\", NS_AUTO_STATUS);\n"
													+ "\n");
								} else {

									flowData.append(
											TAB_LEVEL1 + "status = nsApi.ns_start_transaction(\"" + pageName + "\");\n");
									flowData.append(TAB_LEVEL1 + "status = nsApi.ns_web_url (\"" + pageName + "\","
											+ "\n" + TAB_LEVEL2 + "\"URL=" + url + "\"");
									if (method != null && !method.equals("")) {
										flowData.append(",\n" + TAB_LEVEL2 + "\"METHOD=" + method + "\"");
									}
									if (headers != null && !headers.equals("")) {
										flowData.append(",\n" + headers);
									}

									flowData.append(getPostData(method, postBodyForBinaryAndRaw,
											postBodyForFormAndParam, graphqlModeData));
									flowData.append(methodEndTemplate);

									flowData.append(TAB_LEVEL1 + "status = nsApi.ns_end_transaction(\"" + pageName
											+ "\", NS_AUTO_STATUS);\n" + "\n");
								}
							}

						}
					}
				}
			}

		} catch (Exception e) {
			logger.error("Error in creating page Error = {}", () -> e);
		}
		return flowData;
	}

	/**
	 * Builds the body only for a method other than exactly "GET" that has raw data, form/param
	 * entries or graphql data. Each source present becomes its own escaped, quoted string between
	 * BODY_BEGIN and BODY_END; otherwise an empty buffer is returned.
	 */
	private StringBuffer getPostData(String method, String postBodyForBinaryAndRaw, JSONArray postBodyForFormAndParam,
			JSONObject graphqlModeData) {

		StringBuffer postBody = new StringBuffer();

		if (!method.equals("GET") && (((postBodyForBinaryAndRaw != null) && !postBodyForBinaryAndRaw.equals(""))
				|| (postBodyForFormAndParam != null && postBodyForFormAndParam.size() > 0)
				|| (graphqlModeData != null && graphqlModeData.size() > 0))) {

			postBody.append(",\n" + TAB_LEVEL2 + "BODY_BEGIN," + "\n");

			if (postBodyForBinaryAndRaw != null && !postBodyForBinaryAndRaw.equals("")) {
				postBody.append(TAB_LEVEL3 + "\"" + ScriptUtilsBean.escapeStr(postBodyForBinaryAndRaw) + "\"," + "\n");

			}
			String bodyLines = "";
			if (postBodyForFormAndParam != null && postBodyForFormAndParam.size() > 0) {

				for (Object data : postBodyForFormAndParam) {
					{
						JSONObject bodyObject = (JSONObject) data;

						// Each entry becomes key:value with a newline and indent, so entries {a,1}
						// and {b,2} give "a:1", the separator, then "b:2" once the final separator
						// is removed below.
						bodyLines += bodyObject.get("key") + ":" + bodyObject.get("value") + "\n" + TAB_LEVEL3;

					}
				}
				postBody.append(TAB_LEVEL3 + "\"" + ScriptUtilsBean.escapeStr(replaceLast(bodyLines, "\n" + TAB_LEVEL3, "")) + "\"," + "\n");
			}

			if (graphqlModeData != null && graphqlModeData.size() > 0) {
				bodyLines = "";

				// Pairs follow the JSONObject's key iteration order, which is a HashMap's and need
				// not match the order in the collection.
				for (Object keyStr : graphqlModeData.keySet()) {

					Object keyvalue = graphqlModeData.get(keyStr);

					bodyLines += keyStr + ":" + keyvalue + "\n" + TAB_LEVEL3;
				}

				postBody.append(TAB_LEVEL3 + "\"" + ScriptUtilsBean.escapeStr(replaceLast(bodyLines, "\n" + TAB_LEVEL3, "")) + "\"," + "\n");

			}
			postBody.append(TAB_LEVEL2 + "BODY_END" + "\n");
		}
		return postBody;
	}

	/**
	 * Keeps letters, digits, underscores and spaces, turns spaces into underscores, then replaces
	 * each pair of underscores once. "Get User (v2)" becomes "Get_User_v2", and "a - b" goes
	 * through "a  b" and "a__b" to "a_b". A run of three underscores becomes two because the pass
	 * does not overlap.
	 */
	private String replaceSpecSymbol(String name) {
		logger.trace(">> method start");
		name = name.replaceAll("[^0-9A-Za-z_ ]", "");
		name = name.replaceAll(" ", "_");
		name = name.replaceAll("__", "_");
		return name;
	}

	/**
	 * Declares each collection variable with one nsl_decl_var line; the registrations.spec file is
	 * written even when no line is produced.
	 */
	private void generateRegFile() throws Exception {
		logger.trace(">> method start");
		logger.info("generating registration file ...");

		StringBuffer regData = new StringBuffer();

		if (this.variableMap != null || this.variableMap.size() != 0) {
			for (String key : this.variableMap.keySet()) {
				regData.append("nsl_decl_var(" + key + ");" + "\n");
			}
		}

                scriptUtils.createFile(this.scriptPath + File.separator + this.scriptName + File.separator + "registrations" + "."
                                + "spec", regData.toString());
		logger.trace("<< method end");
	}

	/**
	 * Emits one ns_save_string call per variable, saving its value under its name and keeping the
	 * result in strr0, strr1 and so on in the map's iteration order. This count is a local that
	 * hides the field of the same name. A blank line follows the last call.
	 */
	public StringBuffer assignValueToVar() {
		logger.trace(">> method start");
		StringBuffer saveStringVarFlow = new StringBuffer();

		int count = 0;
		if (this.variableMap != null || this.variableMap.size() != 0) {
			logger.debug("-- variables={}", () -> this.variableMap.keySet());

			for (String key : this.variableMap.keySet()) {
				if (isTypeC) {
					saveStringVarFlow.append(TAB_LEVEL1 + "int strr" + count + " = ns_save_string(\""
							+ this.variableMap.get(key) + "\", \"" + key + "\");" + "\n");
				} else {
					saveStringVarFlow.append(TAB_LEVEL1 + "int strr" + count + " = nsApi.ns_save_string(\""
							+ this.variableMap.get(key) + "\", \"" + key + "\");" + "\n");
				}

				count++;
			}
		}

		logger.trace("<< method end");
		return saveStringVarFlow.append("\n");
	}

	/**
	 * Splits a newline-separated header string and wraps each line as a quoted HEADER= argument,
	 * with a comma and newline after every line except the last.
	 */
	private String parseHeaderStr(String headers) {

		try {
			if (headers != null && !headers.equals("") && headers.lastIndexOf("\n") != -1) {
				String[] headerArr = headers.split("\n");
				headers = "";
				for (int ind = 0; ind < headerArr.length; ind++) {
					if (ind == headerArr.length - 1) {
						headers += TAB_LEVEL2 + "\"HEADER=" + headerArr[ind] + "\"";
					} else {
						headers += TAB_LEVEL2 + "\"HEADER=" + headerArr[ind] + "\"," + "\n";
					}
				}
			}
			logger.trace("<< method end");
		}catch (Exception e)
		{
			logger.error("unable to parse the headers. Error={}",()->e);
		}
		return headers;
	}

}
