/*
 * String constants of ad position codes, twenty-one in all: 10001 through 10020 in order, plus
 * 20001.
 */
package com.eltator.adv;

/**
 * 广告ID
 */
public class AdPositionIds {

    /**
     * Each field name repeats its value after a "code" prefix, so code10007 holds "10007"; callers
     * can pass the constant wherever the code string is expected.
     */
    public static final String code10001 = "10001";

    public static final String code10002 = "10002";

    public static final String code10003 = "10003";

    public static final String code10004 = "10004";

    public static final String code10005 = "10005";

    public static final String code10006 = "10006";

    public static final String code10007 = "10007";

    public static final String code10008 = "10008";

    public static final String code10009 = "10009";

    public static final String code10010 = "10010";

    public static final String code10011 = "10011";

    public static final String code10012 = "10012";

    public static final String code10013 = "10013";

    public static final String code10014 = "10014";

    public static final String code10015 = "10015";

    public static final String code10016 = "10016";

    public static final String code10017 = "10017";

    public static final String code10018 = "10018";

    public static final String code10019 = "10019";

    public static final String code10020 = "10020";

    /**
     * The only constant outside the 10001–10020 run.
     */
    public static final String code20001 = "20001";
}
