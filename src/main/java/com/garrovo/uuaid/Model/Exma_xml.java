/*
 * Mutable holder of five text fields. Each starts as an empty string, so a getter returns null
 * only after a setter was given null. Setters store the value as given, with no trimming or
 * checks.
 */
package com.garrovo.uuaid.Model;

public class Exma_xml {

    private String code = "";

    private String ename = "";

    private String cname = "";

    private String fraction = "";

    private String sysclass = "";

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getFraction() {
        return fraction;
    }

    public void setFraction(String fraction) {
        this.fraction = fraction;
    }

    public String getSysclass() {
        return sysclass;
    }

    public void setSysclass(String sysclass) {
        this.sysclass = sysclass;
    }

}
