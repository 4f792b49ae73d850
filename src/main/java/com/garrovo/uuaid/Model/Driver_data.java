/*
 * Holds two string scores, safescore and encoscore, set together by the constructor and changeable
 * one at a time through setters; no parsing or checking is done.
 */
package com.garrovo.uuaid.Model;

public class Driver_data {

    private String  safescore;

    private String  encoscore;

    public Driver_data(String safescore, String encoscore) {
        this.safescore = safescore;
        this.encoscore = encoscore;
    }

    public String getSafescore() {
        return safescore;
    }

    public void setSafescore(String safescore) {
        this.safescore = safescore;
    }

    public String getEncoscore() {
        return encoscore;
    }

    public void setEncoscore(String encoscore) {
        this.encoscore = encoscore;
    }
}
