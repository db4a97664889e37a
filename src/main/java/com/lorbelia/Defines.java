/*
 * Holds app-wide constants on top of the core defaults: the preference file name, log tag,
 * platform label, notification id bases, shortcut id, page addresses and feature switches.
 */
package com.lorbelia;

public class Defines extends com.lorbelia.core.Defines {
    public static final String sCRASH_EMAIL = "dev@vendor.example";          // email for crash reports
    public static final String PREF_NAME = "global";
    public static final String sLOG_TAG = "ARMMK";
    public static final String sPLATFORM = "Android";
    /**
     * The three bases are 100 for alert, 10000 for security and 20000 for error, spaced well
     * apart.
     */
    public static final int sNOTIFICATION_BASE_SECURITY = 10000;
    public static final int sNOTIFICATION_BASE_ALERT = 100;
    public static final int sNOTIFICATION_BASE_ERROR = 20000;

    public static final String ALERT_SHORTCUT_ID = "ALERT_SHORTCUT_ID";

    public static final String PROMO_URL_BASE = "https://vendor.example/mobilev1";
    /**
     * This value is separate from the build's application id and is not read from it.
     */
    public static final String APPLICATION_ID = "vendor.example";
    public static final String NEWS_URL = "https://mobile.vendor.example/mobilev1/news.html";
    public static final String FAQ_KIDS_URL = "https://vendor.example/mobilev1/faq.html";

    public static final boolean ALERT_ENABLED = true;
    public static final boolean GEO_ENABLED = false;
    public static final boolean KIDS_ENABLED = true;
    public static final boolean GROUPS_ENABLED = true;
    public static final boolean IGNORE_SECURITY = true;

    /**
     * Each page address is built from PROMO_URL_BASE when the class is initialized, so changing
     * the base moves all four.
     */
    public static final String PROMO_CONTROL_URL = PROMO_URL_BASE + "/control.html";
    public static final String PROMO_SECURITY_URL = PROMO_URL_BASE + "/ohrana.html";
    public static final String PROMO_KIDS_URL = PROMO_URL_BASE + "/deti.html";
    public static final String PROMO_GROUPS_URL = PROMO_URL_BASE + "/group.html";
}
