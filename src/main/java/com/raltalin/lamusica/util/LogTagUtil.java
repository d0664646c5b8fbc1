/*
 * Holds a shared string tag used to label location API log output.
 */
package com.raltalin.lamusica.util;

public class LogTagUtil {

    public final static String LOCATION_API_LOG = "locationApiLog";
}
