/*
 * Converts a JMeter JMX test plan into NS scripts, one per thread group, plus a scenario file that
 * schedules them. After the options are parsed, the plan is loaded through JMeter's SaveService.
 * Each thread group's controller tree is walked recursively to build a run-logic tree of blocks,
 * and consecutive HTTP samplers are grouped into flows that become C or Java flow files.
 * Per-script state (the open flow name, counters, and the flow and CSV lists) is shared by the
 * walk methods and cleared after each script is saved. Test-plan variables and headers, collected
 * in plan order, carry across scripts into registrations.spec and the init script.
 */
package com.dorrerio.JmeterToNs;

import com.dorrerio.JmeterToNs.dto.ControllerDataDTO;
import com.dorrerio.JmeterToNs.dto.HttpSamplerManagerDTO;
import com.dorrerio.JmeterToNs.dto.ThreadGroupDataDto;
import com.dorrerio.JmeterToNs.utils.JmeterToNsUtils;
import com.dorrerio.JmeterToNs.utils.Utility;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.config.CSVDataSet;
import org.apache.jmeter.control.GenericController;
import org.apache.jmeter.control.IncludeController;
import org.apache.jmeter.control.LoopController;
import org.apache.jmeter.control.SwitchController;
import org.apache.jmeter.control.TestFragmentController;
import org.apache.jmeter.control.ThroughputController;
import org.apache.jmeter.control.TransactionController;
import org.apache.jmeter.extractor.RegexExtractor;
import org.apache.jmeter.protocol.http.control.CacheManager;
import org.apache.jmeter.protocol.http.control.CookieManager;
import org.apache.jmeter.protocol.http.control.Header;
import org.apache.jmeter.protocol.http.control.HeaderManager;
import org.apache.jmeter.protocol.http.control.RecordingController;
import org.apache.jmeter.protocol.http.sampler.HTTPSamplerProxy;
import org.apache.jmeter.protocol.http.util.HTTPArgument;
import org.apache.jmeter.protocol.java.sampler.JSR223Sampler;
import org.apache.jmeter.reporters.ResultCollector;
import org.apache.jmeter.sampler.TestAction;
import org.apache.jmeter.save.SaveService;
import org.apache.jmeter.testelement.TestElement;
import org.apache.jmeter.testelement.TestPlan;
import org.apache.jmeter.testelement.property.JMeterProperty;
import org.apache.jmeter.testelement.property.PropertyIterator;
import org.apache.jmeter.timers.ConstantTimer;
import org.apache.jmeter.util.JMeterUtils;
import org.apache.jorphan.collections.HashTree;
import org.apache.jorphan.collections.ListedHashTree;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.message.ObjectArrayMessage;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import pac1.Bean.Config;
import pac1.Bean.ScriptFlowData;
import pac1.Bean.ScriptFlowUtils;
import pac1.Bean.ScriptHash;
import pac1.Bean.TestAssetUtility;
import pac1.Bean.scenario.ScenarioFileUtility;

import pacRunlogic.RLSave;
import pacRunlogic.RLTree;
import pacRunlogic.RLTreeNode;
import pacRunlogic.RunLogic;

/**
 * One instance handles one run. Fields set by parseOption and main stay fixed. The walk state
 * below is rebuilt by resetAllForNewScript after each thread group. The global maps, scriptHash
 * and anonymusParameterCount are never reset, so they span every script of the run.
 */
public class JmeterToNsScriptConverter {

  /**
   * Set from -p. Together with subProjectName and the script name, it forms the
   * project/subproject/script path printed in arrScriptList and written to SGRP lines.
   */
  private String projectName = "";

  private String subProjectName = "";

  /**
   * Set from -t and accepted only as c or java, in any case. isTypeC picks the C forms, and its
   * lower-case form is the extension of every flow file.
   */
  private String scriptType = "";

  /**
   * Set from -j. Its directory becomes baseDirectory, and the part after the last '/' names the
   * scenario file.
   */
  private String jmeterFilePath = "";

  /**
   * Set from -a. It is joined as aclUser/workProfile into the workspace profile given to
   * ScriptFlowUtils, and passed with workProfile to TestAssetUtility.getTAPath.
   */
  private String aclUser = "";// Username

  private String workProfile = "";

  /**
   * Filled in main from TestAssetUtility.getTAPath. Script and scenario paths are built by
   * appending "scripts/" or "scenarios/" straight onto it, with no separator added.
   */
  private String workPath = "";

  /**
   * Switched to "on" by the -D flag, which takes no value.
   */
  private String debugFlag = "off";

  /**
   * Passed to Getopt as the program name.
   */
  private String className = "JmeterToNsScriptConverter";

  /**
   * Directory of the JMX file, set in createNsScriptFromJmeter. Relative Include Controller paths
   * and CSV file names are resolved against it.
   */
  private String baseDirectory = "";

  /**
   * Id for the next block node. It starts at 1 because the Start node uses 0, and it rises after
   * each block is added to the tree.
   */
  private int runlogicBlockCount = 1;

  /**
   * Set from -u and handed to ScriptFlowUtils and to the Java flow header. -u is mandatory, so a
   * successful parse always replaces this default.
   */
  private String userName = "defaultuser";

  private static final Logger logger = LogManager.getLogger(JmeterToNsScriptConverter.class);

  /**
   * Id for the next flow node; the first flow of each script gets 0.
   */
  private int flowCount = 0;

  /**
   * Name of the open flow, or "" when none is open. While it is non-empty, each sampler met is
   * appended to the DTO stored under this name in flowNameDtoMap.
   */
  private String currentRunningFlowName = "";

  private ScenarioFileUtility scenFileUtil = new ScenarioFileUtility();// Server utility class object

  /**
   * Counts how often each base flow name has been used in the current script. It drives the _1, _2
   * suffixes added in createRunningFlowName.
   */
  private HashMap<String, Integer> flowNameMapCounter = new HashMap<String, Integer>();

  /**
   * Holds flows by name while they are open. The close steps in nested controllers remove the
   * entry when they move it into flowDataList.
   */
  private HashMap<String, ControllerDataDTO> flowNameDtoMap = new HashMap<String, ControllerDataDTO>();

  /**
   * Flows in the order they were listed; createFlowsForScripts writes one file per entry.
   */
  ArrayList<ControllerDataDTO> flowDataList = new ArrayList<ControllerDataDTO>();

  /**
   * CSV data sets found anywhere in the current thread group's walk, written to that script's
   * registrations.spec.
   */
  ArrayList<CSVDataSet> csvDataSetElementList = new ArrayList<CSVDataSet>();

  /**
   * Static and never cleared. It holds one line per created script across the run and is printed
   * by main.
   */
  static ArrayList<String> arrScriptList = new ArrayList<String>();

  /**
   * Null until createNsScriptFromJmeter runs. It then holds one entry per created script, which
   * createSceario schedules.
   */
  ArrayList<ThreadGroupDataDto> threadGroupList = null;

  /**
   * Makes page names unique. It is never replaced, so its records span all flows and scripts of a
   * run.
   */
  ScriptHash scriptHash = new ScriptHash();

  /**
   * Test-plan variables plus anonymous switch variables. They are written into every later
   * script's registrations.spec and init script, and used to fill a ${name} in URLs.
   */
  private HashMap<String, String> globalArgumentsMap = new HashMap<String, String>();

  /**
   * Test-plan headers, written as auto headers into every later script's init script.
   */
  private HashMap<String, String> globalHeaderMap = new HashMap<String, String>();

  /**
   * Numbers the blocks and flows made for samplers that sit directly under a thread group; reset
   * for each script.
   */
  private int anonymusBlockCount = 0;

  /**
   * Numbers anonymous switch variables. It is never reset, so these names stay distinct across
   * scripts.
   */
  private int anonymusParameterCount = 0;

  /**
   * this method is used to get and check the optional arguments.
   * 
   * @param duplicate
   * @param opt
   * @param g
   * @return
   */
  private String getAndCheckOptArg(boolean duplicate, int opt, Getopt g) {
    // Called once per valued option in parseOption. The flag passed in records whether that option
    // was already seen, so a second -p, for example, is reported here.
    logger.trace(">> Method Start");
    logger.debug("-- checking option duplicate={} opt={} value={}", duplicate, opt, g.getOptarg());

    // usage only prints and logs; it does not stop the run, so a duplicate still goes on to
    // replace the earlier value.
    if (duplicate)
      usage("Duplicate " + opt + " option.");
    String optArg = g.getOptarg();
    // Rejects a value starting with "-", as in "-p -s x", where Getopt hands "-s" to -p. The value
    // is reported but still returned and stored by the caller.
    if (optArg == null || optArg.startsWith("-"))
      usage("Invalid option argument - " + optArg + ", for option " + opt);

    logger.trace("<< Method Ends");

    return optArg;
  }

  /**
   * this method handle the usage of the command and provide the proper methods in case of Error.
   * 
   * @param err
   */
  private void usage(final String err) {

    // Writes to stdout as well as the log, then returns normally; callers keep going after it.
    System.out.println("Error:" + err);

    logger.fatal("Usage: nsu_migrate_jmeter_script -p <project> -s <sub-project> -j <JMX script file path> -t <script type (c or java) -u <userName> -a admin -w default. Error={}",
        () -> err);

  }

  /**
   * this method is used to parse the parameters recieved from the script execution.
   * 
   * @param args
   * @return
   */
  private boolean parseOption(String[] args) {
    // Fills the option fields from args. It returns true only when all seven valued options are
    // present and the script type is c or java; any exception is logged and turned into false.
    logger.trace(">> Method Start");
    logger.debug("Parsing shell arguments...");

    try {
      boolean sFlag = false, pFlag = false, jFlag = false, tFlag = false, uFlag = false, aFlag = false, wFlag = false;
      int opt;

      // In the Getopt spec, each letter followed by ':' needs a value. D is a bare flag that only
      // turns debugFlag on.
      Getopt g = new Getopt(className, args, "s:p:j:t:u:a:w:D");

      while ((opt = g.getopt()) != -1) {

        switch (opt) {

          case 's':
            subProjectName = getAndCheckOptArg(sFlag, opt, g);
            sFlag = true;
            break;

          case 'p':
            projectName = getAndCheckOptArg(pFlag, opt, g);
            pFlag = true;
            break;

          case 'j':
            jmeterFilePath = getAndCheckOptArg(jFlag, opt, g);
            jFlag = true;
            break;
          case 't':
            scriptType = getAndCheckOptArg(tFlag, opt, g);
            tFlag = true;
            break;
          case 'u':
            userName = getAndCheckOptArg(uFlag, opt, g);
            uFlag = true;
            break;
          case 'a':
            aclUser = getAndCheckOptArg(aFlag, opt, g);
            aFlag = true;
            break;
          case 'w':
            workProfile = getAndCheckOptArg(wFlag, opt, g);
            wFlag = true;
            break;
          case 'D':
            debugFlag = "on";
            break;
          // Getopt returns '?' for an unknown option or for a valued option given without its
          // value. The message is printed and parsing carries on; a missing value then fails the
          // mandatory check below because its flag stays false.
          case '?':
            System.out.println("Invalid option " + (char) g.getOptopt() + " option.");
            break;
        }
      }

      // -D is the only optional switch. Any missing valued option, say -w, makes the whole parse
      // fail.
      if (!sFlag || !pFlag || !jFlag || !tFlag || !uFlag || !aFlag || !wFlag) {
        logger.fatal("Error: Mandatory option is missing - returning");
        return false;
      }

      // The comparison trims and lowercases, so " C " and "Java" pass while "cpp" fails. The
      // stored field keeps its original spelling.
      if (scriptType == null || (!scriptType.trim().toLowerCase().equals("c") && !scriptType.trim().toLowerCase().equals("java"))) {
        logger.fatal("Error: Invalid Script type provided - scriptType={}", () -> scriptType);

        return false;
      }

      logger.trace("<< Method Ends");

      return true;
    } catch (Exception e) {

      logger.error("Exception in parsing shell arguments={}", () -> e);

      return false;
    }
  }

  /**
   * Any value other than c (ignoring case and surrounding spaces) counts as Java; parseOption only
   * lets c and java through.
   */
  private boolean isTypeC() {

    if (scriptType.trim().equalsIgnoreCase("C")) {
      return true;
    }
    return false;
  }

  private void resetAllForNewScript() {
    // Called after each thread group's script is written. The next group therefore starts again at
    // block id 1, flow id 0 and anonymous block 1, with empty flow and CSV lists. The global
    // argument and header maps, scriptHash, threadGroupList and anonymusParameterCount are kept.
    runlogicBlockCount = 1;
    flowCount = 0;
    anonymusBlockCount = 0;
    currentRunningFlowName = "";
    flowNameMapCounter = new HashMap<String, Integer>();
    flowNameDtoMap = new HashMap<String, ControllerDataDTO>();
    flowDataList = new ArrayList<ControllerDataDTO>();
    csvDataSetElementList = new ArrayList<CSVDataSet>();
  }

  /**
   * Walks the direct children of a thread group, adding blocks under parentNode and grouping
   * samplers into flows. Each controller branch first clears currentRunningFlowName so that
   * samplers after it start a new flow. It then builds its block and recurses through
   * parserForLoopController or parseForSwitchBlock.
   */
  @SuppressWarnings({"unused", "deprecation"})
  private void parseForController(HashTree threadGroupTree, RLTreeNode parentNode, RLTree tree, RunLogic runLogic) {
    logger.trace(">> Method Start");
    try {

      LinkedList<Object> controllerList = new LinkedList<Object>(threadGroupTree.list());
      logger.debug("-- controllerList={}", () -> controllerList);

      // iterate the test plan entry list to find the thread group data
      for (int x = 0; x < controllerList.size(); x++) {

        /**
         * check for controller instance and create separate script flow structure
         * */
        if (controllerList.get(x) instanceof TransactionController) {
          // Clearing the name ends any open anonymous flow. That flow's DTO was already put in
          // flowDataList when it opened, so nothing is lost.
          currentRunningFlowName = "";
          TransactionController transController = (TransactionController) controllerList.get(x);
          String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(transController.getName(), 25);
          logger.trace("-- controllerTitle for TransactionController={}", () -> controllerTitle);
          // The block is named from the controller and placed under parentNode. The controller's
          // samplers then land in flows under this new block, named after controllerTitle.
          RLTreeNode newParentNode = addNodeForSequenceBlock(transController, parentNode, tree, runLogic);
          parserForLoopController(threadGroupTree, transController, controllerTitle, newParentNode, tree, runLogic);
        } else if (controllerList.get(x) instanceof SwitchController) {
          currentRunningFlowName = "";
          SwitchController switchController = (SwitchController) controllerList.get(x);
          String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(switchController.getName(), 25);
          logger.trace("-- controllerTitle for SwitchController={}", () -> controllerTitle);
          RLTreeNode newParentNode = addNodeForSwitchBlock(switchController, parentNode, tree, runLogic);
          // Each direct child of the switch becomes its own case under the switch block.
          parseForSwitchBlock(threadGroupTree, switchController, controllerTitle, newParentNode, tree, runLogic);
        } else if (controllerList.get(x) instanceof RecordingController) {
          currentRunningFlowName = "";
          RecordingController recordingController = (RecordingController) controllerList.get(x);
          String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(recordingController.getName(), 25);
          logger.trace("-- controllerTitle for RecordingController={}", () -> controllerTitle);
          RLTreeNode newParentNode = addNodeForSequenceBlock(recordingController, parentNode, tree, runLogic);
          parserForLoopController(threadGroupTree, recordingController, controllerTitle, newParentNode, tree, runLogic);
        } else if (controllerList.get(x) instanceof LoopController) {
          currentRunningFlowName = "";
          LoopController loopController = (LoopController) controllerList.get(x);
          String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(loopController.getName(), 25);
          logger.trace("-- controllerTitle for LoopController={}", () -> controllerTitle);
          // A loop controller becomes a count block whose bounds come from its loop number; see
          // addNodeForLoopController.
          RLTreeNode newParentNode = addNodeForLoopController(loopController, parentNode, tree, runLogic);
          parserForLoopController(threadGroupTree, loopController, controllerTitle, newParentNode, tree, runLogic);
        } else if (controllerList.get(x) instanceof ThroughputController) {
          currentRunningFlowName = "";
          ThroughputController throughputController = (ThroughputController) controllerList.get(x);
          String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(throughputController.getName(), 25);
          logger.trace("-- controllerTitle for ThroughputController={}", () -> controllerTitle);
          RLTreeNode newParentNode = addNodeForSequenceBlock(throughputController, parentNode, tree, runLogic);
          parserForLoopController(threadGroupTree, throughputController, controllerTitle, newParentNode, tree, runLogic);
        } else if (controllerList.get(x) instanceof IncludeController) {
          currentRunningFlowName = "";
          IncludeController includeController = (IncludeController) controllerList.get(x);
          // Included plans add no block of their own; their elements go under the current
          // parentNode.
          parseForIncludeController(threadGroupTree, includeController, parentNode, tree, runLogic);
        } else if (controllerList.get(x) instanceof JSR223Sampler) {
          // JSR223 samplers and, next, test actions are not converted. At this level they only end
          // the open flow.
          currentRunningFlowName = "";
          JSR223Sampler sampler = (JSR223Sampler) controllerList.get(x);

        } else if (controllerList.get(x) instanceof TestAction) {
          currentRunningFlowName = "";
          TestAction testAction = (TestAction) controllerList.get(x);
          logger.trace("-- TestAction Name={}", () -> testAction.getName());
        } else if (controllerList.get(x) instanceof TestFragmentController) {
          currentRunningFlowName = "";
          TestFragmentController controller = (TestFragmentController) controllerList.get(x);

          String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(controller.getName(), 25);
          logger.trace("-- controllerTitle for TestFragmentController={}", () -> controllerTitle);
          RLTreeNode newParentNode = addNodeForSequenceBlock(controller, parentNode, tree, runLogic);
          parserForLoopController(threadGroupTree, controller, controllerTitle, newParentNode, tree, runLogic);
        } else if (controllerList.get(x) instanceof GenericController) {
          // GenericController is tested last because the controller classes tested above all
          // extend it. Moved earlier, it would catch them as plain sequence blocks.
          currentRunningFlowName = "";
          GenericController genericController = (GenericController) controllerList.get(x);
          String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(genericController.getName(), 25);
          logger.trace("-- controllerTitle for GenericController={}", () -> controllerTitle);
          RLTreeNode newParentNode = addNodeForSequenceBlock(genericController, parentNode, tree, runLogic);
          parserForLoopController(threadGroupTree, genericController, controllerTitle, newParentNode, tree, runLogic);
        } else if (controllerList.get(x) instanceof CSVDataSet) {
          // CSV data sets are only collected for registrations.spec. Unlike controllers, they
          // leave the open flow untouched.
          CSVDataSet configDataSet = (CSVDataSet) controllerList.get(x);
          createDataSetList(configDataSet);
        } else if (controllerList.get(x) instanceof HTTPSamplerProxy) {// if script type is http sampler

          // A sampler directly under the thread group, with no open flow, gets a sequence block
          // and a flow of its own. Following samplers join that flow until a controller clears the
          // name. For children [A, B, Loop, C], A and B share the flow from anonymusblock_1, and C
          // opens one from anonymusblock_2.
          if (currentRunningFlowName.equals("")) {
            anonymusBlockCount++;
            String anonymusBlockNode = "anonymusblock_" + anonymusBlockCount;
            String anonymusFlowNode = "anonymusflow_" + anonymusBlockCount;
            RLTreeNode newParentNode = addNodeForSequenceBlock(anonymusBlockNode, parentNode, tree, runLogic);
            createRunningFlowName(runLogic, anonymusFlowNode, tree, newParentNode);
            // The DTO is listed as soon as it opens because no branch at this level moves it into
            // flowDataList later. Samplers added afterwards go into the same object.
            flowDataList.add(flowNameDtoMap.get(currentRunningFlowName));
          }

          HTTPSamplerProxy sampler = (HTTPSamplerProxy) controllerList.get(x);

          ControllerDataDTO dto = flowNameDtoMap.get(currentRunningFlowName);

          HttpSamplerManagerDTO samplerManagerDto = new HttpSamplerManagerDTO();
          // Each sampler is wrapped together with its own header manager, constant timer and regex
          // extractors. createFlowStructure later turns the wrapper into one ns_web_url page.
          samplerManagerDto.setHttpData(sampler);

          // get and set header manager data for particular sampler
          setHeaderManagerFromSampler(sampler, threadGroupTree, samplerManagerDto);

          logger.trace("-- HttpSamplerManagerDTO values={}", samplerManagerDto.toPrint());

          dto.getArrManagerData().add(samplerManagerDto);
        }
      }
      logger.trace("<< Method Ends");
    } catch (Exception e) {
      logger.fatal("Exception in parsing Controller={}", () -> e);
    }
  }

  /**
   * this method is used to get the flow name on the basic of controller type.
   * 
   * @param runLogic
   * @param controllerName
   * @param rlTree
   * @param parentNode
   */
  private void createRunningFlowName(RunLogic runLogic, String controllerName, RLTree rlTree, RLTreeNode parentNode) {
    // Opens a new flow: it derives a unique name from controllerName, registers an empty DTO under
    // it, adds the flow node under parentNode and advances flowCount.
    logger.trace(">> Method Start");
    try {
      ControllerDataDTO controllerDataDTO = new ControllerDataDTO();
      // Characters from getValidNSTrnxName's set become '_'. A controller titled "Login.Page"
      // therefore gives a flow named "Login_Page", provided getUniqueNameFromStr returns it
      // unchanged.
      currentRunningFlowName = getValidNSTrnxName(JmeterToNsUtils.getUniqueNameFromStr(controllerName, 25));

      logger.debug("-- currentRunningFlowName={}", () -> currentRunningFlowName);

      int counter = 0;
      // Repeated names get a suffix: the first "Login" keeps its name with counter 0, the second
      // becomes "Login_1" and the third "Login_2". The counter is keyed by the unsuffixed name.
      if (flowNameMapCounter.containsKey(currentRunningFlowName)) {
        counter = flowNameMapCounter.get(currentRunningFlowName) + 1;
        flowNameMapCounter.put(currentRunningFlowName, counter);
        currentRunningFlowName = currentRunningFlowName + "_" + counter;
      } else {
        flowNameMapCounter.put(currentRunningFlowName, 0);
      }
      controllerDataDTO.setFlowName(currentRunningFlowName);
      flowNameDtoMap.put(currentRunningFlowName, controllerDataDTO);

      logger.trace("-- controllerDataDTO Values={}", controllerDataDTO.toPrint());

      // Must run after the name is final, because the flow node takes its label from
      // currentRunningFlowName. flowCount is incremented afterwards, so the first flow node of a
      // script gets id 0.
      addFlowNodeToParentBlock(runLogic, rlTree, parentNode);
      flowCount++;
    } catch (Exception e) {
      logger.error("Exception in creating flow name={}", () -> e);
    }
    logger.trace("<< Method Ends");
  }

  /**
   * this method is used to add the flow node in the parent block of run logic tree.
   * 
   * @param runLogic
   * @param rlTree
   * @param parentNode
   */
  private void addFlowNodeToParentBlock(RunLogic runLogic, RLTree rlTree, RLTreeNode parentNode) {
    // Flow nodes are built with 0 as the second constructor argument and block nodes with 1; the
    // id here is flowCount.
    logger.trace(">> Method Start");
    try {
      RLTreeNode newNode = new RLTreeNode(runLogic, 0, currentRunningFlowName, "", flowCount, "");
      // Under a switch block, the first child becomes the Default case. Each later child takes the
      // parent's child count before insertion as its case, so the third child gets case 2. Every
      // case gets weight 10 and a "(case=...)" prefix on its label. The same rule is repeated for
      // sequence, switch and count blocks.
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
      // The name is recorded in the script's used flow names, the vector set up in
      // createNsScriptFromJmeter.
      runLogic.getScriptFlowData().getUsedFlowNames().add(currentRunningFlowName);
      logger.trace("<< Method Ends");
    } catch (Exception e) {
      // On failure the flow is still in flowNameDtoMap and its samplers are still written, but it
      // has no node in the run logic.
      logger.error("unable to add flow node to parent block= {}", () -> e);
    }
  }

  /**
   * this method is used to check the element type and convert HTTP samplers, data sets and controllers.
   * 
   * @param element
   * @param controllerName
   * @param parentNode
   * @param rlTree
   */
  @SuppressWarnings({"deprecation", "unused"})
  private void checkForHttpSamplerType(TestElement element, HashTree hashTree, String controllerName, RLTreeNode parentNode, RLTree rlTree, RunLogic runLogic) {
    // Handles one child of a controller subtree. hashTree is that subtree, where the element is a
    // key, and controllerName names any flow the element opens.
    logger.trace(">> Method Start");
    try {

      logger.debug("-- element={}", () -> element);

      // A nested controller closes the enclosing flow, so its samplers open a flow of their own.
      if (element instanceof GenericController && !currentRunningFlowName.equals("")) {
        // The DTO moves into flowDataList and leaves the open map, so samplers after the nested
        // controller open a flow with the same controllerName and get a suffix. Checkout [s1, Loop
        // [s2], s3] yields flows Checkout, one named after the loop, and Checkout_1.
        flowDataList.add(flowNameDtoMap.get(currentRunningFlowName));
        flowNameDtoMap.remove(currentRunningFlowName);
        currentRunningFlowName = "";
      }

      // element transinstance of HttpSampler then apply condition
      if (element instanceof HTTPSamplerProxy) {
        // Samplers in one controller with no nested controller between them share the flow opened
        // by the first of them.
        if (currentRunningFlowName.equals("")) {

          createRunningFlowName(runLogic, controllerName, rlTree, parentNode);
        }

        HTTPSamplerProxy sampler = (HTTPSamplerProxy) element;

        ControllerDataDTO dto = flowNameDtoMap.get(currentRunningFlowName);

        HttpSamplerManagerDTO samplerManagerDto = new HttpSamplerManagerDTO();
        samplerManagerDto.setHttpData(sampler);

        // get and set header manager data for particular sampler
        setHeaderManagerFromSampler(element, hashTree, samplerManagerDto);

        logger.trace("-- HttpSamplerManagerDTO values checkFor HTTPSampler={}", () -> samplerManagerDto.toPrint());
        dto.getArrManagerData().add(samplerManagerDto);
      } else if (element instanceof CSVDataSet) {
        CSVDataSet configDataSet = (CSVDataSet) element;
        createDataSetList(configDataSet);
      } else if (element instanceof LoopController) { // if script type loop controller
        LoopController loopController = (LoopController) element;
        String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(loopController.getName(), 25);
        logger.debug("-- controllerTitle for LoopController={}", () -> controllerTitle);
        RLTreeNode newParentNode = addNodeForLoopController(loopController, parentNode, rlTree, runLogic);
        parserForLoopController(hashTree, element, controllerTitle, newParentNode, rlTree, runLogic);
      } else if (element instanceof TransactionController) {
        TransactionController transController = (TransactionController) element;
        String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(transController.getName(), 25);
        logger.debug("-- controllerTitle for TransactionController={}", () -> controllerTitle);
        RLTreeNode newParentNode = addNodeForSequenceBlock(transController, parentNode, rlTree, runLogic);
        parserForLoopController(hashTree, element, controllerTitle, newParentNode, rlTree, runLogic);
      } else if (element instanceof ThroughputController) {
        ThroughputController throughputController = (ThroughputController) element;
        String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(throughputController.getName(), 25);
        logger.debug("-- controllerTitle for ThroughputController={}", () -> controllerTitle);
        RLTreeNode newParentNode = addNodeForSequenceBlock(throughputController, parentNode, rlTree, runLogic);
        parserForLoopController(hashTree, element, controllerTitle, newParentNode, rlTree, runLogic);
      } else if (element instanceof IncludeController) {
        // Included elements are checked with the include controller's name, so samplers there open
        // flows named after it. JSR223 samplers and test actions, next, are skipped. Unlike at
        // thread-group level, they do not end the open flow here, so samplers around them stay in
        // one flow.
        parseForIncludeController(hashTree, element, parentNode, rlTree, runLogic);
      } else if (element instanceof JSR223Sampler || element instanceof TestAction) {
        // nothing is converted for these elements
      } else if (element instanceof SwitchController) {
        SwitchController switchController = (SwitchController) element;
        String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(switchController.getName(), 25);
        logger.debug("-- controllerTitle for SwitchController={}", () -> controllerTitle);
        RLTreeNode newParentNode = addNodeForSwitchBlock(switchController, parentNode, rlTree, runLogic);
        parseForSwitchBlock(hashTree, element, controllerTitle, newParentNode, rlTree, runLogic);
      } else if (element instanceof RecordingController) {
        GenericController controller = (GenericController) element;
        String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(controller.getName(), 25);
        logger.debug("-- controllerTitle for RecordingController={}", () -> controllerTitle);
        RLTreeNode newParentNode = addNodeForSequenceBlock(controller, parentNode, rlTree, runLogic);
        parserForLoopController(hashTree, element, controllerTitle, newParentNode, rlTree, runLogic);
      } else if (element instanceof TestFragmentController) {
        TestFragmentController testFragmentController = (TestFragmentController) element;
        String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(testFragmentController.getName(), 25);
        logger.debug("-- controllerTitle for TestFragmentController={}", () -> controllerTitle);
        RLTreeNode newParentNode = addNodeForSequenceBlock(testFragmentController, parentNode, rlTree, runLogic);
        parserForLoopController(hashTree, element, controllerTitle, newParentNode, rlTree, runLogic);
      } else if (element instanceof GenericController) {
        // Tested last, since every controller class checked above extends GenericController.
        GenericController controller = (GenericController) element;
        String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(controller.getName(), 25);
        logger.debug("-- controllerTitle for GenericController={}", () -> controllerTitle);
        RLTreeNode newParentNode = addNodeForSequenceBlock(controller, parentNode, rlTree, runLogic);
        parserForLoopController(hashTree, element, controllerTitle, newParentNode, rlTree, runLogic);
      }

      logger.trace("<< Method Ends");
    } catch (Exception e) {
      // The exception is logged here, so the calling loop moves on to the next sibling.
      logger.error("Exception in checkForHttpSamplerType={}", () -> e);
    }
  }

  /**
   * this method is used to create CSV data set list.
   * 
   * @param configDataSet
   */
  private void createDataSetList(CSVDataSet configDataSet) {
    // Null is ignored. There is no duplicate check, so the same data set reached twice is listed
    // twice.
    if (configDataSet != null) {
      csvDataSetElementList.add(configDataSet);
    }
  }

  /**
   * this method is used to set the header manager from the sampler.
   * 
   * @param element
   * @param hashTree
   * @param samplerManagerDto
   */
  @SuppressWarnings({"deprecation", "unused"})
  private void setHeaderManagerFromSampler(TestElement element, HashTree hashTree, HttpSamplerManagerDTO samplerManagerDto) {
    // Scans the sampler's own children. A later HeaderManager or ConstantTimer replaces an earlier
    // one, while every RegexExtractor is kept in order.
    logger.trace(">> Method Start");
    try {
      logger.debug("-- element={}", () -> element);
      // hashTree must be the tree where the sampler is a key. A missing subtree ends in an
      // exception that is logged, leaving the sampler without header, timer or extractors.
      HashTree headerSamplerTree = (ListedHashTree) hashTree.get(element);
      LinkedList<Object> headerSampleList = new LinkedList<Object>(headerSamplerTree.list());
      for (int x = 0; x < headerSampleList.size(); x++) {
        if (headerSampleList.get(x) instanceof HeaderManager) {
          HeaderManager headerManager = (HeaderManager) headerSampleList.get(x);
          samplerManagerDto.setHeaderManager(headerManager);
        } else if (headerSampleList.get(x) instanceof ConstantTimer) {
          ConstantTimer constantTimer = (ConstantTimer) headerSampleList.get(x);
          samplerManagerDto.setConstantTimer(constantTimer);
        } else if (headerSampleList.get(x) instanceof RegexExtractor) {
          RegexExtractor regexExtractor = (RegexExtractor) headerSampleList.get(x);
          samplerManagerDto.getSearchParamArrList().add(regexExtractor);
        } else if (headerSampleList.get(x) instanceof CSVDataSet) {
          // A CSV data set under a sampler goes into the script-wide list, not onto the sampler.
          CSVDataSet configDataSet = (CSVDataSet) headerSampleList.get(x);
          createDataSetList(configDataSet);
        }
      }
      logger.trace("-- HttpSamplerManagerDTO values for sampler values={}", samplerManagerDto.toPrint());
      logger.trace("<< Method Ends");
    } catch (Exception e) {
      logger.error("unable to set header method from sampler={}", () -> e);
    }
  }

  /**
   * this method is used to add the sequence-type block in the runlogic tree from the controllers name.
   * 
   * @param controller
   * @param parentNode
   * @param rlTree
   * @param runLogic
   * @return
   */
  private RLTreeNode addNodeForSequenceBlock(TestElement controller, RLTreeNode parentNode, RLTree rlTree, RunLogic runLogic) {
    // Returns null when naming or adding the block fails.
    logger.trace("Method Start");
    RLTreeNode newNode = null;
    logger.debug("-- adding sequence block");
    try {
      String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(controller.getName(), 25);

      newNode = addNodeForSequenceBlock(controllerTitle, parentNode, rlTree, runLogic);

    } catch (Exception e) {
      logger.error("unable add Node For Sequence Block= {}", () -> e);
    }
    logger.trace("<< Method Ends");
    return newNode;
  }

  /**
   * this method is used to add the sequence-type block in the runlogic tree from given block name.
   * 
   * @param blockName
   * @param parentNode
   * @param rlTree
   * @param runLogic
   * @return
   */
  private RLTreeNode addNodeForSequenceBlock(String blockName, RLTreeNode parentNode, RLTree rlTree, RunLogic runLogic) {
    // Creates a sequence block node with the next block id. blockName is used as given, which is
    // how the anonymusblock_N names reach the tree.
    logger.trace(">> Method Start");
    RLTreeNode newNode = null;
    try {
      logger.debug("-- creating the sequence type block node");
      newNode = new RLTreeNode(runLogic, 1, blockName, RLTreeNode.getBlockTypeByOp("sequence"), runlogicBlockCount, "");
      newNode.setType("NS_CTRLBLOCK_SEQUENCE");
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

      // The id advances only after the node is in the tree, so a failed insert does not use up an
      // id.
      runlogicBlockCount++;

    } catch (Exception e) {
      logger.error("Exception in adding node for sequence block={}", () -> e);
    }
    logger.trace("<< Method Ends");
    return newNode;
  }

  /**
   * this method is used to add the switch type block in run logic tree.
   * 
   * @param switchController
   * @param parentNode
   * @param tree
   * @param runLogic
   * @return
   */
  private RLTreeNode addNodeForSwitchBlock(TestElement switchController, RLTreeNode parentNode, RLTree tree, RunLogic runLogic) {
    // Reads the switch value straight from the SwitchController.value property and passes it on
    // unparsed.
    logger.trace(">> Method Start");
    RLTreeNode newNode = null;
    try {
      String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(switchController.getName(), 25);
      logger.trace("controllerTitle for Switch Block={}", () -> controllerTitle);

      String parameterName = switchController.getPropertyAsString("SwitchController.value");
      logger.trace("parameterName for Switch Block={}", () -> parameterName);

      newNode = addNodeForSwitchBlock(controllerTitle, parentNode, tree, runLogic, parameterName);
    } catch (Exception e) {
      logger.error("Exception in adding node for switch block={}", () -> e);
    }
    logger.trace("<< Method Ends");
    return newNode;
  }

  /**
   * this method is used to add node for switch block in runlogc tree.
   * 
   * @param blockName
   * @param parentNode
   * @param rlTree
   * @param runLogic
   * @param parameterName
   * @return
   */
  private RLTreeNode addNodeForSwitchBlock(String blockName, RLTreeNode parentNode, RLTree rlTree, RunLogic runLogic, String parameterName) {
    // Turns the switch value into a variable name. Empty gives anonymusVar_K with value -1, and a
    // number such as "2" gives anonymusVar_K with value 2; both are stored in globalArgumentsMap
    // for the init script. "${choice}" makes parseInt throw and becomes the variable choice; any
    // other text is used as the name itself.
    logger.trace(">> Method Start");
    RLTreeNode newNode = null;
    try {
      // The trim runs before the null checks below, so a null value throws here and the method
      // returns null.
      parameterName = parameterName.trim();
      String paramName = "";
      int switchVal = -1;
      try{
        // K is anonymusParameterCount, so the first literal switch of the run gets anonymusVar_0.
        if (parameterName != null && parameterName.equals("")) { // parameter name is empty
          paramName = "anonymusVar_" + anonymusParameterCount;
        } else if (parameterName != null) { // parameter name is not null
          switchVal = Integer.parseInt(parameterName);
          paramName = "anonymusVar_" + anonymusParameterCount;
        } 
        // The counter rises only when an anonymous name was used, since a non-numeric value jumps
        // to the catch before this line.
        anonymusParameterCount++;
        if(globalArgumentsMap != null) globalArgumentsMap.put(paramName, switchVal+"");
      } catch(Exception e ) {
        if (parameterName.startsWith("${") && parameterName.endsWith("}")) {
          paramName = parameterName.substring(2, parameterName.length() - 1);
        } else {
          paramName = parameterName;
        }
      }
      
      // The node is built with the "case" block type and the NS_CTRLBLOCK_SWITCH type. Its
      // children later receive case values from the rule in addFlowNodeToParentBlock.
      newNode = new RLTreeNode(runLogic, 1, blockName, RLTreeNode.getBlockTypeByOp("case"), runlogicBlockCount, "");
      newNode.setType("NS_CTRLBLOCK_SWITCH");
      newNode.setVariableName(paramName);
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

      runlogicBlockCount++;
    } catch (Exception e) {
      logger.error("unable add node for switch block in runlogic={}", () -> e);
    }
    logger.trace("<< Method Ends");
    return newNode;
  }

  /**
   * this method is used to add the loop type block in runlogic tree.
   * 
   * @param loopController
   * @param parentNode
   * @param rlTree
   * @param runLogic
   * @return
   */
  private RLTreeNode addNodeForLoopController(LoopController loopController, RLTreeNode parentNode, RLTree rlTree, RunLogic runLogic) {
    // The loop count becomes a range one either side: 5 loops give min=4, max=6 and the label
    // "<name> (min=4,max=6)". -1, JMeter's endless loop, gives min=-2, max=0.
    logger.trace(">> Method Start");
    RLTreeNode newNode = null;
    try {
      logger.debug("-- adding node for Loop Controller");
      // create the count type block node
      int loopCount = loopController.getLoops();
      int minC = loopCount - 1, maxC = loopCount + 1;
      String controllerTitle = JmeterToNsUtils.getUniqueNameFromStr(loopController.getName(), 25);
      logger.trace("-- controllerTitle={}", () -> controllerTitle);
      newNode = new RLTreeNode(runLogic, 1, controllerTitle, RLTreeNode.getBlockTypeByOp("count"), runlogicBlockCount, "");
      newNode.setType("NS_CTRLBLOCK_COUNT");

      newNode.setMinMax(minC, maxC);
      newNode.setUserObject(newNode.getName() + " (min=" + minC + ",max=" + maxC + ")");
      newNode.setMinMax(minC, maxC);
      // A count block can itself be a case of an enclosing switch.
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

      runlogicBlockCount++;

    } catch (Exception e) {
      logger.error("Exception in adding node for loop controller={}", () -> e);
    }
    logger.trace("<< Method Ends");
    return newNode;
  }

  /**
   * this method is used to get the valid transaction name
   * 
   * @param trnName
   * @return
   */
  private String getValidNSTrnxName(String trnName) {
    // Each character in the bracket set becomes '_', one for one, so "Home.Page(1)" becomes
    // "Home_Page_1_". Characters outside the set, including spaces and '/', pass through.
    logger.trace(">> Method Start");
    logger.trace("-- Transaction Name={}", () -> trnName);
    Pattern pattern = Pattern.compile("[$&+,:;=?@#|'<>.^*()%!-]");

    Matcher matcher = pattern.matcher(trnName);
    logger.trace("<< Method Ends");
    return matcher.replaceAll("_");
  }

  /**
   * this method is used to add the transaction name to script flow.
   */
  private void addTransNameToFlow() {
    // Only the flow still open when the transaction controller ends is marked. Its first sampler
    // starts a transaction and its last ends it, both named after the flow; with a single sampler,
    // both marks go on that one. If a nested controller closed the flow, the name is empty and
    // nothing is found; in Checkout [s1, Loop [s2], s3], only s3 is wrapped, in transaction
    // Checkout_1.
    logger.trace(">> Method Start");
    try {
      ControllerDataDTO dto = flowNameDtoMap.get(currentRunningFlowName);
      if (dto != null) {
        if (dto.getArrManagerData() != null && dto.getArrManagerData().size() > 0) {
          HttpSamplerManagerDTO beginTransSampler = dto.getArrManagerData().get(0);
          HttpSamplerManagerDTO endTransSampler = dto.getArrManagerData().get(dto.getArrManagerData().size() - 1);

          beginTransSampler.setStartTransName(currentRunningFlowName);
          endTransSampler.setEndTransName(currentRunningFlowName);
        }
      }
      logger.trace("<< Method Ends");
    } catch (Exception e) {
      logger.error("Exception in adding transaction name to flow={}", () -> e);
    }
  }

  /**
   * this method is used to parse for loop controller.
   * 
   * @param threadGroupTree
   * @param controller
   * @param controllerName
   * @param parentNode
   * @param tree
   * @param runLogic
   */
  private void parserForLoopController(HashTree threadGroupTree, TestElement controller, String controllerName, RLTreeNode parentNode, RLTree tree, RunLogic runLogic) {
    // Used for every sequence-like controller, not only loops. It walks the controller's children
    // through checkForHttpSamplerType, then closes whatever flow is still open.
    logger.trace(">> Method Start");
    try {
      // threadGroupTree is the tree one level up, where the controller is a key. Its subtree
      // becomes the parent tree for the children.
      HashTree controllerHashTree = (ListedHashTree) threadGroupTree.get(controller);

      LinkedList<Object> testPlanEntryList = new LinkedList<Object>(controllerHashTree.list());
      for (int x = 0; x < testPlanEntryList.size(); x++) {
        TestElement item = (TestElement) testPlanEntryList.get(x);
        checkForHttpSamplerType(item, controllerHashTree, controllerName, parentNode, tree, runLogic);

      }

      // Must come before the close below, which clears currentRunningFlowName and removes the DTO
      // this step looks up.
      if (controller instanceof TransactionController) {
        addTransNameToFlow();
      }

      // Closing here keeps a flow from running past the end of its controller, so samplers that
      // follow the controller in its parent open a new flow.
      if (!currentRunningFlowName.equals("")) {
        flowDataList.add(flowNameDtoMap.get(currentRunningFlowName));
        flowNameDtoMap.remove(currentRunningFlowName);
        currentRunningFlowName = "";
      }

      logger.trace("<< Method Ends");
    } catch (Exception e) {
      logger.error("Exception in parsing loop controller={}", () -> e);
    }
  }

  /**
   * this method is used to parse the switch type block in runlogic tree.
   * 
   * @param threadGroupTree
   * @param switchController
   * @param controllerName
   * @param parentNode
   * @param tree
   * @param runLogic
   */
  private void parseForSwitchBlock(HashTree threadGroupTree, TestElement switchController, String controllerName, RLTreeNode parentNode, RLTree tree, RunLogic runLogic) {
    // Closes the open flow after every child, so each direct child of the switch lands in its own
    // flow and therefore its own case. For a switch "Pick" with [s1, s2], s1 gets flow Pick as the
    // Default case and s2 gets Pick_1 as case 1.
    logger.trace(">> Method Start");
    try {
      HashTree switchControllerHashTree = (ListedHashTree) threadGroupTree.get(switchController);

      LinkedList<Object> testPlanEntryList = new LinkedList<Object>(switchControllerHashTree.list());

      for (int x = 0; x < testPlanEntryList.size(); x++) {
        TestElement item = (TestElement) testPlanEntryList.get(x);
        checkForHttpSamplerType(item, switchControllerHashTree, controllerName, parentNode, tree, runLogic);
        if (!currentRunningFlowName.equals("")) {
          flowDataList.add(flowNameDtoMap.get(currentRunningFlowName));
          flowNameDtoMap.remove(currentRunningFlowName);
          currentRunningFlowName = "";
        }
      }
      logger.trace("<< Method Ends");
    } catch (Exception e) {
      logger.error("Exception in parsing switch type controller={}", () -> e);
    }
  }

  /**
   * this method is used to parse the include controller in runlogic tree.
   * 
   * @param threadGroupTree
   * @param testElement
   * @param parentNode
   * @param tree
   * @param runLogic
   */
  private void parseForIncludeController(HashTree threadGroupTree, TestElement testElement, RLTreeNode parentNode, RLTree tree, RunLogic runLogic) {
    // Loads another JMX file and converts its test-plan elements as if they were children of the
    // current block.
    logger.trace(">> Method Start");
    try {
      IncludeController includeController = (IncludeController) testElement;
      String includePath = includeController.getIncludePath();
      // The path is tried as given first, then relative to the main JMX file's directory. If
      // neither exists, the controller is skipped without a log entry.
      File f = new File(includePath);
      if (!f.exists()) {
        includePath = baseDirectory + "/" + includePath;
        f = new File(includePath);
        if (!f.exists()) {
          return;
        }
      }
      HashTree testPlanTree = SaveService.loadTree(f);
      LinkedList<Object> threadGroupEntryList = new LinkedList<Object>(testPlanTree.list());
      for (int x = 0; x < threadGroupEntryList.size(); x++) {
        // Only elements under the TestPlan of the included file are converted. They are added to
        // the current parent block, and the Include Controller's name is the controller name for
        // any flow they open.
        if (threadGroupEntryList.get(x) instanceof TestPlan) {
          // A Test Fragment under the included plan is a TestFragmentController and becomes a
          // sequence block. A thread group there matches no branch of checkForHttpSamplerType and
          // is skipped together with its children.
          HashTree testplanVal = testPlanTree.get(threadGroupEntryList.get(x));
          LinkedList<Object> entryList = new LinkedList<Object>(testplanVal.list());
          for (int y = 0; y < entryList.size(); y++) {
            TestElement element = (TestElement) entryList.get(y);
            checkForHttpSamplerType(element, testplanVal, JmeterToNsUtils.getUniqueNameFromStr(includeController.getName(), 25), parentNode, tree, runLogic);
          }
        }
      }
      // Closes the last open flow so elements after the Include Controller start a fresh one.
      if (!currentRunningFlowName.equals("")) {
        flowDataList.add(flowNameDtoMap.get(currentRunningFlowName));
        flowNameDtoMap.remove(currentRunningFlowName);
        currentRunningFlowName = "";
      }
      logger.trace("<< Method Ends");
    } catch (Exception e) {
      logger.error("Exception in parsing include controller={}", () -> e);
    }

  }

  /**
   * this method is used to create Ns script from Jmeter.
   * 
   * @param errorMessage
   * @return
   */
  @SuppressWarnings({"deprecation", "unused"})
  public boolean createNsScriptFromJmeter(StringBuffer errorMessage) {
    // Converts every thread group under the test plan into its own script. It returns false only
    // when the JMeter home or the JMX file is missing or an exception escapes; only the first two
    // cases add a message to errorMessage.
    logger.trace(">> Method Start");
    try {
      logger.debug("-- creating Script from Jmeter");
      String jmeterHomePath = Config.getJmeterWorkPath();
      if (jmeterHomePath == null) {
        logger.error("unable to find Jmeter Home Path={}", () -> jmeterHomePath);
        errorMessage.append("Unable to find Jmeter Home path...");
        return false;
      }
      File jmeterHomePathFile = new File(jmeterHomePath);
      if (!jmeterHomePathFile.exists()) {
        logger.error("unable to find path jmeterHomePathFile={}", () -> jmeterHomePathFile);
        errorMessage.append("Unable to find path " + jmeterHomePath);
        return false;
      }
      // The JMeter runtime is set up from the JMeter home before SaveService.loadTree is called,
      // both here and for each Include Controller.
      String jmeterPropFilePath = jmeterHomePath + "/bin/jmeter.properties";
      JMeterUtils.loadJMeterProperties(jmeterPropFilePath);
      JMeterUtils.setJMeterHome(jmeterHomePath);
      JMeterUtils.initLogging();
      JMeterUtils.initLocale();
      SaveService.loadProperties();

      logger.trace("-- jmeterPropFilePath={}", () -> jmeterPropFilePath);

      // check for the JMX file path
      File f = new File(jmeterFilePath);
      if (!f.exists()) {
        logger.error("Unable to find JMX file path={}", () -> jmeterFilePath);
        errorMessage.append("Unable to find JMX file path " + jmeterFilePath);
        return false;
      }

      // A bare file name such as plan.jmx has no parent part, which leaves this null.
      baseDirectory = f.getParent();

      // take the Jmeter data in Hashtree
      HashTree testPlanTree = SaveService.loadTree(f);
      // Replaced on each call; createSceario reads it afterwards to schedule the created scripts.
      threadGroupList = new ArrayList<ThreadGroupDataDto>();
      LinkedList<Object> list = new LinkedList<Object>(testPlanTree.list());
      // iterate the test plan list to find the test plan data, this is used to search for different entry
      for (int x = 0; x < list.size(); x++) {
        // checking for the testplan data entry
        if (list.get(x) instanceof TestPlan) {
          // Only TestPlan entries at the top of the tree are searched, and their children are
          // walked in plan order. That order matters because Arguments and HeaderManager entries
          // affect only the thread groups that come after them.
          HashTree testplanVal = testPlanTree.get(list.get(x));
          LinkedList<Object> testPlanEntryList = new LinkedList<Object>(testplanVal.list());

          // iterate the test plan entry list to find the thread group data
          for (int y = 0; y < testPlanEntryList.size(); y++) {
            logger.debug("-- Creating ThreadGroup");
            if (testPlanEntryList.get(y) instanceof org.apache.jmeter.threads.ThreadGroup) { // checking for the
            // threadgroup instance
            // get the thread group entry
            org.apache.jmeter.threads.ThreadGroup threadGroup = (org.apache.jmeter.threads.ThreadGroup) testPlanEntryList.get(y);
            HashTree threadGroupVal = testplanVal.get(testPlanEntryList.get(y));

            // create the ns script path
            String scriptName = JmeterToNsUtils.getUniqueNameFromStr(threadGroup.getName(), 27);

            String workspaceProf = aclUser + "/" + workProfile;

            String scriptPath = workPath + "scripts/" + scriptName;

            logger.info("-- scriptName={}, scriptPath={}", scriptName, scriptPath);

            File scriptFile = new File(scriptPath);
            // If scripts/<name> exists, the first free suffix is taken: with Shop and Shop_1
            // present, the new script is Shop_2.
            if (scriptFile.exists()) {
              int counter = 1;
              while (true) {
                File renamedScriptFile = new File(workPath + "scripts/" + scriptName + "_" + counter);
                if (!renamedScriptFile.exists()) {
                  break;
                }
                counter++;
              }
              scriptName = scriptName + "_" + counter;
              scriptPath = workPath + "scripts/" + scriptName;
            }

            ScriptFlowUtils scriptFlowUtils = new ScriptFlowUtils(workspaceProf, projectName, subProjectName, scriptName, null);
            logger.trace("workspaceProf = {} projectName={} subProjectName={} scriptName={} " + workspaceProf, projectName, subProjectName, scriptName);

            // set the user name in script flow utils to user for creating the script
            scriptFlowUtils.setUserName(userName);
            scriptFile = new File(scriptPath);
            // check if script name does not exist then create the script
            if (!scriptFile.exists() && scriptFlowUtils.createScript(projectName, subProjectName, scriptName, "flow", scriptType)) {

              ThreadGroupDataDto detailsDto = new ThreadGroupDataDto();
              detailsDto.setProjectName(projectName);
              detailsDto.setSubProjectName(subProjectName);
              detailsDto.setScriptName(scriptName);
              detailsDto.setNumOfThreads(threadGroup.getNumThreads());
              detailsDto.setRampUpTime(threadGroup.getRampUp());
              detailsDto.setDelay(threadGroup.getDelay());
              detailsDto.setDuration(threadGroup.getDuration());
              detailsDto.setSchedule(threadGroup.getScheduler());
              // The loop count is the LoopController.loops property of the group's sampler
              // controller. A value of -1 there later makes the scenario fall back to a time-based
              // or indefinite duration.
              detailsDto.setLoopCount(threadGroup.getSamplerController().getPropertyAsInt("LoopController.loops"));

              threadGroupList.add(detailsDto);

              logger.trace("-- ThreadGroupDataDto values={}", detailsDto.toPrint());

              // Adds one "threadGroupName|project/subproject/script" line per created script,
              // printed by main at the end.
              arrScriptList.add(threadGroup.getName() + "|" + projectName + "/" + subProjectName + "/" + scriptName);

              RunLogic runlogic = new RunLogic(null, "runlogic");
              ScriptFlowData scriptFlowData = new ScriptFlowData();
              scriptFlowData.setScriptType(scriptType.toUpperCase());
              scriptFlowData.setProjName(projectName);
              scriptFlowData.setSubProjName(subProjectName);
              scriptFlowData.setScriptName(scriptName);
              scriptFlowData.setScriptAbsolPath(scriptPath);
              // Both flow-name vectors start empty; addFlowNodeToParentBlock fills the used list
              // as flows are created.
              Vector<String> allFlowNameList = new Vector<String>();
              scriptFlowData.setAllFlowNames(allFlowNameList);

              Vector<String> usedFlowList = new Vector<String>();
              scriptFlowData.setUsedFlowNames(usedFlowList);
              runlogic.createDefaultRunlogicFileForJmeter(scriptFlowData);

              RLTreeNode childNode = null;
              // create start node structure
              childNode = new RLTreeNode(runlogic, 1, "Start", "NS_CTRLBLOCK_SEQUENCE", 0, "");
              RLTreeNode rootNode = runlogic.getRLTree().rootNode;
              runlogic.getRLTree().treeModel.insertNodeInto(childNode, rootNode, rootNode.getChildCount());

              // Order matters. The walk fills flowDataList and csvDataSetElementList; flow files
              // are written from the first, and registrations.spec and the init script from the
              // second plus the global maps. The run logic is then saved, and only after that is
              // the per-script state reset.
              parseForController(threadGroupVal, childNode, runlogic.getRLTree(), runlogic);

              createFlowsForScripts(projectName, subProjectName, scriptName);

              writeRegistrationSpecData(projectName, subProjectName, scriptName);

              RLSave rlSave = new RLSave(runlogic, runlogic.getRLTree().tree);
              StringBuffer errMsg = new StringBuffer();
              rlSave.writeControlFlowFile((RLTreeNode) runlogic.getRLTree().tree.getModel().getRoot(), "runlogic", errMsg, "/runlogic/", false);
              resetAllForNewScript();
            }
            } else if (testPlanEntryList.get(y) instanceof CookieManager) {
              CookieManager cookieManager = (CookieManager) testPlanEntryList.get(y);
              logger.trace("-- cookieManager Name={}", () -> cookieManager.getName());
            } else if (testPlanEntryList.get(y) instanceof CacheManager) {
              CacheManager cacheManager = (CacheManager) testPlanEntryList.get(y);
              logger.trace("-- cacheManager Name={}", () -> cacheManager.getName());
            } else if (testPlanEntryList.get(y) instanceof ResultCollector) {
              ResultCollector resultManager = (ResultCollector) testPlanEntryList.get(y);
              logger.trace("-- resultManager Name={}", () -> resultManager.getName());
            } else if (testPlanEntryList.get(y) instanceof Arguments) {
              addArgumentToMap(testPlanEntryList.get(y));
            } else if(testPlanEntryList.get(y) instanceof HeaderManager) {
              addGlobalHeaderManager(testPlanEntryList.get(y));
            }
          }
        }
      }
    } catch (Exception e) {
      logger.fatal("Exception in creating Ns Script from Jmeter={}", () -> e);
      return false;
    }
    logger.trace("<< Method Ends");

    return true;
  }

  /**
   * Copies each header of a test-plan HeaderManager into globalHeaderMap, where a later header
   * with the same name overwrites an earlier one. Names and values have double quotes escaped as
   * \" because they are placed inside quoted string literals in the generated init script. Values
   * first go through replaceParameterInLine, as page headers do.
   */
  private void addGlobalHeaderManager(Object object) {
    logger.trace(">> Method Start");
    try {
      HeaderManager headerManager = (HeaderManager) object;
      logger.trace("-- headerManager={}", () -> headerManager);
      if(globalHeaderMap == null) {
        globalHeaderMap = new HashMap<String, String>();
      }
      for(int i = 0; i < headerManager.size(); i++) {
        Header header = headerManager.get(i);
        String headerKey = header.getName();
        String headerValue = JmeterToNsUtils.replaceParameterInLine(header.getValue());
        headerKey = headerKey.replace("\"", "\\\"");
        headerValue = headerValue.replace("\"", "\\\"");
        globalHeaderMap.put(headerKey, headerValue);
      }

      logger.trace("<< Method Ends");
    } catch(Exception e ) {
      logger.error("Exception in parsing global headers to init_script={}", ()->e);
    }


  }

  /**
   * Merges a test-plan Arguments element into globalArgumentsMap. A name defined again replaces
   * the earlier value, and values are stored as given.
   */
  @SuppressWarnings("unused")
  private void addArgumentToMap(Object object) {
    logger.trace(">> Method Start");
    try {
      Arguments arguments = (Arguments) object;
      logger.trace("--Arguments={}", () -> arguments);

      // The map starts non-null, so this branch runs only if it was set to null; the element's own
      // map object then becomes the global map.
      if (globalArgumentsMap == null) {
        globalArgumentsMap = (HashMap<String, String>) arguments.getArgumentsAsMap();
      } else {
        HashMap<String, String> argMap = (HashMap<String, String>) arguments.getArgumentsAsMap();
        Set<String> keySet = argMap.keySet();
        Iterator<String> itr = keySet.iterator();
        while (itr.hasNext()) {
          String key = itr.next();
          String value = argMap.get(key);
          globalArgumentsMap.put(key, value);
        }
      }

      logger.trace("<< Method Ends");
    } catch (Exception e) {
      logger.error("Exception in adding argument into map={}", e);
    }

  }

  /**
   * this method is used to write the tag file data.
   * 
   * @param projectName
   * @param subProjectName
   * @param scriptName
   */
  @SuppressWarnings("unused")
  private void writeTagFile(String projectName, String subProjectName, String scriptName) {
    // Keeps a JSON registry of {jmxFile, nsScript} pairs under "migratedNsScripts" in
    // scripts/.jmxNsScripts. It adds an entry unless one with the same project|subproject|script
    // already exists, then rewrites the file.
    logger.trace(">> Method Start");
    try {
      logger.trace("-- projectName={}, subProjectName={}, scriptName={}", () -> projectName, () -> subProjectName, () -> scriptName);
      String fileName = workPath + "scripts/.jmxNsScripts";
      // Keeps only the text after the last '/'. A path without '/' is kept whole, since
      // lastIndexOf gives -1 and the substring starts at 0.
      String jmxFileName = jmeterFilePath.substring(jmeterFilePath.lastIndexOf("/") + 1);
      String migratedNsScriptName = projectName + "|" + subProjectName + "|" + scriptName;

      logger.trace("-- jmxFileName={}", () -> jmxFileName);

      JSONObject jsonData = readTagFileAndCreateJsonObject(fileName);

      // readTagFileAndCreateJsonObject gives an empty object for a missing file, so the array is
      // created below. A parse failure gives null and this line throws, which is logged and leaves
      // the file as it was.
      JSONArray migratedNsScriptsList = (JSONArray) jsonData.get("migratedNsScripts");

      JSONObject jmxNSObj = new JSONObject();
      jmxNSObj.put("jmxFile", jmxFileName);
      jmxNSObj.put("nsScript", migratedNsScriptName);

      if (migratedNsScriptsList != null) {
        boolean found = false;
        for (int index = 0; index < migratedNsScriptsList.size(); index++) {

          JSONObject obj = (JSONObject) migratedNsScriptsList.get(index);
          String nsSript = obj.get("nsScript").toString();
          if (nsSript.equals(migratedNsScriptName)) {
            found = true;
            break;
          }
        }

        if (!found) {
          migratedNsScriptsList.add(jmxNSObj);
        }

      } else {
        migratedNsScriptsList = new JSONArray();
        migratedNsScriptsList.add(jmxNSObj);
      }

      jsonData.put("migratedNsScripts", migratedNsScriptsList);
      String finalData = jsonData.toJSONString();

      JmeterToNsUtils.writeDataToFile(fileName, finalData, false);
      logger.trace("<< Method Ends");
    } catch (Exception e) {
      logger.error("Exception in writing TagFile={}", () -> e);
    }

  }

  /**
   * this method is used to read the tag file and create json object from it.
   * 
   * @param fileName
   * @return
   */
  public JSONObject readTagFileAndCreateJsonObject(String fileName) {
    // Returns a new empty object when the file does not exist and null when reading or parsing
    // fails, so callers must handle both.
    logger.trace(">> Method Start");
    JSONObject dataObj = null;
    try {
      logger.debug("-- reading tag file and creating JsonObject");

      if (!new File(fileName).exists()) {
        return new JSONObject();
      }
      JSONParser parser = new JSONParser();
      dataObj = (JSONObject) parser.parse(new FileReader(new File(fileName)));
    } catch (Exception e) {
      logger.error("Exception in creating JsonObject={}", () -> e);
    }
    logger.trace("<< Method Ends");
    return dataObj;
  }

  /**
   * this method is used to write the registration spec data in registrations.spec file and script data are copied to there scripts folder.
   * 
   * @param projectName
   * @param subProjectName
   * @param scriptName
   */
  @SuppressWarnings("unused")
  private void writeRegistrationSpecData(String projectName, String subProjectName, String scriptName) {
    // Writes three things for one script. It adds an nsl_static_var line per CSV data set whose
    // file exists, copying that file into the script folder, and an nsl_decl_var line per global
    // argument. It also puts the collected save-string and auto-header calls into the init script.
    logger.trace(">> Method Start");
    try {
      logger.debug("-- writing registration.spec Data");
      String scriptPath = workPath + "scripts/" + scriptName + "/";
      logger.trace("-- scriptPath={}", () -> scriptPath);

      if (csvDataSetElementList != null) {
        String paramStr = "";
        for (int i = 0; i < csvDataSetElementList.size(); i++) {
          CSVDataSet dataSet = csvDataSetElementList.get(i);

          String variableNames = dataSet.getPropertyAsString("variableNames");
          boolean modeValue = dataSet.getPropertyAsBoolean("recycle");
          boolean stopThreadOnError = dataSet.getPropertyAsBoolean("stopThread");
          // A relative CSV filename is resolved against the JMX directory, an absolute one is used as
          // it is; backslashes are turned into slashes. A data set whose file is missing is left out
          // of registrations.spec.
          String fileName = dataSet.getPropertyAsString("filename").replace("\\", "/");
          if (!new File(fileName).isAbsolute()) {
            fileName = baseDirectory + "/" + fileName;
          }
          String delimiter = dataSet.getPropertyAsString("delimiter");

          File f = new File(fileName);
          if (f.exists()) {
            String name = f.getName();
            String fileInScriptPath = scriptPath + name;

            File csvPathInScript = new File(fileInScriptPath);
            // The file is copied under its base name into the script folder, and the line points
            // at that copy rather than at the original.
            FileUtils.copyFile(f, csvPathInScript);

            // Names get 1-based column indexes and are not trimmed: "user,pass" becomes
            // "user:1,pass:2", while "user, pass" keeps the space as "user:1, pass:2".
            String[] varNameArr = variableNames.split(",");

            String varNameWithIndex = "";
            for (int j = 0; j < varNameArr.length; j++) {
              if (j == 0) {
                varNameWithIndex = varNameArr[j] + ":" + (j + 1);
              } else {
                varNameWithIndex = varNameWithIndex + "," + varNameArr[j] + ":" + (j + 1);
              }
            }

            String mode = "";
            String stopThread = "";

            // recycle on gives Mode=SEQUENTIAL and off gives Mode=USEONCE; stop-thread adds
            // OnUseOnceError=ABORTTEST.
            if (modeValue) {
              mode = "Mode=SEQUENTIAL";
            } else {
              mode = "Mode=USEONCE";
            }

            if (stopThreadOnError) {
              stopThread = ", OnUseOnceError=ABORTTEST";
            }

            // For users.csv with user,pass, recycle on and stop-thread off, the line is
            // nsl_static_var(user:1,pass:2, File=<scriptPath>users.csv, Refresh=SESSION,
            // Mode=SEQUENTIAL, FirstDataLine=1, EncodeMode=All);
            paramStr += "nsl_static_var(" + varNameWithIndex + ", File=" + fileInScriptPath + ", Refresh=SESSION, " + mode + stopThread + ", FirstDataLine=1, EncodeMode=All);\n";
          }
        }

        // Trimming and adding one newline leaves the block ending in a single line break, or empty
        // when no data set had a file.
        paramStr = paramStr.trim();
        if (!paramStr.equals("")) {
          paramStr += "\n";
        }
        JmeterToNsUtils.writeDataToFile(scriptPath + "/registrations.spec", paramStr, true);
      }

      String init_script_str = "";
      if (globalArgumentsMap != null) {
        // Keys come out in HashMap order, not plan order, for both the declarations and the save
        // calls. Each global argument, anonymous switch variables included, is declared in
        // registrations.spec and given its value in the init script.
        Set<String> keySet = globalArgumentsMap.keySet();
        Iterator<String> itr = keySet.iterator();

        String saveString = "";
        String declareStr = "";
        while (itr.hasNext()) {
          String key = itr.next();
          String value = globalArgumentsMap.get(key);
          declareStr += "nsl_decl_var(" + key + ");\n";
          
          // Script type "c" (any case) selects the C API forms; "java" uses the nsApi calls.
          if (isTypeC()) {
            // C lines are indented four spaces; Java lines get eight and an nsApi. prefix,
            // matching the body that addSaveStringApiToInitScript writes.
            saveString += "    ns_save_string(\"" + value + "\", \"" + key + "\");\n";
          } else {
            saveString += "        nsApi.ns_save_string(\"" + value + "\", \"" + key + "\");\n";
          }
        }

        init_script_str += saveString;
        JmeterToNsUtils.writeDataToFile(scriptPath + "/registrations.spec", declareStr, true);

      }
      
      if(globalHeaderMap != null) {
        
        Set<String> keySet = globalHeaderMap.keySet();
        Iterator<String> itr = keySet.iterator();

        String saveString = "";
        while (itr.hasNext()) {
          String key = itr.next();
          String value = globalHeaderMap.get(key);
          if (isTypeC()) {
            // Each global header becomes an auto header added in the init script with 0 as the
            // third argument, after the save-string calls.
            saveString += "    ns_web_add_auto_header(\"" + key + "\", \"" + value + "\", 0);\n" ;
          } else {
            saveString += "        nsApi.ns_web_add_auto_header(\"" + key + "\", \"" + value + "\", 0);\n" ;
          }
          
        }
        init_script_str += saveString;
      } 
      // Runs even when both maps are empty, so the init script body is always rebuilt.
      addSaveStringApiToInitScript(scriptPath, init_script_str);
      logger.trace("<< Method Ends");
    } catch (Exception e) {
      logger.error("Exception in writing data in registration.spec={}", () -> e);
    }
  }

  /**
   * this method is used to add the save string api to init script.
   * 
   * @param scriptPath
   * @param saveStr
   */
  @SuppressWarnings({"resource"})
  private void addSaveStringApiToInitScript(String scriptPath, String saveStr) {
    // Rewrites init_script.c or init_script.java in the script folder. The file must already
    // exist, as created with the script, or the read fails and nothing is written.
    logger.trace(">> Method Start");
    try {
      logger.debug("-- scriptPath={}", () -> scriptPath);

      String initScriptFilePath = "";
      if (isTypeC()) {
        initScriptFilePath = scriptPath + "/init_script.c";
      } else {
        initScriptFilePath = scriptPath + "/init_script.java";
      }

      BufferedReader br = new BufferedReader(new FileReader(new File(initScriptFilePath)));
      String readLine = "";

      StringBuffer initScriptBuffer = new StringBuffer();

      while ((readLine = br.readLine()) != null) {
        initScriptBuffer.append(readLine + "\n");

        // The init script is rebuilt only up to the init_script() signature (C) or the execute
        // signature (Java). A new body holding the collected calls and "return 0" is written there,
        // and every line after the signature is dropped; for Java the class is closed as well.
        // If the signature line is not found, the file is rewritten unchanged.
        if (readLine.startsWith("int init_script()")) {
          initScriptBuffer.append("{\n");
          initScriptBuffer.append(saveStr);
          initScriptBuffer.append("    return 0;\n");
          initScriptBuffer.append("}\n");
          break;
        } else if (readLine.trim().equals("public static int execute(NSApi nsApi)")) {
          initScriptBuffer.append("    {\n");
          initScriptBuffer.append(saveStr);
          initScriptBuffer.append("        return 0;\n");
          initScriptBuffer.append("    }\n}\n");
          break;
        }
      }

      JmeterToNsUtils.writeDataToFile(initScriptFilePath, initScriptBuffer.toString(), false);

    } catch (Exception e) {
      logger.error("Exception in adding save string Api to init script={}", () -> e);
    }
  }

  /**
   * this method is used to create flows for script.
   * 
   * @param projectName
   * @param subProjectname
   * @param scriptName
   */
  private void createFlowsForScripts(String projectName, String subProjectname, String scriptName) {
    // Writes one file per flow, named <flowName>.c or <flowName>.java, holding one page per
    // sampler in flow order.
    logger.trace(">> Method Start");
    String scriptPath = workPath + "scripts/" + scriptName;
    try {

      logger.trace("isTypeC--{}",isTypeC());
      logger.trace("-- scriptPath={}, size of flowDataList={}", () -> scriptPath, () -> flowDataList.size());

      for (int i = 0; i < flowDataList.size(); i++) {
        ControllerDataDTO dto = flowDataList.get(i);

        // The Java flow is a class implementing NsFlow whose execute method keeps a status
        // variable that each API call assigns. endScriptTemplate returns it and closes execute,
        // and the final "}" below closes the class.
        String initScriptTemplate = "public class " + dto.getFlowName() + " implements NsFlow\n{\n" + ScriptFlowUtils.appendIndent() + "public int execute(NSApi nsApi) throws Exception\n"
            + ScriptFlowUtils.appendIndent() + "{\n" + ScriptFlowUtils.appendIndent(2) + "int status = 0;\n\n";
        String endScriptTemplate = ScriptFlowUtils.appendIndent(2) + "return status;\n" + ScriptFlowUtils.appendIndent() + "}\n";

        String upperPartData = "";
        if (isTypeC()) {
          // C flow headers are read from the script's default flow.c, which must still exist here;
          // it is deleted only after every flow has been written.
          upperPartData = Utility.getFlowHeaderDetails(scriptPath + "/flow.c", dto.getFlowName());
        } else {

          upperPartData = Utility.getHeadersForJavaType(dto.getFlowName(), scriptName, userName);
        }
        ArrayList<HttpSamplerManagerDTO> arrHttpData = dto.getArrManagerData();

        StringBuilder webUrlData = new StringBuilder();

        // A C flow is a plain void function named after the flow; its closing brace comes from the
        // shared "\n}\n" below.
        if (isTypeC()) {
          webUrlData.append("void " + dto.getFlowName() + "()\n{\n");
        } else {
          webUrlData.append(initScriptTemplate);
        }
        for (int x = 0; x < arrHttpData.size(); x++) {
          createFlowStructure(arrHttpData.get(x), x, webUrlData);
        }

        if (!isTypeC()) {
          webUrlData.append(endScriptTemplate);
        }

        // Closes the C function or the Java class.
        webUrlData.append("\n}\n");
        String finalData = upperPartData + webUrlData.toString();
        JmeterToNsUtils.writeDataToFile(scriptPath + "/" + dto.getFlowName() + "." + scriptType.toLowerCase(), finalData, false);
      }
      // delete the default flow file of the script
      File f = new File(scriptPath + "/flow." + scriptType.toLowerCase());
      if (f.exists()) {
        f.delete();
      }
      logger.trace("<< Method Ends");
    } catch (Exception e) {
      logger.error("Exception in creating flows for script={}", () -> e);
    }

  }

  /**
   * this method is used to create the flow structure.
   * 
   * @param managerDto
   * @param count
   * @param webUrlData
   */
  @SuppressWarnings("unchecked")
  private void createFlowStructure(HttpSamplerManagerDTO managerDto, int count, StringBuilder webUrlData) {
    // Builds one ns_web_url call for a sampler: an optional transaction start, the URL, method,
    // headers, redirect flag and POST body, then an optional transaction end and a think time.
    logger.trace(">> Method Start");
    try {
      logger.debug("-- Creating Flow Structure");
      HTTPSamplerProxy samplerProxy = managerDto.getHttpData();
      HeaderManager headerManager = managerDto.getHeaderManager();

      // If getUrl throws, the exception is logged and nothing is written for this sampler.
      URL url = samplerProxy.getUrl();
      String pageName;
      // A null name also falls back to the URL. scriptHash is never replaced, so page names are
      // tracked across every flow and script of the run.
      if (samplerProxy.getName() != null) {
        pageName = samplerProxy.getName().trim();
        logger.debug("-- pageName={}", pageName);
        // Sampler names that pass the page-name check are made unique through scriptHash. Other
        // names fall back to a page name derived from the URL.
        if (JmeterToNsUtils.isValidPageName(pageName)) {
          pageName = scriptHash.getUniqPageName(pageName);
        } else {
          pageName = scriptHash.getPageFromURL(url.toString());
        }
      } else {
        pageName = scriptHash.getPageFromURL(url.toString());
      }

      if (isTypeC()) {
        if (!managerDto.getStartTransName().equals("")) {
          webUrlData.append(ScriptFlowUtils.appendIndent() + "ns_start_transaction (\"" + managerDto.getStartTransName() + "\");\n");
        }
        webUrlData.append(ScriptFlowUtils.appendIndent() + "ns_web_url (\"" + pageName + "\",\n");
      } else {
        if (!managerDto.getStartTransName().equals("")) {
          webUrlData.append(ScriptFlowUtils.appendIndent() + "status = nsApi.ns_start_transaction(\"" + managerDto.getStartTransName() + "\");\n");
        }
        webUrlData.append(ScriptFlowUtils.appendIndent() + "status = nsApi.ns_web_url (\"" + pageName + "\",\n");
      }

      // Generate ns_web_url handling
      String httpMethod = samplerProxy.getMethod();
      String urlStr = url.toString();

      String parametrName = JmeterToNsUtils.getParamaterNameFromStr(urlStr);

      logger.trace("parameterName={}", () -> parametrName);

      if (!parametrName.equals("")) {
        if(globalArgumentsMap.get(parametrName) != null) {
          urlStr = urlStr.replace("${"+parametrName+"}", globalArgumentsMap.get(parametrName));
        }
      } 

      urlStr = JmeterToNsUtils.replaceParameterInLine(urlStr);

      // Each attribute goes on its own line as a quoted "KEY=value" string, indented by four
      // units; the call is closed after the optional body.
      webUrlData.append(ScriptFlowUtils.appendIndent(4) + "\"URL=" + urlStr + "\"");
      webUrlData.append(",\n" + ScriptFlowUtils.appendIndent(4) + "\"METHOD=" + httpMethod + "\"");
      if (headerManager != null) {
        for (int i = 0; i < headerManager.size(); i++) {
          Header header = headerManager.get(i);

          String headerKey = header.getName();
          String headerValue = JmeterToNsUtils.replaceParameterInLine(header.getValue());
          // Quotes are escaped because the header is written inside a string literal.
          headerKey = headerKey.replace("\"", "\\\"");
          headerValue = headerValue.replace("\"", "\\\"");

          webUrlData.append(",\n" + ScriptFlowUtils.appendIndent(4) + "\"HEADER=" + headerKey + ":" + headerValue + "\"");
        }
      }

      boolean isRedirect = samplerProxy.getAutoRedirects();

      if (isRedirect) {
        webUrlData.append(",\n" + ScriptFlowUtils.appendIndent(4) + "\"REDIRECT=YES\"");
      }

      // Only POST, in any case, gets a body; other methods send just the URL and headers.
      if (httpMethod.toLowerCase().equals("post")) {
        Arguments args = samplerProxy.getArguments();
        String postData = "";
        for (PropertyIterator iterator = args.iterator(); iterator.hasNext();) {
          JMeterProperty jmp = iterator.next();
          HTTPArgument argument = (HTTPArgument) jmp.getObjectValue();
          String name = argument.getName();
          String value = argument.getValue();

          // Unnamed arguments, such as a raw JSON body, are appended as they are, and named ones
          // are joined as name=value with '&'. Arguments (user,bob) and (pw,x) give user=bob&pw=x,
          // and an unnamed {"a":1} gives {\"a\":1} after quote escaping. An unnamed value after
          // named ones is appended with no '&'.
          if (name == null || name.trim().equals("")) {
            postData = postData + value;
          } else {
            if (postData.equals("")) {
              postData = name + "=" + value;
            } else {
              postData += "&" + name + "=" + value;
            }
          }
        }
        postData = postData.replace("\"", "\\\"");
        postData = JmeterToNsUtils.replaceParameterInLine(postData);

        // The body is one quoted string between BODY_BEGIN and BODY_END, indented eight units.
        webUrlData.append(",\n" + ScriptFlowUtils.appendIndent(4) + "BODY_BEGIN");
        webUrlData.append(",\n" + ScriptFlowUtils.appendIndent(8) + "\"" + postData + "\"");
        webUrlData.append(",\n" + ScriptFlowUtils.appendIndent(4) + "BODY_END");

      }

      webUrlData.append("\n" + ScriptFlowUtils.appendIndent() + ");");

      // The end call follows the closing ");" of the page, so the transaction started on the
      // flow's first page is closed after its last page.
      if (isTypeC()) {
        if (!managerDto.getEndTransName().equals("")) {
          webUrlData.append("\n" + ScriptFlowUtils.appendIndent() + "ns_end_transaction (\"" + managerDto.getEndTransName() + "\", NS_AUTO_STATUS);");
        }
      } else {
        if (!managerDto.getEndTransName().equals("")) {
          webUrlData.append("\n" + ScriptFlowUtils.appendIndent() + "status = nsApi.ns_end_transaction (\"" + managerDto.getEndTransName() + "\", NS_AUTO_STATUS);");
        }
      }

      // Every page ends with a think-time call, 0.0 when there is no usable timer.
      addPageThinkApiToPage(webUrlData, managerDto);

      logger.trace("flow file={}", () -> webUrlData);

      logger.trace("<< Method Ends");
    } catch (Exception e) {
      logger.error("Exception in creating flow structure={}", () -> e);
    }
  }

  /**
   * this method is used to add the page think api to page.
   * 
   * @param webUrlData
   * @param managerDto
   */
  private void addPageThinkApiToPage(StringBuilder webUrlData, HttpSamplerManagerDTO managerDto) {
    // A constant timer's delay is in milliseconds and the API call takes seconds: "1500" gives 1.5
    // and "1000" gives 1.0. A missing timer, a blank delay, or one that is not a number such as
    // "${delay}" gives 0.0.
    logger.trace(">> Method Start");
    try {
      String pageApi = "ns_page_think_time(";
      String pageJavApi = "status = nsApi.ns_page_think_time(";
      if (managerDto.getConstantTimer() != null && managerDto.getConstantTimer().getDelay() != null && !managerDto.getConstantTimer().getDelay().trim().equals("")) {
        try {
          String delay = managerDto.getConstantTimer().getDelay();
          double delayVal = Double.parseDouble(delay);
          double thinkTimeVal = delayVal / 1000;

          if (isTypeC()) {
            webUrlData.append("\n" + ScriptFlowUtils.appendIndent() + pageApi + thinkTimeVal + ");\n\n");
          } else {
            webUrlData.append("\n" + ScriptFlowUtils.appendIndent() + pageJavApi + thinkTimeVal + ");\n\n");
          }

        } catch (Exception e) {
          logger.error("Exception in getting Think Time value={}", () -> e);
          if (isTypeC()) {
            webUrlData.append("\n" + ScriptFlowUtils.appendIndent() + pageApi + "0.0" + ");\n\n");
          } else {
            webUrlData.append("\n" + ScriptFlowUtils.appendIndent() + pageJavApi + "0.0" + ");\n\n");
          }
        }
      } else {
        // in case of empty constant timer
        if (isTypeC()) {
          webUrlData.append("\n" + ScriptFlowUtils.appendIndent() + pageApi + "0.0" + ");\n\n");
        } else {
          webUrlData.append("\n" + ScriptFlowUtils.appendIndent() + pageJavApi + "0.0" + ");\n\n");
        }
      }
    } catch (Exception e) {
      logger.error("Exception in adding PageThink api to page={}", () -> e);
    }
    logger.trace("<< Method End");
  }

  /**
   * this method is used to create the scenario conf file format in Netstorm.
   */
  private void createSceario() {
    // Writes scenarios/<jmx base name>.conf for the thread groups converted in this run. Nothing
    // is written if createNsScriptFromJmeter failed before creating threadGroupList, and an empty
    // list still yields the SCHEDULE_BY and PROF_PCT_MODE lines.
    logger.trace(">> Method Start");
    try {
      logger.debug("-- Creating Scenario File");
      if (threadGroupList != null) {
        StringBuilder scheduleData = new StringBuilder();
        for (int index = 0; index < threadGroupList.size(); index++) {
          ThreadGroupDataDto thraedDto = threadGroupList.get(index);

          if (index == 0) {
            // Each group gets five phases, named <script>Start, RampUp, Stabilize, Duration and
            // RampDown. Only the first group's first line skips the leading newline.
            scheduleData.append("SCHEDULE " + thraedDto.getScriptName() + " " + thraedDto.getScriptName() + "Start START IMMEDIATELY");
          } else {
            scheduleData.append("\nSCHEDULE " + thraedDto.getScriptName() + " " + thraedDto.getScriptName() + "Start START IMMEDIATELY");
          }
          // A positive ramp-up becomes RAMP_UP ALL TIME in the form returned by getTimeInHMS; zero
          // or less uses a fixed RATE 120 M.
          if (thraedDto.getRampUpTime() > 0) {
            String rampUp = JmeterToNsUtils.getTimeInHMS(thraedDto.getRampUpTime());
            scheduleData.append("\nSCHEDULE " + thraedDto.getScriptName() + " " + thraedDto.getScriptName() + "RampUp RAMP_UP ALL TIME " + rampUp + " LINEARLY");
          } else {
            scheduleData.append("\nSCHEDULE " + thraedDto.getScriptName() + " " + thraedDto.getScriptName() + "RampUp RAMP_UP ALL RATE 120 M LINEARLY");
          }

          // The start delay counts only when the group's scheduler is on; otherwise stabilization
          // is 0.
          if (thraedDto.isSchedule() && thraedDto.getDelay() > 0) {
            String stableTime = JmeterToNsUtils.getTimeInHMS(thraedDto.getDelay());
            scheduleData.append("\nSCHEDULE " + thraedDto.getScriptName() + " " + thraedDto.getScriptName() + "Stabilize STABILIZATION TIME " + stableTime);
          } else {
            scheduleData.append("\nSCHEDULE " + thraedDto.getScriptName() + " " + thraedDto.getScriptName() + "Stabilize STABILIZATION TIME 0");
          }

          // A loop count other than -1 wins, so 10 loops give DURATION SESSIONS 10 0. With -1, a
          // scheduled positive duration gives DURATION TIME, and anything else runs indefinitely.
          if (thraedDto.getLoopCount() != -1) {
            scheduleData.append("\nSCHEDULE " + thraedDto.getScriptName() + " " + thraedDto.getScriptName() + "Duration DURATION SESSIONS " + thraedDto.getLoopCount() + " 0");
          } else if (thraedDto.isSchedule() && thraedDto.getDuration() > 0) {
            String duration = JmeterToNsUtils.getTimeInHMS(thraedDto.getDuration());
            scheduleData.append("\nSCHEDULE " + thraedDto.getScriptName() + " " + thraedDto.getScriptName() + "Duration DURATION TIME " + duration);
          } else {
            scheduleData.append("\nSCHEDULE " + thraedDto.getScriptName() + " " + thraedDto.getScriptName() + "Duration DURATION INDEFINITE");
          }
          scheduleData.append("\nSCHEDULE " + thraedDto.getScriptName() + " " + thraedDto.getScriptName() + "RampDown RAMP_DOWN ALL IMMEDIATELY");

        }

        scheduleData.append("\nSCHEDULE_BY GROUP");
        scheduleData.append("\nPROF_PCT_MODE NUM");

        // One SGRP line per group carries the project/subproject/script path and ends with the
        // group's thread count.
        for (int ii = 0; ii < threadGroupList.size(); ii++) {
          ThreadGroupDataDto thraedDto = threadGroupList.get(ii);
          String name = thraedDto.getProjectName() + "/" + thraedDto.getSubProjectName() + "/" + thraedDto.getScriptName();
          scheduleData.append("\nSGRP " + thraedDto.getScriptName() + " NA NA Internet 0 " + name + " " + thraedDto.getNumOfThreads());
        }

        String jmxFileName = jmeterFilePath.substring(jmeterFilePath.lastIndexOf("/") + 1);
        // The name is cut at the first dot, so plan.v2.jmx gives plan.
        jmxFileName = jmxFileName.split("\\.")[0];
        String scenarioPath = workPath + "scenarios/" + jmxFileName + ".conf";

        String scenarioDirPath = workPath + "scenarios/" + jmxFileName;

        logger.debug("-- jmxFileName={}, scenarioPath={}, jmxDirPath={}", jmxFileName, scenarioPath, scenarioDirPath);
        String finalData = scheduleData.toString();

        File scenFile = new File(scenarioPath);
        File scenDir = new File(scenarioDirPath);

        // An existing scenario file and the directory of the same name are removed before the new
        // file is written.
        if (scenFile.exists()) {
          logger.info("deleting existing scenario");
          scenFile.delete();
        }
        if (scenDir.exists() && scenDir.isDirectory()) {
          logger.info("deleting existing scenario Dir");
          FileUtils.deleteDirectory(scenDir);
        }
        JmeterToNsUtils.writeDataToFile(scenarioPath, finalData, false);
      }
    } catch (Exception e) {
      logger.error("Error in creating Scenario={}", e);
    }

    logger.trace("<< Method Ends");
  }

  /**
   * main method which used to initialize the objects and create the script in netstorm from jmeter.
   * 
   * @param args
   */
  @SuppressWarnings("deprecation")
  public static void main(String[] args) {
    // Parses the options, derives workPath, runs the conversion and writes the scenario, then
    // prints one line per created script to stdout.
    logger.trace(">> Method Start");
    try {
      logger.trace("-- Arguments={}", new ObjectArrayMessage((Object[]) args));
      logger.info("Controller Name={}", () -> Config.getControllerName());
      logger.info("Controller Path={}", () -> Config.getWorkPath());

      JmeterToNsScriptConverter jmeterToNsScriptConverter = new JmeterToNsScriptConverter();

      boolean isParsed = jmeterToNsScriptConverter.parseOption(args);
      logger.info("ProjectName={}", () -> jmeterToNsScriptConverter.projectName);
      logger.info("SubProjectName={}", () -> jmeterToNsScriptConverter.subProjectName);
      logger.info("ScriptType={}", () -> jmeterToNsScriptConverter.scriptType);
      logger.info("UserName={}", () -> jmeterToNsScriptConverter.userName);
      logger.info("Jmeter File Path={}", () -> jmeterToNsScriptConverter.jmeterFilePath);
      logger.info("Jmeter Work Path={}", () -> Config.getJmeterWorkPath());

      new TestAssetUtility();
      // workPath is looked up even when parsing failed, from whatever option values were set.
      jmeterToNsScriptConverter.workPath = TestAssetUtility.getTAPath(jmeterToNsScriptConverter.aclUser, jmeterToNsScriptConverter.workProfile, jmeterToNsScriptConverter.projectName,
          jmeterToNsScriptConverter.subProjectName);

      // Conversion and scenario run only after a successful parse. The scenario is written even
      // when conversion returns false, and errorMessage is not shown.
      if (isParsed) {
        StringBuffer strBuffer = new StringBuffer();
        jmeterToNsScriptConverter.createNsScriptFromJmeter(strBuffer);
        jmeterToNsScriptConverter.createSceario();
      }

      // arrScriptList is static and filled only after a successful createScript call, so this
      // prints one line per created script, or nothing.
      for (int index = 0; index < arrScriptList.size(); index++) {
        System.out.println(arrScriptList.get(index));
      }

    } catch (Exception e) {
      logger.fatal("Exception in Main method={}", e);
    }
    logger.trace("<< Method Ends");

  }


}
