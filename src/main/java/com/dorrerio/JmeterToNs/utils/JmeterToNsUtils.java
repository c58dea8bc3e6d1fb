/*
 * Static helpers for the conversion: shortening names, rewriting ${...} parameter references,
 * extracting a parameter name, writing text to a file, formatting times and checking page names.
 * There is no shared state beyond the logger. Most methods catch their own exceptions, log them
 * and return a fallback value instead of throwing.
 */
package com.dorrerio.JmeterToNs.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

import pac1.Bean.ScriptUtilsBean;

public class JmeterToNsUtils {

    private static final Logger logger = LogManager.getLogger(JmeterToNsUtils.class);

    /**
     * Spaces become underscores, then strings over 28 characters are cut to range characters, so a
     * 30-character name with range 20 keeps its first 20. If range exceeds the length, substring
     * throws and the space-replaced string is returned uncut.
     */
    public static String getUniqueNameFromStr(String str, int range) {
        logger.trace(">> Method Start");

        try {
            logger.trace("-- str={}, range={}", str, range);
            str = str.replace(" ", "_");
            if (str.length() > 28) str = str.substring(0, range);
            logger.trace("-- str={}", str);
        } catch(Exception e) {
            logger.error("Exception in getting unique name={}", () -> e);
        }
        logger.trace("<< Method Ends");
        return str;
    }

    public static String replaceParameterInLine(String line) {
        logger.trace(">> Method Started");

        try {
            logger.trace("line={}", line);

            // Rewrites every ${ to {, so ${user} becomes {user}. A null line is caught and
            // returned as null.
            if (line.contains("${")) {
                line = line.replace("${", "{");
            }
        } catch(Exception e) {
            logger.error("unable to replace paramterInline={}", () -> e);
        }
        logger.trace("<< Method Ends");
        return line;
    }

    public static String getParamaterNameFromStr(String str) {
        logger.trace(">> Method Started ");

        String parameterName = "";
        try {
            int paramStartIndex = str.indexOf("${");
            if (paramStartIndex != -1) {
                // This takes the first } anywhere in the string, so "a} ${id}" gives an empty
                // name. "a${id}b" gives id, and null input gives the empty string.
                int parameterEndIndex = str.indexOf("}");
                if (parameterEndIndex > paramStartIndex) {
                    parameterName = str.substring(paramStartIndex + 2, parameterEndIndex);
                }
            }

            logger.trace("-- parameterName={}", parameterName);
        } catch(Exception e) {
            logger.error("unable to get parameter Name={}", e);
        }

        logger.trace("<< Method Ends");
        return parameterName;
    }

    public static void writeDataToFile(String fileName, String finalData, boolean isApendMode) {
        logger.trace(">> Method Started");
        // Append mode adds to an existing file; otherwise the file is replaced. getBytes uses the
        // platform default charset, and write errors are only logged.
        try (FileOutputStream fos = new FileOutputStream(new File(fileName), isApendMode)) {
            fos.write(finalData.getBytes());
        } catch (Exception e) {
            logger.error("Error in writing data to file={}", e);
        }
        logger.trace("<< Method Ends");
    }

    public static String getTimeInHMS(long timeInSeconds) {
        logger.trace(">> Method Started");
        try {
            // Seconds are treated as an offset from the epoch and shown in UTC, so 3725 gives
            // 01:02:05. Values of a day or more wrap, so 90000 gives 01:00:00.
            long millis = timeInSeconds * 1000;
            TimeZone tz = TimeZone.getTimeZone("UTC");
            SimpleDateFormat df = new SimpleDateFormat("HH:mm:ss");
            df.setTimeZone(tz);
            String time = df.format(new Date(millis));
            logger.trace("-- time={}", () -> time);
            logger.trace("<< Method Ends");

            return time;
        } catch (Exception e) {
            logger.error("Exception in getting time in HH:mm:ss={}", () -> e);
        }

        return "00:00:00";
    }

    /***
     * validation for page name.
     * */
    public static boolean isValidPageName(String pageName) {
        logger.trace(">> Method Started");

        try {
            logger.trace("-- pageName={}", () -> pageName);
            // The pattern requires a letter followed by up to 63 letters, digits or underscores,
            // so valid names are 1 to 64 characters long; any exception returns false.
            Pattern pageNamePattern = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_]{0,63}$");
            Matcher m = pageNamePattern.matcher(pageName);

            boolean isValid = m.matches();
            logger.trace("<< Method Ends");
            return isValid;
        } catch (Exception e) {
            logger.error("Exception in getting name{}", e);
        }
        return false;
    }

    /**
     * returns the current date and time from system
     * */
    public static String getDateTime() {
        logger.trace(">> Method start");
        logger.debug("-- getDateTime Method Called");
        // HH is the 24 hour clock, so morning and evening times differ.
        DateFormat ft = new SimpleDateFormat ("MM/dd/yyyy HH:mm:ss");
        // Uses the default time zone and locale, unlike getTimeInHMS, which fixes UTC.
        Calendar cal = Calendar.getInstance();
        String dateTime = ft.format(cal.getTime());
        logger.trace("<< Method end");
        return dateTime;

    }

    public static String getBuildVersion(String userName)
    {
        return ScriptUtilsBean.getBuildVersion(userName);
    }

    public static void main(String[] args) {
        logger.info("Main method Started");
    }
}
