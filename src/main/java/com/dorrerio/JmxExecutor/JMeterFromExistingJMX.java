/*
 * Command-line runner that executes an existing JMX test plan inside this JVM. `main` calls
 * `parseOption` first, which fills the `jmeterHome` and `jmeterFilePath` fields from the `-h` and
 * `-t` options and checks that both paths exist. Only when that succeeds does `runJmeterTest`
 * initialise JMeter from that home, load the plan and hand it to a `StandardJMeterEngine`.
 */
package com.dorrerio.JmxExecutor;

import gnu.getopt.Getopt;

import java.io.File;

import org.apache.jmeter.engine.StandardJMeterEngine;
import org.apache.jmeter.save.SaveService;
import org.apache.jmeter.util.JMeterUtils;
import org.apache.jorphan.collections.HashTree;

public class JMeterFromExistingJMX {
	/**
	 * Both fields are set by `parseOption` and read by `runJmeterTest`, so parsing must come
	 * first.
	 */
	String jmeterHome = "";
	String jmeterFilePath = "";
	private final String className = "JMeterFromExistingJMX";

	/**
	 * Only prints warnings: the argument is returned even when it is null or starts with `-`, and
	 * the emptiness and existence checks in `parseOption` are what reject it.
	 */
	private String getAndCheckOptArg(boolean duplicate, int opt, Getopt g) {
		if (duplicate) {
			System.out.println("Duplicate " + opt + " option.");
		}

		String optArg = g.getOptarg();

		if ((optArg == null) || (optArg.startsWith("-"))) {
			System.out.println("Invalid option argument - " + optArg + ", for option " + opt);

		}
		return (optArg);
	}

	private boolean parseOption(String[] args) {
		try {
			int opt;
			boolean hFlag = false, tFlag = false;
			// In the `h:t:` spec, both options take an argument. An unknown option comes back as
			// `?`, is reported, and parsing continues.
			Getopt g = new Getopt("JMeterFromExistingJMX", args, "h:t:");

			while ((opt = g.getopt()) != -1) {
				switch (opt) {
				case 'h':
					jmeterHome = getAndCheckOptArg(hFlag, opt, g);
					hFlag = true;
					break;
				case 't':
					jmeterFilePath = getAndCheckOptArg(tFlag, opt, g);
					tFlag = true;
					break;
				case '?':
					System.out.println("Invalid option " + (char) g.getOptopt() + " option.");
					break;
				}

			}

			// Both options are required. When an option is repeated, the last value wins after the
			// duplicate warning.
			if (!hFlag || !tFlag) {
				System.out.println("Mandatory option is missing");
				return false;
			}

			if ((jmeterHome == null) || (jmeterHome.equals(""))) {
				System.out.println("Invalid Jmeter Home provided - " + jmeterHome);
				return false;
			}

			if (!(new File(jmeterHome).exists())) {
				System.out.println("Invalid Jmeter Home provided - " + jmeterHome);
				return false;
			}

			if ((jmeterFilePath == null) || (jmeterFilePath.equals(""))) {
				System.out.println("Invalid JMX file provided - " + jmeterFilePath);
				return false;
			}

			if (!(new File(jmeterFilePath).exists())) {
				System.out.println("Invalid JMX file provided - " + jmeterFilePath);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public void runJmeterTest() {
		try {
			StandardJMeterEngine jmeter = new StandardJMeterEngine();
			// Properties and JMeter home are set before `SaveService` loads its settings and the
			// plan tree, as the engine setup needs them.
			JMeterUtils.loadJMeterProperties(jmeterHome + "/bin/jmeter.properties");
			JMeterUtils.setJMeterHome(jmeterHome);
			JMeterUtils.initLogging();
			JMeterUtils.initLocale();

			SaveService.loadProperties();

			File in = new File(jmeterFilePath);
			HashTree testPlanTree = SaveService.loadTree(in);
			// The engine is configured with the loaded tree and run on the calling thread;
			// exceptions are printed rather than rethrown.
			jmeter.configure(testPlanTree);
			jmeter.run();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		JMeterFromExistingJMX jmeterFromExistingJMX = new JMeterFromExistingJMX();
		boolean isParsed = jmeterFromExistingJMX.parseOption(args);
		if (isParsed) {
			jmeterFromExistingJMX.runJmeterTest();
		}
	}

}
