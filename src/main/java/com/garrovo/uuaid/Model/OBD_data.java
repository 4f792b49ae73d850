/*
 * Holds one OBD record of strings plus an int packnum, filled either by the six-argument
 * constructor or field by field through setters; nothing is parsed or checked.
 */
package com.garrovo.uuaid.Model;

public class OBD_data {

    /**
     * obd id
     */
    private String obd_id;
    /**
     * 上次连接时间
     */
    private String last_connect_time;
    /**
     * db文件的名称
     */
    private String data_db_name;
    /**
     * 对应的数据配置文件
     */
    private String config_path;
    /**
     * xml_config 配置文件的内容
     */
    private String xml_config;

    /**
     * Has no default beyond Java's, so it is 0 after the no-argument constructor, while the String
     * fields are null.
     */
    private int packnum;
    public OBD_data() {
    }

    /**
     * Argument order differs from field order: packnum is fifth, between config_path and
     * xml_config, so callers must pass the XML content last, not right after config_path.
     */
    public OBD_data(String obd_id,String last_connect_time,String data_db_name,String config_path,int packnum,String xml_config) {
        this.obd_id = obd_id;
        this.last_connect_time = last_connect_time;
        this.data_db_name = data_db_name;
        this.config_path = config_path;
        this.packnum = packnum;
        this.xml_config = xml_config;
    }

    public String getObd_id() {
        return obd_id;
    }

    public void setObd_id(String obd_id) {
        this.obd_id = obd_id;
    }

    /**
     * Kept as text, so any time comparison needs the caller to parse it in its own format.
     */
    public String getLast_connect_time() {
        return last_connect_time;
    }

    public void setLast_connect_time(String last_connect_time) {
        this.last_connect_time = last_connect_time;
    }

    public String getData_db_name() {
        return data_db_name;
    }

    public void setData_db_name(String data_db_name) {
        this.data_db_name = data_db_name;
    }

    public String getConfig_path() {
        return config_path;
    }

    public void setConfig_path(String config_path) {
        this.config_path = config_path;
    }

    public String getXml_config() {
        return xml_config;
    }

    public void setXml_config(String xml_config) {
        this.xml_config = xml_config;
    }

    public int getPacknum() {
        return packnum;
    }

    public void setPacknum(int packnum) {
        this.packnum = packnum;
    }
}
