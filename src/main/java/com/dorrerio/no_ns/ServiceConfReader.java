/*
 * Reads a service's service.conf from the NS_WDIR workspace into a ServiceConfDTO and builds file
 * paths under HPD_ROOT/correlation. Call init first: it stores the service's relative path, which
 * the one-argument getReqBodyFilePath reuses, and feeds each line of the file to parseString,
 * which writes values into the instance's single DTO.
 */
package com.dorrerio.no_ns;

import com.dorrerio.no_ns.dto.ServiceConfDTO;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.file.Paths;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ServiceConfReader {
	private static final String URL = "URL";
	private static final String RESPONSE_TEMPLATE = "RESPONSE_TEMPLATE";
	String serviceRelativePath;
	/**
	 * These are read from the environment once, when the class loads; if a variable is unset its
	 * value is null and the Paths.get calls below throw NullPointerException.
	 */
	public static String	HPD_ROOT = System.getenv("HPD_ROOT");
	public static String	NS_WDIR = System.getenv("NS_WDIR");
	private String workspace = "workspace";

	ServiceConfDTO serviceConfDTO = new ServiceConfDTO();
	private static final Logger	logger = LogManager.getLogger(ServiceConfReader.class);
	ServiceConfReader() {
		logger.debug("HPD_ROOT = {}", HPD_ROOT);
		logger.debug("NS_WDIR = {}", NS_WDIR);
	}
	
	public ServiceConfDTO getServiceConfDTO() {
		return serviceConfDTO;
	}

	public void setServiceConfDTO(ServiceConfDTO serviceConfDTO) {
		this.serviceConfDTO = serviceConfDTO;
	}
	public String getCorrelationPath() {
		return Paths.get(HPD_ROOT, "correlation").toString();
	}
	
	public String getServicePath(String serviceRelativePath) {
		return Paths.get(HPD_ROOT, "correlation", serviceRelativePath).toString();
	}

	public String getServiceConfFilePath(String serviceRelativePath) {
		return Paths.get(NS_WDIR, workspace, serviceRelativePath, "service.conf").toString();
	}

	/**
	 * Relies on the path stored by init, so it only works after init has run.
	 */
	public String getReqBodyFilePath(String reqBodyName) {
		return Paths.get(HPD_ROOT, "correlation", serviceRelativePath, reqBodyName).toString();
	}

	public String getReqBodyFilePath(String serviceRelativePath, String reqBodyName) {
		return Paths.get(HPD_ROOT, "correlation", serviceRelativePath, reqBodyName).toString();
	}

	public void init(String serviceRelativePath) throws Exception {
		this.serviceRelativePath = serviceRelativePath;
		String serviceConfPath = getServiceConfFilePath(serviceRelativePath);
		FileInputStream fis;
		try {
			fis = new FileInputStream(serviceConfPath);
			try (BufferedReader br = new BufferedReader(new InputStreamReader(fis))) {
				String strLine;

				//Read File Line By Line
				while ((strLine = br.readLine()) != null)   {
					// Only lines whose first character is '#' are skipped; blank or indented lines
					// reach parseString, which ignores them unless they begin with a keyword.
					if(strLine.startsWith("#"))
						continue;
					parseString(strLine);
				}
			}
		} catch (Exception e) {
			throw e;
		}
	}

	private void parseString(String strLine) {

		//URL /healthdoctor/v2/ {
		// set uri-endpoint
		if (strLine.startsWith(URL)) {
			// Splits on single spaces, so "URL /healthdoctor/v2/ {" yields "/healthdoctor/v2/" at
			// index 1, while doubled spaces would produce empty tokens and shift it.
			String urlArr[] = strLine.split(" ");
			if (urlArr.length > 1)
				serviceConfDTO.setUrlEndpoint(urlArr[1]);
		} 
		// template name is the second token, request name the fifth
		else if (strLine.startsWith(RESPONSE_TEMPLATE)) {
			String [] strArr = strLine.split(" ");
			if (strArr.length > 1) {
				String templateName = strArr[1];
				// A template line with fewer than five tokens is dropped without being recorded.
				if (strArr.length > 4) {
					String reqName = strArr[4];
					serviceConfDTO.addTemplate(templateName, reqName);
				}
			}
		}
	}
}
