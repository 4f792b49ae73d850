/*
 * Turns server replies into shared row data and offers small helpers around it.
 * getByteArrayFromStream reads a reply stream as UTF-8 text with InputStreamTOString and quotes
 * its new Date(...) values through DateToString so org.json can parse the text. It then passes the
 * code and what fields back through the caller's builders and, when code is "0", converts ret with
 * JsonToString into rows. Those rows go into the static list http_data or http_data_lasttime,
 * chosen by the function name, and callers read that list after the call returns. The other
 * methods build request bodies, read raw resources, pick malfunction resource IDs by code and
 * language, and format or shift times.
 */
package com.garrovo.uuaid.internet;

import android.util.Log;

import com.garrovo.uuaid.Application.JsonToString;
import com.garrovo.uuaid.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All members are static, so each row list is a single copy shared by every caller in the process.
 */
public class Tool {
	private static final String TAG = "Tool";
	/**
	 * Chunk size of 10240 bytes for both read loops; it limits only the size of each read, not the
	 * total size of the data read.
	 */
	static int BUFFERSIZE = (1024 * 10);
	/**return值*/
	public static List<Map<String, Object>> http_data = new ArrayList<Map<String, Object>>();
	/**
	 * Filled only by the getDayTravelLogDataNewIndex response, so that call leaves http_data
	 * untouched.
	 */
	public static List<Map<String, Object>> http_data_lasttime = new ArrayList<Map<String, Object>>();

	/**
	 * Reads the whole response and returns it as bytes after the date rewrite. Results go into the
	 * caller's builders: strCode and strWhat get the "code" and "what" fields, and strExp gets an
	 * error text. They are appended to, never cleared, so pass empty builders. Parsed rows replace
	 * http_data or http_data_lasttime.
	 */
	public static byte[] getByteArrayFromStream(InputStream inputStream,
			String function, StringBuilder strCode, StringBuilder strWhat,
			StringBuilder strExp) {
		// Stays null until the whole reply has been read and rewritten; the catch block relies on
		// this to tell a read failure from a parse failure.
		byte[] result = null;

		try {
			// Reads to end of stream and closes it, so the caller's stream cannot be reused
			// afterwards.
			String strResponse = InputStreamTOString(inputStream);
			JsonToString jts = new JsonToString();
			// 将 new Date(...) 包成字符串，使其可按JSON解析
			String strData = DateToString(strResponse);
			// These bytes use the platform default charset, while the stream itself was decoded as
			// UTF-8.
			result = strData.getBytes();
			// For this function no JSON is parsed: code is reported as "0", strWhat stays empty,
			// neither row list changes, and the caller gets only the bytes.
			if( function.equals("getSoftUpgradeInfo")) {
				strCode.append("0");
			} else {
				// A reply that is not a JSON object, or that lacks what or code, throws here or on
				// the next lines and lands in the catch with the data-format message, because
				// result is already set.
				JSONObject jsonObject = new JSONObject(strData);
				// what is appended before code is read, so a reply with no code still leaves
				// strWhat filled when the catch runs.
				strWhat.append(jsonObject.getString("what"));
				strCode.append(jsonObject.getString("code"));
				Log.i(TAG, function + ": "+strCode.toString() + ", " +strWhat.toString());
				// Any code other than "0" only logs what and leaves both row lists as they were.
				if(strCode.toString().equals("0")) {
					// The single | evaluates every comparison, but the outcome is the same as ||.
					// The prefix tests let suffixed names such as userReLogin_x share this branch.
					if ( function.equals("userLogin") | 
							function.startsWith("userReLogin_") | 
							function.startsWith("userLoginCheck")) {
						String StrRet = jsonObject.getString("ret");
						// The list is cleared in place before the new list from jsonData is
						// assigned. A caller holding the old reference therefore sees it emptied
						// but never sees the new rows.
						http_data.clear();
						// Empty text, the literal null and an empty array all count as no data,
						// and the list is left empty rather than keeping stale rows.
						if(StrRet.length() > 0 && !StrRet.equals("null") && !StrRet.equals("[]")) {
							http_data = jts.jsonData(null, null, StrRet, function);
						} else {
							Log.e(TAG, function+" getByteArrayFromStream--ret服务器返回数据无内容！");
						}
					} else if (function.equals("getDayTravelLogDataNew") | 
							function.equals("getDayTravelLogDataNew_exma") |
							function.equals("getDayTravelLogDataNew_index") |
							function.equals("getDayTravelLogDataNew_refresh_exma") |
							function.equals("getDayTravelLogDataNew_begin_exma") |
							function.equals("getDayTravelLogDataNew_refresh_msg") |
							function.equals("getDayTravelLogDataNew_refresh_msg_gz") |
							function.equals("getDayTravelLogDataNew_refresh_msg_jq") |
							function.equals("getDayTravelLogDataNew_refresh_msg_by") |
							function.equals("getDayTravelLogDataNew_msg") |
							function.equals("getDayTravelLogDataNew_refresh_driver") |
							function.equals("getDayTravelLogDataNew_driver") |
							function.equals("getDayTravelLogDataNew_refresh_tripreport") |
							function.equals("getDayTravelLogDataNew_tripreport") |
							function.equals("getDayTravelLogDataNew_refresh_currentposition") |
							function.equals("getDayTravelLogDataNew_currentposition") | 
							function.equals("getDayTravelLogDataNew_googlemap") | 
							function.equals("getDayTravelLogDataNew_refresh_googlemap")) {
						// Only these exact names match; an unlisted travel-log variant falls to
						// the last branch, which needs ret to be a JSON array.
						String StrRet = jsonObject.getString("ret");
						http_data.clear();
						if(StrRet.length() > 0 && !StrRet.equals("null") && !StrRet.equals("[]")) {
							http_data = jts.jsonData(null, null, StrRet, function);
						} else {
							Log.e(TAG, function+" getByteArrayFromStream--ret服务器返回数据无内容！");
						}
					} else if (function.equals("getDayTravelLogDataNewIndex")) {
						String StrRet = jsonObject.getString("ret");
						// This branch clears and refills only http_data_lasttime, so rows from an
						// earlier call stay in http_data.
						http_data_lasttime.clear();
						if(StrRet.length() > 0 && !StrRet.equals("null") && !StrRet.equals("[]")) {
							http_data_lasttime = jts.jsonData(null, null, StrRet, function);
						} else {
							Log.e(TAG, function+" getByteArrayFromStream--ret服务器返回数据无内容！");
						}
					} else {
						// Here ret must be a JSON array. Any other value throws, ends in the catch
						// below and leaves http_data with its old contents.
						JSONArray ArrayRet = jsonObject.getJSONArray("ret");
						http_data.clear();
						if(ArrayRet.length() > 0 && !ArrayRet.equals("null") && !ArrayRet.equals("[]")) {
							// The array goes in as the second argument together with an empty
							// string, where the other branches pass the ret text instead.
							http_data = jts.jsonData(null, ArrayRet, "", function);
						} else {
							Log.e(TAG, function+" getByteArrayFromStream--ret服务器返回数据无内容！");
						}
					}
				} else {
					Log.e(TAG, function+" 请求返回错误："+strWhat.toString());
				}
			}
		} catch(OutOfMemoryError e) {
			Log.e(TAG, "！！！！！！！！！！！！！内存溢出：" + function);
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG, function+" getByteArrayFromStream: " + e.getMessage()+"\n"+e.getStackTrace());
			// A non-null result means the reply was read and the failure came while parsing;
			// otherwise reading the stream failed.
			if (result != null) {
				strExp.append("数据分析出现错误！可能是数据格式不对应。");
			} else {
				strExp.append("获取服务器的响应数据出现错误！可能由网络错误造成。");
			}
		}
		// Null when reading failed or memory ran out before the bytes were built; otherwise the
		// rewritten reply, even when the code was not "0".
		return result;
	}

	// 用于解析服务器返回的byte数组
	public static String InputStreamTOString(InputStream in) throws Exception {
		// The whole reply is gathered before decoding, so a multi-byte UTF-8 character split
		// across two reads still decodes correctly.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[BUFFERSIZE];
		int count = -1;
		while ((count = in.read(data, 0, BUFFERSIZE)) != -1) {
			// A read that returns zero bytes is skipped and the loop reads again; only -1 ends it.
			if (count != 0)
				outStream.write(data, 0, count);
		}
		in.close();
		outStream.close();
		return new String(outStream.toByteArray(), "UTF-8");
	}

	public static String StringToDate(String ds) {
		// Returns the text between the first "(" and the first ")": "new Date(1500)" gives "1500".
		// With no ")" right is -1 and substring throws; with no "(" the text starts at index 0.
		int right = ds.indexOf(")");
		int left = ds.indexOf("(") + 1;
		return ds.substring(left, right);
	}

	/**
	 * Quotes each date, and only the ")" that closes it: new Date(1500) becomes "new Date(1500)",
	 * and a ")" inside a text stays as it is.
	 */
	public static String DateToString(String d_str) {
		// Because [^)]* cannot cross a ")", each date match ends at its own closing parenthesis,
		// and each date in a reply is quoted on its own.
		String converted = d_str.replaceAll("new Date\\(([^)]*)\\)",
				"\"new Date($1)\"");
		// Collapses the doubled quote left where a date was already followed by a quote in the
		// input.
		converted = converted.replace(")\"\"", ")\"");
		return converted;

	}

	public static String GetNowDate() {
		Date dt = new Date();
		// Uses the same pattern as before8time, so this output can be passed to it; Locale.US
		// keeps the digits ASCII and the zone is the device default.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
				Locale.US);
		return sdf.format(dt);
	}
	
	//读取resource下的资源文件
	public static class GetResource{
		/**
		 * Returns the raw bytes with no decoding and closes the given stream when done.
		 */
		public static byte[] readResource(InputStream inputStream) throws Exception
		 {
		  ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		  byte[] buffer = new byte[BUFFERSIZE];
		  int len = 0;
			 while ((len = inputStream.read(buffer)) != -1)
		  {
		   outputStream.write(buffer, 0, len);
		  }
			 inputStream.close();
		  outputStream.close();
		  return outputStream.toByteArray();
		 }
	}
	
	// 根据编码返回故障描述资源（按系统语言）
	public static int getXmlID(int carClass, int carType) {
		// Language comes from the device locale: "zh" picks the _zh files and every other language
		// picks _en. Codes 0 to 28 map to the file with the same number.
		int res_id;
		if (Locale.getDefault().getLanguage().compareTo("zh") == 0) {
			switch (carClass) {
			case 0:
				res_id = R.raw.malfunction_0_zh;
				break;
			case 1:
				res_id = R.raw.malfunction_1_zh;
				break;
			case 2:
				res_id = R.raw.malfunction_2_zh;
				break;
			case 3:
				res_id = R.raw.malfunction_3_zh;
				break;
			case 4:
				res_id = R.raw.malfunction_4_zh;
				break;
			case 5:
				res_id = R.raw.malfunction_5_zh;
				break;
			case 6:
				res_id = R.raw.malfunction_6_zh;
				break;
			case 7:
				res_id = R.raw.malfunction_7_zh;
				break;
			case 8:
				res_id = R.raw.malfunction_8_zh;
				break;
			case 9:
				res_id = R.raw.malfunction_9_zh;
				break;
			case 10:
				res_id = R.raw.malfunction_10_zh;
				break;
			case 11:
				res_id = R.raw.malfunction_11_zh;
				break;
			case 12:
				res_id = R.raw.malfunction_12_zh;
				break;
			case 13:
				res_id = R.raw.malfunction_13_zh;
				break;
			case 14:
				res_id = R.raw.malfunction_14_zh;
				break;
			case 15:
				res_id = R.raw.malfunction_15_zh;
				break;
			case 16:
				res_id = R.raw.malfunction_16_zh;
				break;
			case 17:
				res_id = R.raw.malfunction_17_zh;
				break;
			case 18:
				res_id = R.raw.malfunction_18_zh;
				break;
			case 19:
				res_id = R.raw.malfunction_19_zh;
				break;
			case 20:
				res_id = R.raw.malfunction_20_zh;
				break;
			case 21:
				res_id = R.raw.malfunction_21_zh;
				break;
			case 22:
				res_id = R.raw.malfunction_22_zh;
				break;
			case 23:
				res_id = R.raw.malfunction_23_zh;
				break;
			case 24:
				res_id = R.raw.malfunction_24_zh;
				break;
			case 25:
				res_id = R.raw.malfunction_25_zh;
				break;
			case 26:
				res_id = R.raw.malfunction_26_zh;
				break;
			case 27:
				res_id = R.raw.malfunction_27_zh;
				break;
			case 28:
				res_id = R.raw.malfunction_28_zh;
				break;
			// Only here does carType matter, and 1 selects the business file. The default branch
			// ignores carType, so carClass 30 with carType 1 still gets the plain 999 file.
			case 999:
				if (carType == 1)
					res_id = R.raw.business_malfunction_999_zh;
				else
					res_id = R.raw.malfunction_999_zh;
				break;

			default:
				// Any code without its own case, negative values included, falls back to the
				// general 999 file.
				res_id = R.raw.malfunction_999_zh;
			}
		} else {
			switch (carClass) {
			case 0:
				res_id = R.raw.malfunction_0_en;
				break;
			case 1:
				res_id = R.raw.malfunction_1_en;
				break;
			case 2:
				res_id = R.raw.malfunction_2_en;
				break;
			case 3:
				res_id = R.raw.malfunction_3_en;
				break;
			case 4:
				res_id = R.raw.malfunction_4_en;
				break;
			case 5:
				res_id = R.raw.malfunction_5_en;
				break;
			case 6:
				res_id = R.raw.malfunction_6_en;
				break;
			case 7:
				res_id = R.raw.malfunction_7_en;
				break;
			case 8:
				res_id = R.raw.malfunction_8_en;
				break;
			case 9:
				res_id = R.raw.malfunction_9_en;
				break;
			case 10:
				res_id = R.raw.malfunction_10_en;
				break;
			case 11:
				res_id = R.raw.malfunction_11_en;
				break;
			case 12:
				res_id = R.raw.malfunction_12_en;
				break;
			case 13:
				res_id = R.raw.malfunction_13_en;
				break;
			case 14:
				res_id = R.raw.malfunction_14_en;
				break;
			case 15:
				res_id = R.raw.malfunction_15_en;
				break;
			case 16:
				res_id = R.raw.malfunction_16_en;
				break;
			case 17:
				res_id = R.raw.malfunction_17_en;
				break;
			case 18:
				res_id = R.raw.malfunction_18_en;
				break;
			case 19:
				res_id = R.raw.malfunction_19_en;
				break;
			case 20:
				res_id = R.raw.malfunction_20_en;
				break;
			case 21:
				res_id = R.raw.malfunction_21_en;
				break;
			case 22:
				res_id = R.raw.malfunction_22_en;
				break;
			case 23:
				res_id = R.raw.malfunction_23_en;
				break;
			case 24:
				res_id = R.raw.malfunction_24_en;
				break;
			case 25:
				res_id = R.raw.malfunction_25_en;
				break;
			case 26:
				res_id = R.raw.malfunction_26_en;
				break;
			case 27:
				res_id = R.raw.malfunction_27_en;
				break;
			case 28:
				res_id = R.raw.malfunction_28_en;
				break;
			case 999:
				if (carType == 1)
					res_id = R.raw.business_malfunction_999_en;
				else
					res_id = R.raw.malfunction_999_en;
				break;

			default:
				res_id = R.raw.malfunction_999_en;

			}
		}
		return res_id;
	}

	// 根据编码返回故障描述资源（ntype为0时中文，否则英文）
	public static int getXmlIDLanguage(int carClass, int ntype, int carType) {
		// Same table as getXmlID, but the language comes from ntype instead of the locale: 0 gives
		// _zh, and every other value, negatives included, gives _en.
		int res_id;
		switch (ntype) {
		case 0:
			switch (carClass) {
			case 0:
				res_id = R.raw.malfunction_0_zh;
				break;
			case 1:
				res_id = R.raw.malfunction_1_zh;
				break;
			case 2:
				res_id = R.raw.malfunction_2_zh;
				break;
			case 3:
				res_id = R.raw.malfunction_3_zh;
				break;
			case 4:
				res_id = R.raw.malfunction_4_zh;
				break;
			case 5:
				res_id = R.raw.malfunction_5_zh;
				break;
			case 6:
				res_id = R.raw.malfunction_6_zh;
				break;
			case 7:
				res_id = R.raw.malfunction_7_zh;
				break;
			case 8:
				res_id = R.raw.malfunction_8_zh;
				break;
			case 9:
				res_id = R.raw.malfunction_9_zh;
				break;
			case 10:
				res_id = R.raw.malfunction_10_zh;
				break;
			case 11:
				res_id = R.raw.malfunction_11_zh;
				break;
			case 12:
				res_id = R.raw.malfunction_12_zh;
				break;
			case 13:
				res_id = R.raw.malfunction_13_zh;
				break;
			case 14:
				res_id = R.raw.malfunction_14_zh;
				break;
			case 15:
				res_id = R.raw.malfunction_15_zh;
				break;
			case 16:
				res_id = R.raw.malfunction_16_zh;
				break;
			case 17:
				res_id = R.raw.malfunction_17_zh;
				break;
			case 18:
				res_id = R.raw.malfunction_18_zh;
				break;
			case 19:
				res_id = R.raw.malfunction_19_zh;
				break;
			case 20:
				res_id = R.raw.malfunction_20_zh;
				break;
			case 21:
				res_id = R.raw.malfunction_21_zh;
				break;
			case 22:
				res_id = R.raw.malfunction_22_zh;
				break;
			case 23:
				res_id = R.raw.malfunction_23_zh;
				break;
			case 24:
				res_id = R.raw.malfunction_24_zh;
				break;
			case 25:
				res_id = R.raw.malfunction_25_zh;
				break;
			case 26:
				res_id = R.raw.malfunction_26_zh;
				break;
			case 27:
				res_id = R.raw.malfunction_27_zh;
				break;
			case 28:
				res_id = R.raw.malfunction_28_zh;
				break;
			case 999:
				if (carType == 1)
					res_id = R.raw.business_malfunction_999_zh;
				else
					res_id = R.raw.malfunction_999_zh;
				break;

			default:
				res_id = R.raw.malfunction_999_zh;
			}
			break;
		default:
			switch (carClass) {
			case 0:
				res_id = R.raw.malfunction_0_en;
				break;
			case 1:
				res_id = R.raw.malfunction_1_en;
				break;
			case 2:
				res_id = R.raw.malfunction_2_en;
				break;
			case 3:
				res_id = R.raw.malfunction_3_en;
				break;
			case 4:
				res_id = R.raw.malfunction_4_en;
				break;
			case 5:
				res_id = R.raw.malfunction_5_en;
				break;
			case 6:
				res_id = R.raw.malfunction_6_en;
				break;
			case 7:
				res_id = R.raw.malfunction_7_en;
				break;
			case 8:
				res_id = R.raw.malfunction_8_en;
				break;
			case 9:
				res_id = R.raw.malfunction_9_en;
				break;
			case 10:
				res_id = R.raw.malfunction_10_en;
				break;
			case 11:
				res_id = R.raw.malfunction_11_en;
				break;
			case 12:
				res_id = R.raw.malfunction_12_en;
				break;
			case 13:
				res_id = R.raw.malfunction_13_en;
				break;
			case 14:
				res_id = R.raw.malfunction_14_en;
				break;
			case 15:
				res_id = R.raw.malfunction_15_en;
				break;
			case 16:
				res_id = R.raw.malfunction_16_en;
				break;
			case 17:
				res_id = R.raw.malfunction_17_en;
				break;
			case 18:
				res_id = R.raw.malfunction_18_en;
				break;
			case 19:
				res_id = R.raw.malfunction_19_en;
				break;
			case 20:
				res_id = R.raw.malfunction_20_en;
				break;
			case 21:
				res_id = R.raw.malfunction_21_en;
				break;
			case 22:
				res_id = R.raw.malfunction_22_en;
				break;
			case 23:
				res_id = R.raw.malfunction_23_en;
				break;
			case 24:
				res_id = R.raw.malfunction_24_en;
				break;
			case 25:
				res_id = R.raw.malfunction_25_en;
				break;
			case 26:
				res_id = R.raw.malfunction_26_en;
				break;
			case 27:
				res_id = R.raw.malfunction_27_en;
				break;
			case 28:
				res_id = R.raw.malfunction_28_en;
				break;
			case 999:
				if (carType == 1)
					res_id = R.raw.business_malfunction_999_en;
				else
					res_id = R.raw.malfunction_999_en;
				break;

			default:
				res_id = R.raw.malfunction_999_en;

			}
		}
		return res_id;
	}

	// 减去本地时区偏移（含夏令时），将本地时间转为UTC时间
	public static String before8time(String time) {
		// One formatter both parses and prints in the default zone, so the output is the
		// wall-clock time moved back by that zone's offset.
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.US);

		Date parsed = null;
		try {
			// If parsing fails the error is only printed, parsed stays null, and setTime below
			// throws NullPointerException.
			parsed = formatter.parse(time);
		} catch (ParseException e1) {
			e1.printStackTrace();

		}

		// The calendar uses the default zone and is set to the parsed time, so the offsets read
		// below are those in effect at that moment.
		Calendar cal = Calendar.getInstance();
		cal.setTime(parsed);
		Log.i(TAG, "ZONE_OFFSET = " + cal.get(Calendar.ZONE_OFFSET)
				+ " DST_OFFSET = " + cal.get(Calendar.DST_OFFSET));
		// The offsets are those in effect at the parsed time. In a UTC+8 zone with no DST,
		// "2000-01-01 10:00:00" becomes "2000-01-01 02:00:00".
		long zoneOffsetTime = cal.get(Calendar.ZONE_OFFSET)
				+ cal.get(Calendar.DST_OFFSET);
		// Subtracting a negative offset moves the time forward: in a UTC-5 zone without DST,
		// 10:00:00 becomes 15:00:00.
		long utcTime = parsed.getTime() - zoneOffsetTime;
		Date utcDate = new Date(utcTime);
		return formatter.format(utcDate);
	}
	
	/**
	 * Builds a form-style POST body. A null paramValue drops the "&params=" key entirely.
	 * Otherwise the value is URL-encoded, e.g. "a b" gives "class=C&function=F&params=a+b".
	 * className and functionName are not encoded.
	 */
	public static byte[] paramToByte(String className, String functionName, String paramValue) {
		// Key and value are added together, so a null paramValue gives "class=C&function=F" with
		// no params key at all.
		String strParam = "&params=";
		if(paramValue == null) {
			strParam = "";
			paramValue = "";
		} else {
			 // The one-argument URLEncoder.encode uses the platform default charset and turns
			 // spaces into "+".
			 paramValue = URLEncoder.encode(paramValue);
		}
		String body = "class=" + className + "&function=" + functionName + strParam + paramValue;
		// The full body, parameters included, is written to the log.
		Log.i(TAG, "-----------------"+body);
		// The body is encoded with the platform default charset.
		return body.getBytes();
	}
}
