/*
 * Builds HTML fragments for Android Spanned text. Each colour helper puts its text into a fixed
 * template with String.format, and T parses the finished markup into a Spanned with Html.fromHtml.
 * Callers join fragments first and call T once, as MasterDataDto.getPriceType does with blackBig,
 * gray and a <br>.
 */
package com.mivalio.worker.mst.model;

import android.text.Html;
import android.text.Spanned;

public class MyHtml {
	public static Spanned T(String htmlString) {
		return Html.fromHtml(htmlString);
	}

	/**
	 * Each colour has a plain template that wraps the text in bold font tags, and a _BIG template
	 * that adds <big> outside. The single %s is the only placeholder.
	 */
	private static String GREEN  = "<b><font color=\"#47cc5e\">%s</font></b>";
	private static String GREEN_BIG  = "<big><b><font color=\"#47cc5e\">%s</font></b></big>";

	private static String BLUE  = "<b><font color=\"#1785FD\">%s</font></b>";
	private static String BLUE_BIG  = "<big><b><font color=\"#1785FD\">%s</font></b></big>";

	private static String ORANGE  = "<b><font color=\"#FF8901\">%s</font></b>";
	private static String ORANGE_BIG  = "<big><b><font color=\"#FF8901\">%s</font></b></big>";

	private static String RED  = "<b><font color=\"#f2382e\">%s</font></b>";
	private static String RED_BIG  = "<big><b><font color=\"#f2382e\">%s</font></b></big>";

	private static String PINK  = "<b><font color=\"#CA3366\">%s</font></b>";
	private static String PINK_BIG  = "<big><b><font color=\"#CA3366\">%s</font></b></big>";

	/**
	 * Despite its name, BLACK_BIG has neither <b> nor <big>; like GRAY, it only sets a font
	 * colour.
	 */
	private static String BLACK_BIG  = "<font color=\"#444041\">%s</font>";

	private static String GRAY  = "<font color=\"#A8A8A8\">%s</font>";

	/**
	 * text is inserted unescaped, so any tags in it are parsed by T, and a null text becomes the
	 * word null.
	 */
	public static String green(String text){
		return String.format(GREEN,text);
	}

	public static String greenBig(String text){
		return String.format(GREEN_BIG,text);
	}

	public static String blue(String text){
		return String.format(BLUE,text);
	}

	public static String blueBig(String text){
		return String.format(BLUE_BIG,text);
	}

	public static String orange(String text){
		return String.format(ORANGE,text);
	}

	public static String orangeBig(String text){
		return String.format(ORANGE_BIG,text);
	}

	public static String red(String text){
		return String.format(RED,text);
	}

	public static String redBig(String text){
		return String.format(RED_BIG,text);
	}

	public static String pink(String text){
		return String.format(PINK,text);
	}

	public static String pinkBig(String text){
		return String.format(PINK_BIG,text);
	}

	public static String blackBig(String text){
		return String.format(BLACK_BIG,text);
	}


	public static String gray(String text){
		return String.format(GRAY,text);
	}
}
