/*
 * Mutable statics shared across the app: the server base URL, which tests reassign before opening
 * a screen, and one Gson and one JsonParser.
 */
package com.prisatix.pub;

import com.google.gson.Gson;
import com.google.gson.JsonParser;

/**
 * 公共常量
 */
public class ConstantsPub {
	/** The backend's base URL, by default the server stand-in on this machine. */
	public static String SERVERURL="http://localhost:8080/";
	public static Gson gson=new Gson();
	public static JsonParser parser=new JsonParser();
}
