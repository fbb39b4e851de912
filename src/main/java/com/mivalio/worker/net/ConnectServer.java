/*
 * Runs HTTP requests on a pool of ten worker threads and reports the results to an Android
 * Handler. connectPost and connectGet first check connectivity when mBaseContext is set, then
 * build the URL, register the request tag as true in the shared threads map, and submit a worker.
 * Each worker performs the request and posts a non-null result as message what 1 after 300 ms, but
 * only if its tag still maps to true; it then removes the tag. refuseHandleData sets a tag to
 * false so a late response is dropped, and clean clears the shared statics and shuts the pool
 * down. Failures post what 2, and no connectivity posts what 0 at once.
 */
package com.mivalio.worker.net;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;

import com.mivalio.worker.R;
import com.mivalio.worker.model.InputBaseModel;
import com.mivalio.worker.utils.TipsToast;
import com.mivalio.worker.utils.ToastStates;
import com.mivalio.worker.utils.UrlExcetion;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.ClientProtocolException;

public class ConnectServer {
	/**
	 * Used only for the connectivity check and its warning toast; while it is null, both connect
	 * methods skip the check and queue the request directly.
	 */
	public static Context mBaseContext;
	/** 是否开启日志输入 */
	public static boolean IS_LOG = false;
	/**调试时可以用到*/
	public static boolean DEBUG = false;
	public static String app_version = "1.2.151016";	
	
	private static String IP = "http://192.168.8.199:8080";

	/**
	 * DEBUG is read once, when the class initializes, so these roots are fixed at that point;
	 * ChoiceIP is the only runtime switch, and it changes only URLROOT and URL_IMG.
	 */
	public static String IP_V0 = DEBUG ? IP + "/sa/mv/es/v0"
			: "http://m1.service.example:8080/sa/mv/es/v0";
	public static String IP_V1 = DEBUG ? IP + "/sa/v1/mv/es"
			: "http://m1.service.example:8080/sa/v1/mv/es";
	public static String IP_File = "http://files.service.example";

	public static String Kuaidi100_URL = "http://www.kuaidi100.com/query?";
	/** 访问Api_V1 */
	public static String URLROOT = IP_V1;
	public static String URL_IMG = DEBUG ? "http://bucket.storage.example/images_QA"
			: IP_File + "/images";


	public static String URL_Share = IP_File + "/share/workericon.png";
	public static String URL_Agreement = IP_File + "/html/agreement_customer.html";
	public static String URL_help = IP_File + "/html/help_courier.html";
	
	public static String PHONE_TYPE = "Android";
	
	/**	是否连接测试服务器
	 */
	public static void ChoiceIP(Boolean isDebug,String IP) {
		if(isDebug){
			URLROOT = IP+"/sa/v1/mv/es";
			URL_IMG = "http://bucket.storage.example/images_QA";
		}else{
			URLROOT = "http://m1.service.example:8080/sa/v1/mv/es";
			URL_IMG = IP_File + "/images";
		}
	}

	/**
	 * 1000 * 4 = 4000 milliseconds.
	 */
	public static final long WAIT_TIME = 1000 * 4;

	/** 单例造车模式 */
	private static ConnectServer instance;

	/** 线程池 */
	private ExecutorService pool = Executors.newFixedThreadPool(10);

	/** 根据标识存储当前正在访问服务器的线程池中的线程（请求线程与主线程同时读写） */
	private static Map<String, Boolean> threads;

	/**
	 * The map is static so the worker threads can read it by tag. clean sets it to null, and
	 * ensureThreads recreates it on the next request.
	 */
	private ConnectServer() {
		threads = new ConcurrentHashMap<String, Boolean>();
	}

	/**
	 * 单例造车模式，获取单例实例
	 * 
	 * @return 单例实例
	 */
	public static ConnectServer getInstance() {
		// Builds a new instance on the first call, and again after clean has cleared the field.
		if (instance == null) {
			instance = new ConnectServer();
		}
		return instance;
	}

	/**
	 * clean shuts the pool down and nulls it, so a caller still holding the old instance gets a
	 * fresh ten-thread pool here instead of submitting to nothing.
	 */
	private void ensurePool() {
		if (pool == null) {
			pool = Executors.newFixedThreadPool(10);
		}
	}

	private void ensureThreads() {
		if (threads == null) {
			threads = new ConcurrentHashMap<String, Boolean>();
		}
	}

	/**
	 * 对指定访问标识的访问请求做拒绝操作
	 * 
	 * @param threadName
	 *            访问标识
	 */
	public void refuseHandleData(String threadName) {
		// The key is kept with false, so the worker sees a refusal, posts nothing and removes the
		// key. If no request with that tag is in flight, the false entry stays until a later
		// request with the same tag overwrites it with true.
		if (threads != null) {
			threads.put(threadName, false);
		}
	}

	/**
	 * 清楚当前与服务器的连接的静态变量
	 */
	public void clean() {
		// The next getInstance call then builds a new object with a new map.
		threads = null;
		instance = null;
		// 线程池的线程不会自行结束：关闭它，正在进行的请求仍会做完
		if (pool != null) {
			pool.shutdown();
			pool = null;
		}
	}

	/**
	 * 链接服务器，POST请求
	 * 
	 * @param childUrl
	 *            子链接，相对于根链接的定位
	 *            例如http://192.168.8.199:8080/sa/mv/es为根链接，那么CQRY001.do则为子链接
	 *            注意：子地址不能以“/”开头！
	 */
	public void connectPost(Handler mHandler, String childUrl,
			String threadName, InputBaseModel params) {
		// If there is no connectivity, the handler receives what 0 and a warning toast is shown,
		// and nothing is queued.
		if (mBaseContext != null) {
			if (!NetworkUtils.checkNetworkConnection(mBaseContext)) {
				mHandler.sendEmptyMessage(0);
				TipsToast.showTips(mBaseContext, ToastStates.Warning,
						R.string.net_error);
				return;
			}
		}
		// URLROOT is read at call time, so a ChoiceIP call affects only requests made after it.
		String url = URLROOT + childUrl;
		ensurePool();
		ensureThreads();
		ConnectServerThread thread = new ConnectServerThread(mHandler, url,
				params);
		// 设置访问标识
		thread.setName(threadName);
		// The tag is registered before the worker can run, so the worker finds it. A duplicate tag
		// shares one entry: the first worker to finish posts its result and removes the entry, and
		// the second then finds null and posts nothing.
		threads.put(threadName, true);
		// 将请求加入线程池等待处理
		pool.execute(thread);
	}
	
	/**
	 * 链接服务器，GET请求
	 * 
	 * @param Url 服务器URL地址
	 */
	public void connectGet(Handler mHandler, String Url, String threadName) {
		if (mBaseContext != null) {
			if (!NetworkUtils.checkNetworkConnection(mBaseContext)) {
				mHandler.sendEmptyMessage(0);
				TipsToast.showTips(mBaseContext, ToastStates.Warning,
						R.string.net_error);
				return;
			}
		}
		// GET requests ignore URLROOT. Url is appended directly after the fixed query base, which
		// already ends with "?".
		String url = Kuaidi100_URL + Url;
		
		ensurePool();
		ensureThreads();
		ConnectServerThreadGet thread = new ConnectServerThreadGet(mHandler, url);
		// 设置访问标识
		thread.setName(threadName);
		threads.put(threadName, true);
		// 将请求加入线程池等待处理
		pool.execute(thread);
	}
	
	

	/**
	 * Writes to standard output only while IS_LOG is true.
	 */
	public static void Print(String str) {
		if (IS_LOG) {
			System.out.println(str);
		}
	}

	/**
	 * 链接服务器子线程，以POST方式请求
	 * 
	 */
	class ConnectServerThread extends Thread {
		private final Handler mHandler;
		private final String url;
		private final InputBaseModel params;

		/**
		 * Holds what one POST request needs. It is run by the pool, not started as its own thread;
		 * its name carries the tag.
		 */
		public ConnectServerThread(Handler mHandler, String url,
				InputBaseModel params) {
			this.mHandler = mHandler;
			this.url = url;
			this.params = params;
		}

		/**
		 * URLUtil.isHttpUrl accepts only the plain http scheme. Any other URL, https included,
		 * makes the method throw UrlExcetion outside the try on the pool thread, and the handler
		 * gets no message.
		 */
		@Override
		public void run() {
			Print("开始访问服务器:" + url);
			if (URLUtil.isHttpUrl(url)) {
				try {
					Print("请求参数：" + params.toString());
					// This call blocks the pool thread until the response or an exception arrives.
					String result = NetworkUtils.excutePostMethod(url, params);
					Print("服务器返回结果：" + result);
					if (threads == null) {
						finalize();
					}
					// A null result posts nothing and leaves the tag in the map; only a non-null
					// result removes it.
					if (result != null) {
						// 如果当前线程放弃了处理结果，则返回
						Boolean state = threads.get(getName());
						// A null state means the tag was removed or never registered, and false
						// means the request was refused; in both cases the result is dropped.
						if (state != null && state) {
							// The response string travels as obj with what 1.
							Message m = mHandler.obtainMessage();
							m.obj = result;
							m.what = 1;
							// 发送请求结果信息给Handler
							mHandler.sendMessageDelayed(m, 300);
						}
						// 从线程数组中移除该线程
						threads.remove(getName());
					}
				} catch (ClientProtocolException e) {
					// All three catches do the same thing: print the stack trace and post what 2.
					// The tag is not removed on this path.
					e.printStackTrace();
					sendErrorMessage();
				} catch (IOException e) {
					e.printStackTrace();
					sendErrorMessage();
				} catch (Throwable e) {
					e.printStackTrace();
					sendErrorMessage();
				}
			} else {
				throw new UrlExcetion("网络地址不合法 url-->" + url);
			}
		}

		private void sendErrorMessage() {
			mHandler.sendEmptyMessage(2);
		}
	}
	
	/**
	 * 链接服务器子线程，以GET方式请求
	 * 
	 */
	class ConnectServerThreadGet extends Thread {
		private final Handler mHandler;
		private final String url;

		public ConnectServerThreadGet(Handler mHandler, String url) {
			this.mHandler = mHandler;
			this.url = url;
		}

		/**
		 * Same flow as the POST worker, without request parameters.
		 */
		@Override
		public void run() {
			Print("开始访问服务器:" + url);
			if (URLUtil.isHttpUrl(url)) {
				try {
					String result = NetworkUtils.excuteGetMethod(url);
					Print("服务器返回结果：" + result);
					if (threads == null) {
						finalize();
					}
					if (result != null) {
						// 如果当前线程放弃了处理结果，则返回
						Boolean state = threads.get(getName());
						if (state != null && state) {
							Message m = mHandler.obtainMessage();
							m.obj = result;
							m.what = 1;
							// 发送请求结果信息给Handler
							mHandler.sendMessageDelayed(m, 300);
						}
						// 从线程数组中移除该线程
						threads.remove(getName());
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					sendErrorMessage();
				} catch (IOException e) {
					e.printStackTrace();
					sendErrorMessage();
				} catch (Throwable e) {
					e.printStackTrace();
					sendErrorMessage();
				}
			} else {
				throw new UrlExcetion("网络地址不合法 url-->" + url);
			}
		}

		private void sendErrorMessage() {
			mHandler.sendEmptyMessage(2);
		}
	}

}
