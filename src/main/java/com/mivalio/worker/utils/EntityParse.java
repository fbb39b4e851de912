/*
 * Static helpers and constants: key names for response and company data, seven shipment-state
 * texts, animation property names with pivot codes for Anima, and a back-navigation rule.
 * getKuaidiCode builds a list of maps keyed by Company_Nmae, Company_Code and Company_Type from
 * three string-array resources. CodeToName searches such a list, using each map's Company_Type
 * value as a regular expression.
 */
package com.mivalio.worker.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.mivalio.worker.R;
import com.tandong.sa.animation.ObjectAnimator;
import com.tandong.sa.animation.ViewHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

/**
 *通用工具类 
 */
@SuppressLint("SimpleDateFormat")
public class EntityParse {
	
	public static final String ROWS = "rows";
	public static final String TOTAL = "total";
	public static final String DATA = "data";
	public static final String state = "state";
	public static final String code_true = "0000"; // 后台访问成功返回码

	public static final String ISNEW = "ISNEW";
	
	//城市Data字段
	public static final String Length = "Length";
	public static final String Latitude = "Latitude";
	public static final String Address = "Address";
	public static final String Longitude = "Longitude";
	//Data字段
	public static final String time = "time";
	public static final String nu = "nu";
	public static final String Content = "Content";
	public static final String com_2 = "com";
	public static final String context = "context";
	public static final String message = "message";
	
	
	//快递公司名称
	public static final String Company_Nmae = "Company_Nmae";
	public static final String Company_Code = "Company_Code";
	public static final String Company_Type = "Company_Type";
	
	/**
	 * Seven texts, indexed 0 to 6.
	 */
	public static final String[] Code_States = { "货物处于运输过程中.", "货物已由快递公司揽收并且产生了第一条跟踪信息.",
			"货物寄送过程出了问题.", "收件人已签收.", "货物由于用户拒签、超区等原因退回，而且发件人已经签收.",
			"快递正在进行同城派件.", "货物正处于退回发件人的途中" };

	//--------------------动画字段------------------//
	/** 使控件根据translationX属性进行平移操作 */
	public static String translationX = "translationX";
	/** 使控件根据translationY属性进行平移操作 */
	public static String translationY = "translationY";
	/** 使控件根据scaleX属性进行缩放操作 */
	public static String scaleX = "scaleX";
	/** 使控件根据scaleY属性进行缩放操作 */
	public static String scaleY = "scaleY";
	/** 使控件根据alpha属性进行透明操作 */
	public static String alpha = "alpha";
	/** 使控件根据rotation属性进行旋转操作 */
	public static String rotation = "rotation";
	/** 使控件根据rotationX属性进行沿X轴旋转操作 */
	public static String rotationX = "rotationX";
	/** 使控件根据rotationY属性进行沿Y轴旋转操作 */
	public static String rotationY = "rotationY";
	/** 设置控件默认轴心点（左上） */
	public static String LeftTop = "1";
	/** 设置控件默认轴心点（左侧垂直居中） */
	public static String LeftCenter = "2";
	/** 设置控件默认轴心点（左下） */
	public static String LeftBottom = "3";
	/** 设置控件默认轴心点（顶部水平居中） */
	public static String CenterTop = "4";
	/** 设置控件默认轴心点（绝对居中） */
	public static String Center = "5";
	/** 设置控件默认轴心点（底部水平居中） */
	public static String CenterBottom = "6";
	/** 设置控件默认轴心点（右上） */
	public static String RightTop = "7";
	/** 设置控件默认轴心点（右侧垂直居中） */
	public static String RightCenter = "8";
	/** 设置控件默认轴心点（右下） */
	public static String RightBottom = "9";
	// --------------------动画字段------------------//

	/**
	 * 设置FragmentActivity跳转的规则
	 * <p>
	 * 使用当前FragmentActivity的FragmentManager判断时候需要执行
	 * <code>.finish()</code>退出该应用，使用
	 * <code>getSupportFragmentManager().popBackStack()</code>
	 * 
	 * @param activity
	 *            指定具体的FragmentActivity参数
	 */
	public static void popbackStack(FragmentActivity activity) {
		// The activity finishes instead of popping to an empty stack. For example, a count of 2
		// pops back to 1, while a count of 1 or 0 calls finish().
		if (activity.getSupportFragmentManager().getBackStackEntryCount() > 1) {
			activity.getSupportFragmentManager().popBackStack();
		} else {
			activity.finish();
		}
	}

	/**
	 * 平移、放大、缩小、透明、旋转动画控制
	 * 
	 * @param model
	 *            设置坐标轴心点(控件中点)参数
	 * @param view
	 *            执行动画控件
	 * @param action
	 *            参数：{@link #translationX}、{@link #translationY}、{@link #rotation}、{@link #rotationX}、
	 *            {@link #rotationY}、{@link #scaleX}、{@link #scaleY}、{@link #alpha}
	 * @param time
	 *            执行动画时间
	 * @param values
	 *            设置动画执行的值(多值执行动画)
	 */
	public static void Anima(String model, View view, String action,
			long time, float... values) {
		// model is compared with the literals "1" to "9", which are the values of LeftTop through
		// RightBottom, so those constants must keep their values. Any other model, null included,
		// leaves the pivot unchanged. Pivots come from the view's current size; for example, width
		// 200 and height 100 with "5" give the pivot (100, 50). A view that has not been laid out
		// reports size 0, so every model then yields the pivot (0, 0).
		if ("1".equals(model)) {
			ViewHelper.setPivotX(view, 0);
			ViewHelper.setPivotY(view, 0);
		} else if ("2".equals(model)) {
			ViewHelper.setPivotX(view, 0);
			ViewHelper.setPivotY(view, view.getHeight() / 2.0F);
		} else if ("3".equals(model)) {
			ViewHelper.setPivotX(view, 0);
			ViewHelper.setPivotY(view, view.getHeight());
		} else if ("4".equals(model)) {
			ViewHelper.setPivotX(view, view.getWidth() / 2.0F);
			ViewHelper.setPivotY(view, 0);
		} else if ("5".equals(model)) {
			ViewHelper.setPivotX(view, view.getWidth() / 2.0F);
			ViewHelper.setPivotY(view, view.getHeight() / 2.0F);
		} else if ("6".equals(model)) {
			ViewHelper.setPivotX(view, view.getWidth() / 2.0F);
			ViewHelper.setPivotY(view, view.getHeight());
		} else if ("7".equals(model)) {
			ViewHelper.setPivotX(view, view.getWidth());
			ViewHelper.setPivotY(view, 0);
		} else if ("8".equals(model)) {
			ViewHelper.setPivotX(view, view.getWidth());
			ViewHelper.setPivotY(view, view.getHeight() / 2.0F);
		} else if ("9".equals(model)) {
			ViewHelper.setPivotX(view, view.getWidth());
			ViewHelper.setPivotY(view, view.getHeight());
		}
		// action names the property to animate, and ofFloat steps through values in order over
		// time milliseconds; for example, alpha with 1f, 0f fades the view out.
		ObjectAnimator.ofFloat(view, action, values).setDuration(time).start();
	}

	/**
	 * <code>getKuaidiCode()</code>
	 * 
	 * @param context
	 * @return Name,Code,Type,
	 */
	public static List<HashMap<String, String>> getKuaidiCode(Context context) {
		List<HashMap<String, String>> Company_Data = new ArrayList<HashMap<String, String>>();
		// Always reads exactly 13 entries. The three arrays must be aligned by index and hold at
		// least 13 items, or indexing throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 13; i++) {
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(Company_Nmae, context.getResources().getStringArray(
					R.array.company_name)[i]);
			map.put(Company_Code, context.getResources().getStringArray(
					R.array.company_code)[i]);
			map.put(Company_Type, context.getResources().getStringArray(
					R.array.company_type)[i]);
			Company_Data.add(map);
		}
		return Company_Data;
	}
	
	/**
	 * 一维String Code转换 Company_Name
	 */
	public static HashMap<String, String> CodeToName(
			List<HashMap<String, String>> Data, String Code) {
		// Pattern.matches must match the whole Code, not a substring. The first matching map in
		// list order is returned whole, and null is returned when none match. A map without a
		// Company_Type entry passes null as the regex, which throws.
		for (HashMap<String, String> map : Data) {
			if (Pattern.matches(map.get(Company_Type), Code)) {
				return map;				
			}
		}
		return null;		
	}
}
