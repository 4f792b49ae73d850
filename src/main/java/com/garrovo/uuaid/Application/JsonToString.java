/*
 * Converts server responses into lists of string-keyed maps for the screens, and the function name
 * passed to jsonData chooses the conversion. Each branch reads fields from the JSON array, or for
 * a few names from the raw string. It turns epoch-millisecond timestamps into "yyyy-MM-dd
 * HH:mm:ss" text and appends one map per row to the list field. Two branches parse embedded XML
 * with DOM: alarm records for their threshold, and the last snapshot, whose element names are
 * matched against a code table that parseXml reads with SAX from a raw resource. Because the list
 * lives on the instance, repeated calls on the same object keep appending to the one returned
 * list.
 */
package com.garrovo.uuaid.Application;

import android.util.Log;

import com.garrovo.uuaid.ExmaActivity;
import com.garrovo.uuaid.Global_data;
import com.garrovo.uuaid.Model.Exma_xml;
import com.garrovo.uuaid.R;
import com.garrovo.uuaid.internet.Tool;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class JsonToString {

    private static final String TAG = "JsonToString";
    /**
     * Every branch uses this formatter. It formats in the device's default time zone; Locale.US
     * only fixes digits and symbols. SimpleDateFormat must not be used from two threads at once,
     * so an instance should stay on one thread.
     */
    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    /**
     * Holds the row currently being built. Each branch assigns a fresh HashMap before filling it,
     * so rows already added to the list are not overwritten.
     */
    Map<String, Object> map;
    /**
     * jsonData returns this list and never clears it, so a second call on the same instance
     * returns the earlier rows followed by the new ones.
     */
    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

    /**
     * Picks a conversion by function and returns the list field. json_str is read only by the
     * travel-log-time and login branches; every other name reads json_array and needs it non-null,
     * and json_object is never read. Names that match no branch add nothing. Missing keys raise
     * JSONException, and non-numeric numbers raise NumberFormatException, to the caller.
     */
    public List<Map<String, Object>> jsonData(JSONObject json_object, JSONArray json_array, String json_str, String function) throws JSONException {

        // Stays 0 for the two branches that read json_str, so the array loops below run zero times
        // for them.
        int length = 0;

        // Uses | rather than ||, so every equals call runs, but the result is the same boolean OR.
        // These names take json_str as one timestamp and yield a single row holding only "time".
        // None of them appears in the second chain, so the method then returns that one-row list.
        if (function.equals("getDayTravelLogDataNew") |
                function.equals("getDayTravelLogDataNew_exma") | function.equals("getDayTravelLogDataNew_index") |
                function.equals("getDayTravelLogDataNew_refresh_exma") | function.equals("getDayTravelLogDataNew_begin_exma") |
                function.equals("getDayTravelLogDataNew_refresh_msg") | function.equals("getDayTravelLogDataNew_refresh_msg_gz") | function.equals("getDayTravelLogDataNew_refresh_msg_jq") | function.equals("getDayTravelLogDataNew_refresh_msg_by") |
                function.equals("getDayTravelLogDataNew_msg") | function.equals("getDayTravelLogDataNew_refresh_driver") |
                function.equals("getDayTravelLogDataNew_driver") | function.equals("getDayTravelLogDataNew_refresh_tripreport") |
                function.equals("getDayTravelLogDataNew_tripreport") | function.equals("getDayTravelLogDataNew_refresh_currentposition") |
                function.equals("getDayTravelLogDataNew_currentposition") | function.equals("getDayTravelLogDataNew_googlemap") |
                function.equals("getDayTravelLogDataNew_refresh_googlemap") | function.equals("getDayTravelLogDataNewIndex")) {
            map = new HashMap<String, Object>();
            // The result of Tool.StringToDate goes through Long.valueOf, and Date takes it as
            // milliseconds since the epoch.
            long l_time = Long.valueOf(Tool.StringToDate(json_str));
            Date dtrip_time = new Date(l_time);
            String strip_time = formatter.format(dtrip_time);
            map.put("time", strip_time);
            list.add(map);
        } else if (function.equals("userLogin") || function.startsWith("userReLogin_")) {
            JSONObject oj = new JSONObject(json_str);
            String user_id = oj.getString("id");
            map = new HashMap<String, Object>();
            map.put("user_id", user_id);
            list.add(map);
            return list;
        } else {
            // Every other name needs json_array here; a null array throws NullPointerException.
            length = json_array.length();
        }

        // Aggregates all trips into one summary row. Example: trips with mileage "10.5" and "4.5"
        // and fuelConsumption "1.2" and "0.6" give sub_mileage 15.00 and sub_fuelConsumption 1.80.
        // They also give kil_fuelConsumption 1.8 / 15 * 100 = 12.00 and emissions 1.8 * 2.70 =
        // 4.86.
        if (function.equals("getDayTravelLogData") | function.equals("getDayTravelLogData_week") | function.equals("getDayTravelLogData_refresh")) {
            map = new HashMap<String, Object>();
            Float sub_mileage = 0f;
            long sub_drivringlong = 0;
            float sub_fuelConsumption = 0f;
            List<List<String>> lls = new ArrayList<List<String>>();

            for (int i = 0; i < length; i++) {
                JSONObject oj = json_array.getJSONObject(i);
                sub_mileage += Float.valueOf(oj.getString("mileage"));
                sub_fuelConsumption += Float.valueOf(oj.getString("fuelConsumption"));
                // Each trip's duration is endTime minus beginTime in milliseconds, so a trip whose
                // end precedes its begin lowers the total.
                Date d_endtime = new Date(Long.valueOf(Tool.StringToDate(oj.getString("endTime"))));
                Log.i(TAG, "-----------endtime" + "" + formatter.format(d_endtime));
                long l_end = d_endtime.getTime();
                Date d_beginTime = new Date(Long.valueOf(Tool.StringToDate(oj.getString("beginTime"))));
                Log.i(TAG, "-----------begintime" + "" + formatter.format(d_beginTime));
                long l_start = d_beginTime.getTime();
                long diff = d_endtime.getTime() - d_beginTime.getTime();
                sub_drivringlong = sub_drivringlong + diff;

                // One entry per trip in all_list, in a fixed order: index 0 end time, 1 start
                // time, 2 mileage, 3 fuelConsumption. DateFormat.format accepts the long values as
                // milliseconds.
                List<String> ls = new ArrayList<String>();
                ls.clear();
                ls.add(formatter.format(l_end));
                ls.add(formatter.format(l_start));
                ls.add(oj.getString("mileage"));
                ls.add(oj.getString("fuelConsumption"));
                lls.add(ls);
            }
            map.clear();
            map.put("length", length);
            map.put("sub_mileage", String.format(Locale.US, "%.2f", sub_mileage));
            // Total driving time in milliseconds, stored as a Long, unlike the other totals, which
            // are strings with two decimals.
            map.put("sub_drivringlong", sub_drivringlong);
            map.put("sub_fuelConsumption", String.format(Locale.US, "%.2f", sub_fuelConsumption));

            float kil_fuelConsumption = 0f;
            // Guards the per-100 ratio against division by zero; with no trips or zero total
            // mileage it stays "0.00".
            if (sub_mileage != 0) {
                kil_fuelConsumption = (sub_fuelConsumption / sub_mileage) * 100;
            }
            map.put("kil_fuelConsumption", String.format(Locale.US, "%.2f", kil_fuelConsumption));

            // money is always the Integer 0 here.
            map.put("money", 0);

            float emissions = sub_fuelConsumption * 2.70f;
            map.put("emissions", String.format(Locale.US, "%.2f", emissions));
            map.put("all_list", lls);
            list.add(map);
        } else if (function.equals("getAlarmList") || function.equals("getAlarmList_week")) {
            DocumentBuilder domBuild_alarm;
            NodeList root_alarm;
            Node n_item;
            String n_name;
            for (int i = 0; i < length; i++) {
                // Kept when alarmInfo is not parseable XML or has no threshold child. Also kept
                // when the threshold element is empty: getFirstChild returns null, and the catch
                // below absorbs the resulting NullPointerException.
                String threshold = "--";
                map = new HashMap<String, Object>();
                JSONObject oj = json_array.getJSONObject(i);
                String time = oj.getString("d_time");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.valueOf(Tool.StringToDate(time)));
                String s_time = formatter.format(calendar.getTime());

                String str_xml_alarm = oj.getString("alarmInfo");
                try {
                    DocumentBuilderFactory domFactory_alarm = DocumentBuilderFactory.newInstance();
                    domBuild_alarm = domFactory_alarm.newDocumentBuilder();
                    StringReader s_reader_alarm = new StringReader(str_xml_alarm);
                    InputSource ips_alarm = new InputSource(s_reader_alarm);
                    Document doc_alarm = domBuild_alarm.parse(ips_alarm);
                    Element root_element_alarm = doc_alarm.getDocumentElement();
                    root_alarm = root_element_alarm.getChildNodes();
                    for (int rr = 0; rr < root_alarm.getLength(); rr++) {
                        n_item = root_alarm.item(rr);
                        if (n_item.getNodeType() == Node.ELEMENT_NODE) {
                            n_name = n_item.getNodeName();
                            if (n_name.equals("threshold")) {
                                threshold = n_item.getFirstChild().getNodeValue();
                            }
                        }
                    }
                } catch (Exception e) {
                    // Any failure, including malformed XML, is only printed, and the row is still
                    // added with whatever threshold was set.
                    e.printStackTrace();
                }
                String alarmType = oj.getString("alarmType");
                map.put("time", s_time);
                map.put("alarmType", alarmType);
                map.put("threshold", threshold);
                list.add(map);
            }
        } else if (function.equals("getMalfunctionData")) {
            for (int i = 0; i < length; i++) {
                map = new HashMap<String, Object>();
                JSONObject oj = json_array.getJSONObject(i);
                String time = oj.getString("d_time");
                Date d_time = new Date(Long.valueOf(Tool.StringToDate(time)));
                String s_time = formatter.format(d_time);
                String displayCode = oj.getString("displayCode");
                String type = oj.getString("type");
                String car_type = oj.getString("car_type");
                map.put("time", s_time);
                map.put("displayCode", displayCode);
                map.put("type", type);
                map.put("car_type", car_type);
                list.add(map);
            }
        } else if (function.equals("getLastSnapshotData")) {
            // Sets the application object's snapshot flag to 1 before any parsing, so the flag is
            // set even if parsing later fails.
            Global_data globalData = (Global_data) ExmaActivity.getExmaActivity().getApplicationContext();
            globalData.setM_isLastSnapshotData(1);
            String str_xml = null;
            // Only the data string of the last array element survives this loop. An empty array
            // leaves str_xml null, and the StringReader constructor then throws
            // NullPointerException, which none of the catches below handle.
            for (int i = 0; i < length; i++) {
                JSONObject oj = json_array.getJSONObject(i);
                str_xml = oj.getString("data");
            }
            try {
                DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
                DocumentBuilder domBuild = domFactory.newDocumentBuilder();
                StringReader s_reader = new StringReader(str_xml);
                InputSource ips = new InputSource(s_reader);
                Document doc = domBuild.parse(ips);
                Element root_element = doc.getDocumentElement();
                // getElementsByTagName returns every descendant named data in document order, not
                // only direct children of the root.
                NodeList root = root_element.getElementsByTagName("data");
                // The code table is reread from the raw resource on every call. parseXml returns
                // null when the SAX parser cannot be created.
                List<Exma_xml> dataClasses = parseXml();
                for (int r = 0; r < root.getLength(); r++) {
                    Element data_element = (Element) root.item(r);
                    NodeList data_list = data_element.getChildNodes();
                    for (int jj = 0; jj < data_list.getLength(); jj++) {
                        Node n_data = data_list.item(jj);
                        if (n_data.getNodeType() == Node.ELEMENT_NODE) {
                            String data_name = n_data.getNodeName();
                            // Elements with no child nodes are skipped and produce no row.
                            if (n_data.hasChildNodes()) {
                                String data_value = n_data.getFirstChild().getNodeValue();
                                for (Exma_xml dataClass : dataClasses) {
                                    // Element names are compared after prefixing "0", so an
                                    // element named A1 matches the code "0A1". Every matching
                                    // table entry adds its own row: duplicate codes give duplicate
                                    // rows, and unmatched elements give none.
                                    if (("0" + data_name).equals(dataClass.getCode())) {
                                        map = new HashMap<String, Object>();
                                        map.put("cname", dataClass.getCname());
                                        map.put("ename", dataClass.getEname());
                                        map.put("fraction", dataClass.getFraction());
                                        map.put("sysclass", dataClass.getSysclass());
                                        map.put("datavalue", data_value);
                                        map.put("code", dataClass.getCode());
                                        list.add(map);
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (SAXException e) {
                // Parse failures are only printed; rows added before the failure stay in the list.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (FactoryConfigurationError e) {
                e.printStackTrace();
            }
        } else if (function.equals("getMalfunctionData_exma")) {
            for (int i = 0; i < length; i++) {
                map = new HashMap<String, Object>();
                JSONObject oj = json_array.getJSONObject(i);
                String time = oj.getString("d_time");
                Date d_time = new Date(Long.valueOf(Tool.StringToDate(time)));
                String s_time = formatter.format(d_time);
                String displayCode = oj.getString("displayCode");
                String car_type = oj.getString("car_type");
                map.put("time", s_time);
                map.put("displayCode", displayCode);
                map.put("car_type", car_type);
                list.add(map);
            }
        } else if (function.equals("safeDriving")) {
            // Reads only the first array element; an empty array makes getJSONObject(0) throw
            // JSONException.
            for (int i = 0; i < 1; i++) {
                map = new HashMap<String, Object>();
                JSONObject oj = json_array.getJSONObject(i);

                String safeMark = oj.getString("safeMark");
                String safeScore = oj.getString("safeScore");

                String time = oj.getString("d_time");
                Date d_time = new Date(Long.valueOf(Tool.StringToDate(time)));
                String s_time = formatter.format(d_time);

                JSONArray jsonArray2 = oj.getJSONArray("safeList");
                List<Map<String, Long>> alarmType_list = new ArrayList<Map<String, Long>>();

                // Builds one alarmType/alarmTime pair per safeList entry. alarmTime is endTime
                // minus beginTime in milliseconds for types 9, 10, 11 and 13, and 0 for every
                // other type. sub_drivringlong restarts at 0 for each entry, so it holds that
                // entry's own duration, not a running total.
                for (int j = 0; j < jsonArray2.length(); j++) {
                    Map<String, Long> map1 = new HashMap<String, Long>();
                    JSONObject oj2 = jsonArray2.getJSONObject(j);
                    long sub_drivringlong = 0;
                    // alarmType arrives as a string; a non-numeric value makes parseLong throw
                    // NumberFormatException.
                    long alarmType = Long.parseLong(oj2.getString("alarmType"));

                    if (alarmType == 9 || alarmType == 10 || alarmType == 11 || alarmType == 13) {
                        Date d_endtime = new Date(Long.valueOf(Tool.StringToDate(oj2.getString("endTime"))));
                        Date d_beginTime = new Date(Long.valueOf(Tool.StringToDate(oj2.getString("beginTime"))));
                        long diff = d_endtime.getTime() - d_beginTime.getTime();
                        sub_drivringlong = sub_drivringlong + diff;
                    }
                    map1.put("alarmType", alarmType);
                    map1.put("alarmTime", sub_drivringlong);
                    alarmType_list.add(map1);
                }
                map.put("time", s_time);
                map.put("safeMark", safeMark);
                map.put("safeScore", safeScore);
                map.put("alarm_types", alarmType_list);
                list.add(map);
            }
        } else if (function.equals("encoDriving")) {
            // Mirrors safeDriving with encoMark, encoScore and encoList. It again reads only the
            // first array element and times only alarm types 9, 10, 11 and 13.
            for (int i = 0; i < 1; i++) {
                map = new HashMap<String, Object>();
                JSONObject oj = json_array.getJSONObject(i);

                String encoMark = oj.getString("encoMark");
                String encoScore = oj.getString("encoScore");

                String time = oj.getString("d_time");
                Date d_time = new Date(Long.valueOf(Tool.StringToDate(time)));
                String s_time = formatter.format(d_time);

                JSONArray jsonArray2 = oj.getJSONArray("encoList");
                List<Map<String, Long>> alarmType_list = new ArrayList<Map<String, Long>>();

                for (int j = 0; j < jsonArray2.length(); j++) {
                    Map<String, Long> map1 = new HashMap<String, Long>();
                    JSONObject oj2 = jsonArray2.getJSONObject(j);
                    long sub_drivringlong = 0;
                    long alarmType = Long.parseLong(oj2.getString("alarmType"));

                    if (alarmType == 9 || alarmType == 10 || alarmType == 11 || alarmType == 13) {
                        Date d_endtime = new Date(Long.valueOf(Tool.StringToDate(oj2.getString("endTime"))));
                        Date d_beginTime = new Date(Long.valueOf(Tool.StringToDate(oj2.getString("beginTime"))));
                        long diff = d_endtime.getTime() - d_beginTime.getTime();
                        sub_drivringlong = sub_drivringlong + diff;
                    }
                    map1.put("alarmType", alarmType);
                    map1.put("alarmTime", sub_drivringlong);
                    alarmType_list.add(map1);
                }

                map.put("encoMark", encoMark);
                map.put("encoScore", encoScore);
                map.put("time", s_time);
                map.put("alarm_types", alarmType_list);
                list.add(map);
            }
        } else if (function.equals("getCarFile")) {
            // One row per car, storing id, vehicleNO, carClass and oilPrice under snake_case keys.
            for (int i = 0; i < length; i++) {
                map = new HashMap<String, Object>();
                JSONObject oj = json_array.getJSONObject(i);
                String car_id = oj.getString("id");
                String car_no = oj.getString("vehicleNO");
                String car_class = oj.getString("carClass");
                String oil_price = oj.getString("oilPrice");
                map.put("car_id", car_id);
                map.put("car_no", car_no);
                map.put("car_class", car_class);
                map.put("oil_price", oil_price);
                list.add(map);
            }
        } else if (function.equals("getRemindersByUser")) {
            // One row per reminder; car_id is taken from the record's id field.
            for (int i = 0; i < length; i++) {
                map = new HashMap<String, Object>();
                JSONObject oj = json_array.getJSONObject(i);
                String car_id = oj.getString("id");
                String is_reminder = oj.getString("isReminder");
                String total_miles = oj.getString("totalMiles");
                map.put("car_id", car_id);
                map.put("is_reminder", is_reminder);
                map.put("total_miles", total_miles);
                list.add(map);
            }

        } else if (function.equals("getLatestGPS") | function.equals("getLatestGPS_refresh") | function.equals("getLatestGPS_googlemap") | function.equals("getLatestGPS_refresh_googlemap")) {
            // The four GPS names share this branch. It renames lat and lng to latitude and
            // longitude and formats collect_datetime; every key read must be present or getString
            // throws.
            for (int i = 0; i < length; i++) {
                map = new HashMap<String, Object>();
                JSONObject oj = json_array.getJSONObject(i);
                String time = oj.getString("collect_datetime");
                Date d_time = new Date(Long.valueOf(Tool.StringToDate(time)));
                String s_time = formatter.format(d_time);
                String car_id = oj.getString("car_id");
                String latitude = oj.getString("lat");
                String longitude = oj.getString("lng");
                String rpm = oj.getString("rpm");
                String direction = oj.getString("direction");
                String speed = oj.getString("speed");
                String latitude_way = oj.getString("latitude_way");
                String longitude_way = oj.getString("longitude_way");

                map.put("car_id", car_id);
                map.put("time", s_time);
                map.put("latitude", latitude);
                map.put("longitude", longitude);
                map.put("rpm", rpm);
                map.put("direction", direction);
                map.put("speed", speed);
                map.put("latitude_way", latitude_way);
                map.put("longitude_way", longitude_way);
                list.add(map);
            }
        } else if (function.equals("getGPSData")) {
            // Uses different keys from the branch above (time, latitude, longitude, lat_way,
            // long_way) and reads no car_id or direction.
            for (int i = 0; i < length; i++) {
                map = new HashMap<String, Object>();
                JSONObject oj = json_array.getJSONObject(i);
                String time = oj.getString("time");
                Date d_time = new Date(Long.valueOf(Tool.StringToDate(time)));
                String s_time = formatter.format(d_time);
                String latitude = oj.getString("latitude");
                String longitude = oj.getString("longitude");
                String rpm = oj.getString("rpm");
                String speed = oj.getString("speed");
                String latitude_way = oj.getString("lat_way");
                String longitude_way = oj.getString("long_way");

                map.put("time", s_time);
                map.put("latitude", latitude);
                map.put("longitude", longitude);
                map.put("rpm", rpm);
                map.put("speed", speed);
                map.put("latitude_way", latitude_way);
                map.put("longitude_way", longitude_way);

                list.add(map);
            }
        }

        // Every name reaches this line except userLogin and userReLogin_*, which return the same
        // list earlier.
        return list;
    }


    /**
     * Loads the code table from the raw resource exmadataclass through Exmaxml_Handler, which
     * receives the list to fill. Any exception is printed and whatever was collected is returned.
     * If the parser or reader cannot be created, the list is never assigned and null is returned.
     */
    private List<Exma_xml> parseXml() {
        // 获得一个SAX解析器工厂
        SAXParserFactory factory = SAXParserFactory.newInstance();
        factory.setNamespaceAware(true); // the handler matches localName, which a plain parser leaves empty

        List<Exma_xml> dataClasses = null;
        try {
            // 通过工厂创建一个SAX解析器
            SAXParser parser = factory.newSAXParser();
            // 通过SAX解析器创建读取器
            XMLReader reader = parser.getXMLReader();

            dataClasses = new ArrayList<Exma_xml>();
            // 设置内容处理器
            Exmaxml_Handler handler = new Exmaxml_Handler(dataClasses);
            reader.setContentHandler(handler);
            // 解析文件
            InputStream in = ExmaActivity.getExmaActivity().getResources().openRawResource(R.raw.exmadataclass);
            InputSource is = new InputSource(in);
            reader.parse(is);
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataClasses;
    }


}
