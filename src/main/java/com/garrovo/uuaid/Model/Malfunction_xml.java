/*
 * Mutable holder of four text fields, each starting as an empty string, so getters do not return
 * null unless a setter was given null; setters store values unchanged.
 */
package com.garrovo.uuaid.Model;

public class Malfunction_xml {

    private String code = "";

    private String desc = "";

    private String cause = "";

    private String resolvent = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getCause() {
        return cause;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public String getResolvent() {
        return resolvent;
    }

    public void setResolvent(String resolvent) {
        this.resolvent = resolvent;
    }

}
