/*
 * Runs one HTTP request per connect call on a background thread, with retries, session cookies and
 * progress callbacks through HttpRespond. connect checks the URL and stores its arguments so
 * sendAgain can repeat them. It then starts a thread that resets the per-run state and calls
 * execute. execute opens the connection, directly or through a proxy host, sends headers and body,
 * reads the status and body, and calls itself again to retry a failed attempt. Results stay in
 * fields that getReciveByte and getError return after the COMPLETE callback, while stop sets a
 * flag that execute checks between steps.
 */
package com.garrovo.uuaid.internet;

import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpConnect {
	private static final String TAG = "HttpConnect";

	/**
	 * Filled by Tool.getByteArrayFromStream during a read and cleared at the start of every
	 * attempt; a code of "1" marks the session as timed out.
	 */
	StringBuilder m_strCode = new StringBuilder();
	StringBuilder m_strWhat = new StringBuilder();

	/**
	 * Sent as the Cookie header on every attempt when non-empty; a Set-Cookie reply is stored in
	 * HttpConnection.sessionId, and this class never updates this field.
	 */
	public String m_CurSessionId = null;
	public boolean m_bSessionTimeout = false;
	/**
	 * Set once a run's function is "getSoftUpgradeInfo" and never cleared; after that stop() has
	 * no effect and Set-Cookie replies are ignored.
	 */
	public boolean m_bIsCheckUpgrade = false;

	/**
	 * Stop flag: set by stop() and at the end of each run, cleared at the start of a run; when it
	 * is set, execute returns null at its checkpoints and no retry is made.
	 */
	private boolean i_breakJug = false;
	private byte[] i_reciveData = null;
	private String i_errorInfo = "";

	private Thread m_hThread = null;
	private HttpRespond i_respond;
	public Object i_connID;
	private HttpConnect i_instance;

	public URL i_url;
	private HttpURLConnection i_httpConn;
	private OutputStream i_outPutStream;
	private InputStream i_inPutStream;

	/**
	 * i_tryNum starts at 3 and drops by one per retry, and a failed attempt is retried while
	 * i_tryNum >= max_tryNum. With retryNum 1, attempts run at 3, 2, 1 and 0, four in all;
	 * retryNum 3 gives two; 4 or more gives one.
	 */
	private int max_tryNum = 0;
	private int i_tryNum = 0;

	public String i_function;

	/**
	 * Arguments of the last connect call, kept so sendAgain can repeat it.
	 */
	private Hashtable<String, String> i_tempRequestHead;
	/** 发送参数 */
	private byte[] i_tempParam;

	private int i_tempTryNum;
	private String i_tempProxyIP;
	private boolean i_tempRespondJug; // 是否通知发送状态
	/**
	 * Base messages shown to the user; the thrown text appends a suffix naming the step that
	 * failed.
	 */
	private static final String strConnectError = "连接服务器失败，可能是无线网络信号中断引起的，请重试。如仍然有问题，请确认网络设置是否正确。";
	private static final String strDealError = "处理数据失败，请重试，如仍然有问题，可能应答的数据格式错误引起的！";
	private static final String strReadError = "接收数据失败，可能是无线网络信号中断引起的，请重试。如仍然有问题，请确认网络设置是否正确。";
	private static final String strWriteError = "发送数据失败，可能是无线网络信号中断引起的，请重试。如仍然有问题，请确认网络设置是否正确。";
	private static final String strCommErrorMessage = "可能是无线网络信号中断引起的，请重试。如仍然有问题，请确认网络设置是否正确。";

	public HttpConnect(String url, HttpRespond respond, Object connID) {
		try {
			// A malformed URL leaves i_url null, so every later connect returns at once without a
			// callback.
			this.i_url = new URL(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.i_respond = respond;
		this.i_connID = connID;
		this.i_instance = this;
	}

	/**
	 * 连接
	 * 
	 * @param url
	 *            URL 连接地址
	 * @param respond
	 *            HttpRespond 回调
	 * @param connID
	 *            Object 连接标识
	 * @param sessID
	 *            String 会话Cookie
	 */
	public HttpConnect(URL url, HttpRespond respond, Object connID,
			String sessID) {
		this.i_url = url;
		this.i_respond = respond;
		this.i_connID = connID;
		this.i_instance = this;
		if (sessID != null) {
			m_CurSessionId = new String(sessID);
		}
	}

	/**
	 * 用上次的参数重新连接
	 */
	public void sendAgain() {
		// Starts a fresh run with the full retry budget, since run() resets i_tryNum to 3.
		connect(i_tempRequestHead, i_tempParam, i_tempTryNum, i_tempProxyIP,
				i_tempRespondJug, i_function);
	}

	/**
	 * 连接
	 * 
	 * @param requestHead
	 *            Hashtable<String,String> 请求头
	 * @param param
	 *            byte[] 参数
	 * @param retryNum
	 *            int 尝试连接的次数
	 * @param proxyIP
	 *            String 代理地址
	 * @param respondJug
	 *            boolean 是否回调
	 * @param function
	 *            String 功能的名字
	 */
	public void connect(final Hashtable<String, String> requestHead,
			final byte[] param, final int retryNum, final String proxyIP,
			final boolean respondJug, final String function) {
		// Only http or https URLs are accepted; otherwise the call returns silently, no thread
		// starts and no callback arrives.
		if (this.i_url == null || this.i_url.getHost() == null
				|| !(this.i_url.getProtocol().equals("http") || this.i_url
						.getProtocol().equals("https"))) {
			return;
		}

		this.i_tempRequestHead = requestHead;
		this.i_tempParam = param;
		this.i_tempTryNum = retryNum;
		this.i_tempProxyIP = proxyIP;
		this.i_tempRespondJug = respondJug;
		this.i_function = function;
		// 发送次数
		this.max_tryNum = retryNum;

		// Each call starts a new thread over the same fields, so one run should finish before the
		// next connect or sendAgain.
		m_hThread = new Thread() {
			public void run() {
				try {
					// 判断是不是获取服务器版本的就进入
					if (function.equals("getSoftUpgradeInfo")) {
						m_bIsCheckUpgrade = true;
					}
					// 判断连接的次数
					i_tryNum = 3;
					// A run reports only its own data and error, also after sendAgain().
					i_reciveData = null;
					i_errorInfo = "";
					// The previous run's finally block leaves this flag true, so without this
					// reset every sendAgain would stop at execute's first check.
					i_breakJug = false;
					if (!i_breakJug) {
						i_reciveData = execute(requestHead, param, proxyIP,
								respondJug, function);
					}
				} catch (Exception exp) {// 连接失败
					exp.printStackTrace();
					Log.e(TAG, i_errorInfo);
				} finally {
					// COMPLETE is sent after both success and failure unless the run was stopped;
					// the listener tells them apart through getReciveByte and getError.
					if (i_respond != null && respondJug && !i_breakJug) {
						i_respond.respond(i_instance, i_connID, HttpRespond.COMPLETE);
					}
					i_breakJug = true;
					freeRes();
				}
			}
		};
		m_hThread.start();
	}

	/** 停止 */
	public void stop() {
		// Stop requests are ignored once an upgrade check has run on this object.
		if (!m_bIsCheckUpgrade) {
			i_breakJug = true;
		}
	}

	/**
	 * 执行任务
	 * 
	 * @param requestHead
	 *            Hashtable<String,String> 请求头
	 * @param param
	 *            byte[] 参数
	 * @param proxyIP
	 *            String 代理IP
	 * @param respondJug
	 *            boolean 是否回调
	 * @param function
	 *            String 功能的名字
	 * @return byte[] 返回的数据，二进制
	 * @throws Exception
	 */
	private byte[] execute(Hashtable<String, String> requestHead, byte[] param,
			String proxyIP, boolean respondJug, String function)
			throws Exception {
		byte[] reciveData = null;

		m_strCode.delete(0, m_strCode.length());
		m_strWhat.delete(0, m_strWhat.length());

		// An empty host fails without retry and returns null; the run still reports COMPLETE.
		if (i_url.getHost().length() <= 0) {
			i_errorInfo = "非有效的连接地址.\r\n";
			return reciveData;
		}

		try {
			// 判断代理IP是否是null
			if (proxyIP != null && proxyIP.length() > 0) {
				String proxyUrl = i_url.getProtocol() + "://" + proxyIP + "/"
						+ i_url.getPath();
				i_httpConn = (HttpURLConnection) new URL(proxyUrl).openConnection();
			} else {
				i_httpConn = (HttpURLConnection) i_url.openConnection();
				Log.i(TAG, "打开的URL地址：" + i_url);
			}
		} catch (Exception e) { // 连接失败
			Log.w(TAG, e.getMessage() + "\n" + e.getStackTrace());
			this.freeRes();
			i_errorInfo = "联网创建出错.\r\n";
			throw new Exception(strConnectError + "创建出错:" + e.getMessage());
		}

		// 每次都发送Cookie
		if (m_CurSessionId != null && !m_CurSessionId.equals("")) {
			i_httpConn.setRequestProperty("Cookie", m_CurSessionId);
		}

		if (i_httpConn == null) {
			this.freeRes();
			i_errorInfo = "无法建立连接.\r\n";
			return reciveData;
		}
		// 判断一下是否是利用强制断网功能
		if (i_breakJug) {
			return null;
		}

		// 通知UI
		if (i_respond != null && respondJug) {
			i_respond.respond(i_instance, i_connID, HttpRespond.CONNECT);
		}

		// 设置连接的超时时间，每重试一次增加2s
		try {
			// The first attempt, at counter 3, waits 6000 ms; as the counter falls to 2, 1 and 0
			// the timeouts grow to 8000, 10000 and 12000 ms.
			i_httpConn.setConnectTimeout(6000 - (i_tryNum - 3) * 2000);
			i_httpConn.setReadTimeout(6000 - (i_tryNum - 3) * 2000);
			i_httpConn.setRequestProperty("request-hs", "post");
			i_httpConn.setDoOutput(true);
			i_httpConn.setUseCaches(false);
			// The real host and port go in X-Online-Host whenever proxyIP is non-null, even if
			// empty; a URL without a port uses the scheme default, for example 80 for http.
			if (proxyIP != null) {
				i_httpConn.setRequestProperty("X-Online-Host", (i_url.getHost()
						+ ":" + (i_url.getPort() == -1 ? i_url.getDefaultPort() : i_url.getPort())));
			}
			// 设置header中内容请求头
			if (requestHead != null) {
				Enumeration<String> keys = requestHead.keys();
				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					String value = requestHead.get(key);
					i_httpConn.setRequestProperty(key, value);
				}
			}

			// 设置向服务器发送的内容0和NULL都不行
			if (param != null && param.length > 0) {
				// The body is written before the response is requested; a null or empty param
				// sends no body.
				i_outPutStream = i_httpConn.getOutputStream();
				i_outPutStream.write(param);
				i_outPutStream.flush();
				i_outPutStream.close();
				i_outPutStream = null;
			}

			// 通知UI
			if (i_respond != null && respondJug)
				i_respond.respond(i_instance, i_connID, HttpRespond.SEND);

			if (i_breakJug) {
				return null;
			}

		} catch (Exception e) {// 连接失败
			e.printStackTrace();
			Log.w(TAG, e.getMessage() + "\n" + e.getStackTrace());
			this.freeRes();
			// Throws when retries are used up or a stop was requested; otherwise it waits 20 ms
			// and recurses. For example, with max 1 and counter 3 the retry runs at 2 with 8000 ms
			// timeouts, and the log shows 3 minus the counter as the retry number.
			if (i_tryNum < max_tryNum || i_breakJug) {
				i_errorInfo = strWriteError + "设置头和发送参数出错.\r\n";
				throw new Exception(i_errorInfo);
			}
			i_tryNum--;
			Thread.sleep(20);
			Log.i(TAG, "重试第" + -(i_tryNum - 3) + "次");
			reciveData = execute(requestHead, param, proxyIP, respondJug,
					function);
			return reciveData;
		}

		// 获取返回状态码
		int responseCode;
		try {
			// Reading the status waits for the server's reply, so network failures after sending
			// surface here and follow the same retry rule.
			responseCode = i_httpConn.getResponseCode();
			Log.i(TAG, "response code:" + responseCode);
		} catch (Exception e) {// 无法获得返回状态码
			this.freeRes();
			if (i_tryNum < max_tryNum || i_breakJug) {
				i_errorInfo = "无法获得返回状态.\r\n";
				throw new Exception(strReadError + "其他错误:" + e.getMessage()
						+ ".\r\n");
			}
			i_tryNum--;
			Thread.sleep(20);
			Log.i(TAG, "重试第" + -(i_tryNum - 3) + "次");
			reciveData = execute(requestHead, param, proxyIP, respondJug,
					function);
			return reciveData;
		}

		// 判断是否断网了
		if (i_breakJug) {
			this.freeRes();
			return null;
		}
		if (responseCode == HttpURLConnection.HTTP_OK) {
			// 不是软件升级才进入
			if (i_httpConn != null && !m_bIsCheckUpgrade) {
				int i = 1;
				String strKey;
				String strSessTemp;
				while ((strKey = i_httpConn.getHeaderFieldKey(i)) != null) {
					if (strKey.equalsIgnoreCase("set-cookie")) {// 判断服务器端的输出流中是否有set-cookie这项数据
						// 只保留第一个分号前的名称和值
						strSessTemp = i_httpConn.getHeaderField(i);
						int end = strSessTemp.indexOf(";");
						if (end >= 0) {
							strSessTemp = strSessTemp.substring(0, end);
						}
						// Only the first Set-Cookie header is kept, so "SID=ab; Path=/" becomes
						// "SID=ab".
						HttpConnection.sessionId = strSessTemp;
						Log.i(TAG, "sessionId received");
						break;
					}
					i++;
				}
			}
			// 通知UI
			if (i_respond != null && respondJug) {
				i_respond.respond(i_instance, i_connID, HttpRespond.RECEIVE);
			}

			String contentType = this.i_httpConn
					.getHeaderField("Content-Type");
			if (contentType == null)
				contentType = "";
			// A WML content type is treated as a gateway page: GATWAP is reported and null is
			// returned without retry, so the run completes without data.
			if (contentType.trim().indexOf("vnd.wap.wml") >= 0) {
				this.freeRes();
				if (i_respond != null && respondJug)
					i_respond.respond(i_instance, i_connID, HttpRespond.GATWAP);
				return null;
			} else {
				try {
					StringBuilder strExp = new StringBuilder();
					this.i_inPutStream = i_httpConn.getInputStream();
					// The helper fills the code, message and exception builders; a non-empty
					// exception text is thrown below and handled by the catch.
					reciveData = Tool.getByteArrayFromStream(i_inPutStream,
							function, m_strCode, m_strWhat, strExp);
					// Code "1" means the session expired: login state is cleared, and
					// m_bSessionTimeout also blocks any retry in the catch below.
					if (m_strCode.toString().equals("1")) {
						m_bSessionTimeout = true;
						HttpConnection.setIsLogin(false);
					}
					if (strExp.toString().length() > 0) {
						throw new Exception(strExp.toString());
					}
					Log.i(TAG, "receive:" + (reciveData == null ? 0 : reciveData.length) + " "
							+ contentType);
					freeRes();
					// Null data is retried while retries remain; the nested call sits inside this
					// try, so its failures also pass through the handler below.
					if (reciveData == null) {
						if (i_tryNum >= max_tryNum && !i_breakJug) {
							i_tryNum--;
							Thread.sleep(20);
							Log.i(TAG, "重试第" + -(i_tryNum - 3) + "次");
							reciveData = execute(requestHead, param,
									proxyIP, respondJug, function);
							return reciveData;
						}
					} else {
						return reciveData;
					}

				} catch (Exception ex) {

					freeRes();
					if (i_tryNum < max_tryNum || i_breakJug
							|| m_bSessionTimeout) {

						Log.e("获取服务器的返回数据出现错误", ex.getMessage());
						i_errorInfo = strDealError;
						throw new Exception(i_errorInfo);
					}
					i_tryNum--;
					Thread.sleep(20);
					Log.i(TAG, "重试第" + -(i_tryNum - 3) + "次");
					reciveData = execute(requestHead, param, proxyIP,
							respondJug, function);
					return reciveData;
				}

				// Reached only when the data was null and no retry remains, so the condition below
				// holds and the run fails with strConnectError.
				freeRes();

				if (i_tryNum < max_tryNum || i_breakJug) {
					throw new Exception(strConnectError + "连接取消出错.");
				}
				i_tryNum--;
				Thread.sleep(20);
				Log.i(TAG, "重试第" + -(i_tryNum - 3) + "次");
				reciveData = execute(requestHead, param, proxyIP,
						respondJug, function);

			}
		} else {// 与服务器连接失败返回的代码不是200 200=ok，成功链接服务器

			// Any status other than 200, such as 204 or 404, counts as a failure and is retried
			// under the same rule; the code appears in the error text.
			this.freeRes();

			if (i_tryNum < max_tryNum || i_breakJug) {
				i_errorInfo = strReadError + "返回状态出错：[" + responseCode + "].\r\n";
				throw new Exception(i_errorInfo);
			} else {
				i_tryNum--;
				Thread.sleep(20);
				Log.i(TAG, "重试第" + -(i_tryNum - 3) + "次");
				reciveData = execute(requestHead, param, proxyIP,
						respondJug, function);
			}

		}

		return reciveData;
	}

	/** 释放资源 */
	public void freeRes() {
		// 释放接收输入流
		if (i_inPutStream != null) {
			// Each resource is closed only if set, errors are swallowed and the field is nulled,
			// so the repeated calls after every attempt and in run's finally do nothing extra.
			try {
				i_inPutStream.close();
			} catch (Exception exp) {

			}
			i_inPutStream = null;
		}
		// 释放发送输出流
		if (i_outPutStream != null) {
			try {
				i_outPutStream.close();
			} catch (Exception exp) {

			}
			i_outPutStream = null;
		}
		if (i_httpConn != null) {
			try {
				i_httpConn.disconnect();
			} catch (Exception e) {

			}
			i_httpConn = null;
		}
	}

	/**
	 * 获得接收的数据，二进制数据
	 */
	public byte[] getReciveByte() {
		// Null until a run returns data; it is cleared at the start of each run and stays null
		// after a failure, a stop or a WML reply.
		return i_reciveData;
	}

	/**
	 * 获取错误信息
	 * 
	 * @return String 错误信息
	 */
	public String getError() {
		// Empty at the start of each run and set by most failure paths, so an empty value together
		// with null data can still mean a failure or a stop.
		return i_errorInfo;
	}
}
