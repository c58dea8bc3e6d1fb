/*
 * Makes a copy of a JMeter test plan, adds a Backend Listener running the listener class it is
 * given, and records the copy's file name for later use. `main` reads three system properties and
 * rejects input file names longer than 64 characters. `addListenerToJmx` then runs the steps in
 * order: JMeter initialisation, copy, load, insert, save, tag rewrite, and finally the `.Main`
 * write. The path of the edited copy is printed to standard output without a newline.
 */
package com.dorrerio.JmxExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;

import org.apache.jmeter.save.SaveService;
import org.apache.jmeter.testelement.TestPlan;
import org.apache.jmeter.util.JMeterUtils;
import org.apache.jmeter.visualizers.backend.BackendListener;
import org.apache.jorphan.collections.HashTree;

public class AttachListenerToJmx {
	
	private static String _CAV = "_cav";
	private static String JMX_EXT = ".jmx";

	/**
	 * JMeter home and `jmeter.properties` are set up before `SaveService.loadProperties` and
	 * `loadTree`, because `SaveService` reads its settings from the JMeter installation.
	 */
	private static void addListenerToJmx(String filePath, String listenerName, String jmeterHomePath) {
		try {
			String jmeterPropFilePath = jmeterHomePath + "/bin/jmeter.properties";
			JMeterUtils.loadJMeterProperties(jmeterPropFilePath);
			JMeterUtils.setJMeterHome(jmeterHomePath);
			JMeterUtils.initLogging();
			JMeterUtils.initLocale();

			SaveService.loadProperties();

			// Only the copy is edited; if the path does not end in `.jmx`, no copy is made and the
			// file at `filePath` itself is changed and saved.
			String jmeterFilePath = getJmeterBackupFile(filePath);
			File f = new File(jmeterFilePath);
			HashTree testPlanTree = SaveService.loadTree(f);
			// The top-level keys are copied into a list so the tree can be searched by index. The
			// listener is attached as a child of each `TestPlan` node, so it sits at plan level
			// rather than under a single thread group.
			LinkedList<Object> threadGroupEntryList = new LinkedList<Object>(testPlanTree.list());
			BackendListener listener = new BackendListener();
			listener.setEnabled(true);
			listener.setName("Backend Listener");
			listener.getArguments().setEnabled(true);
			listener.getArguments().setEnabled(true);
			listener.setClassname(listenerName);
			for (int x = 0; x < threadGroupEntryList.size(); x++) {
				if (threadGroupEntryList.get(x) instanceof TestPlan) {
					HashTree testplanVal = testPlanTree.get(threadGroupEntryList.get(x));
					testplanVal.add(listener);
				}
			}
			// Saving overwrites the copy with the tree that now contains the listener.
			SaveService.saveTree(testPlanTree, new FileOutputStream(jmeterFilePath));
			// This runs after the save because it reads the file back and replaces each line
			// starting with `<BackendListener` with a fixed start tag. Any other attributes on
			// that line are dropped, and a tag split over several lines is only partly replaced.
			addGuiClassToListener(jmeterFilePath);
			updateMainFile(new File(jmeterFilePath));
			System.out.print(jmeterFilePath);
		} catch (Exception e) {
			System.out.println("Error: Error in parsing jmx file \n");
			e.printStackTrace();
		}
	}

	private static void updateMainFile(File jmeterFilePath) {
		String main = ".Main";
		String mainContent = "JMX_FILE_NAME=" + jmeterFilePath.getName();
		// The `.Main` file is written next to the copy and overwritten each time. For example,
		// `/x/plan_cav.jmx` gives `/x/.Main` holding `JMX_FILE_NAME=plan_cav.jmx`. Write errors
		// are ignored.
		try (FileOutputStream fos = new FileOutputStream(new File(jmeterFilePath.getParent() + "/" + main), false);) {
			fos.write(mainContent.getBytes());
		} catch (Exception e) {

		}
	}

	private static void addGuiClassToListener(String jmeterFilePath) {
		try {
			File f = new File(jmeterFilePath);
			if (f.exists()) {
				StringBuilder jmxFileData = new StringBuilder();
				try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
					String line = "";
					while ((line = reader.readLine()) != null) {
						if (line.trim().startsWith("<BackendListener")) {
							jmxFileData.append(
									"<BackendListener guiclass=\"BackendListenerGui\" testname=\"Backend Listener\" enabled=\"true\">\n");
						} else {
							jmxFileData.append(line + "\n");
						}
					}
				}

				try (FileOutputStream fos = new FileOutputStream(f)) {
					fos.write(jmxFileData.toString().getBytes());
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the path to work on: a new copy when the name ends in `.jmx`, otherwise the input
	 * path. It also falls back to the input path when an exception is caught here.
	 */
	private static String getJmeterBackupFile(String filePath) {
		try {
			if (!filePath.trim().endsWith(JMX_EXT)) {
				return filePath;
			}
			// The split pattern is an escaped literal `.jmx`, so `/tmp/load.jmx` yields
			// `/tmp/load`, and the copy becomes `/tmp/load_cav.jmx`, or `/tmp/load_cav1.jmx` if
			// that file exists.
			String[] jmxPartArr = filePath.split("\\" + JMX_EXT);
			String fileName = getAvaialbleFileName(jmxPartArr[0] + _CAV);
			copyFileUsingStream(new File(filePath), new File(fileName));
			return fileName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return filePath;
	}

	/**
	 * Tries the bare name first, then appends 1, 2, 3 and so on until no file exists, and returns
	 * that absolute path without creating the file.
	 */
	public static String getAvaialbleFileName(String orgFilePath) {
		File file = new File(orgFilePath + JMX_EXT);
		int i = 1;
		while (file.exists()) {
			file = new File(orgFilePath + i + JMX_EXT);
			i++;
		}

		return file.getAbsolutePath();
	}

	private static void copyFileUsingStream(File source, File dest) {
		try (InputStream is = new FileInputStream(source); OutputStream os = new FileOutputStream(dest)) {
			byte[] buffer = new byte[1024];
			int length;
			while ((length = is.read(buffer)) > 0) {
				os.write(buffer, 0, length);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		try {
			String jmeterFilePath = System.getProperty("jmeterFilePath");
			String listenerClass = System.getProperty("jmeterListenerClass");
			String jmeterHomeDir = System.getProperty("jmeterHomeDir");
			// Only the file name is limited, not its directory. A missing `jmeterFilePath`
			// property makes `new File(null)` throw a `NullPointerException`, which the catch
			// below prints.
			if (new File(jmeterFilePath).getName().length() > 64) {
				System.out.println("Error: Maximum allowed characters is 64.");
				return;
			}
			addListenerToJmx(jmeterFilePath, listenerClass, jmeterHomeDir);
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
