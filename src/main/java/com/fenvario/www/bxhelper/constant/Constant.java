/*
 * Defines server base URLs, adding v1/ for HOST and v2/ for HOST_ORDER to the bxhelper.server
 * system property or its default root, plus two app credential strings.
 */
package com.fenvario.www.bxhelper.constant;

public class Constant {

    public static final String HOST =System.getProperty("bxhelper.server", "http://api.example/") + "v1/";

    public static final String HOST_ORDER =System.getProperty("bxhelper.server", "http://api.example/") + "v2/";

    public static final String XIAOMI_ID = "YOUR_XIAOMI_APP_ID";

    public static final String XIAOMI_KEY = "YOUR_XIAOMI_APP_KEY";
}
