/*
 * Wraps text in HTML font tags of fixed colours, bold for the coloured variants and also enlarged
 * for the Big ones; T turns such markup into a Spanned for text views. The argument is inserted
 * through %s without escaping, so any markup inside it becomes part of the result.
 */
package com.mivalio.worker.utils;

import android.text.Html;
import android.text.Spanned;

public class MyHtml {

	public static Spanned T(String str) {
		return Html.fromHtml(str);
	}

	public static String green(String str) {
		return String.format("<b><font color=\"#47cc5e\">%s</font></b>", str);
	}

	public static String greenBig(String str) {
		return String.format(
				"<big><b><font color=\"#47cc5e\">%s</font></b></big>", str);
	}

	public static String blue(String str) {
		return String.format("<b><font color=\"#1785FD\">%s</font></b>", str);
	}

	public static String blueBig(String str) {
		return String.format(
				"<big><b><font color=\"#1785FD\">%s</font></b></big>", str);
	}

	public static String orange(String str) {
		return String.format("<b><font color=\"#FF8901\">%s</font></b>", str);
	}

	public static String orangeBig(String str) {
		return String.format(
				"<big><b><font color=\"#FF8901\">%s</font></b></big>", str);
	}

	public static String red(String str) {
		return String.format("<b><font color=\"#f2382e\">%s</font></b>", str);
	}

	public static String redBig(String str) {
		return String.format(
				"<big><b><font color=\"#f2382e\">%s</font></b></big>", str);
	}

	public static String pink(String str) {
		return String.format("<b><font color=\"#CA3366\">%s</font></b>", str);
	}

	public static String pinkBig(String str) {
		return String.format(
				"<big><b><font color=\"#CA3366\">%s</font></b></big>", str);
	}

	/**
	 * Applies only a #666666 font tag, with no bold or big tags.
	 */
	public static String blackBig(String str) {
		return String.format("<font color=\"#666666\">%s</font>", str);
	}
	
	
	public static String gray(String str) {
		return String.format("<font color=\"#A2A2A2\">%s</font>", str);
	}
}
