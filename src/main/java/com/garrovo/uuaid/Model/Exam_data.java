/*
 * Holds one exam record as strings: six pairs of fields whose names end in _zh and _en, plus a
 * score and a date. Three constructors fill none, the twelve paired fields, or all fourteen, and
 * whatever a constructor skips stays null until its setter is called. No field is parsed or
 * validated, so the score and date keep whatever text callers supply.
 */
package com.garrovo.uuaid.Model;

/**
 * 考试资料类
 */
public class Exam_data {

    /**
     * Each stem (fuel, fire, speed, comp, gas, mal) appears twice, once with _zh and once with
     * _en; the constructors take them in that same pairwise order, so swapping two arguments
     * stores text under the wrong field without any error.
     */
    private String exma_fuel_zh;
    private String exma_fuel_en ;
    private String exma_fire_zh;
    private String exma_fire_en;
    private String exma_speed_zh;
    private String exma_speed_en;
    private String exma_comp_zh ;
    private String exma_comp_en ;
    private String exma_gas_zh;
    private String exma_gas_en;
    private String exma_mal_zh;
    private String exma_mal_en;
    /**
     * Kept as a String, so comparing or sorting scores needs the caller to convert them first.
     */
    private String exma_score;

    public String getExma_score() {
        return exma_score;
    }

    public void setExma_score(String exma_score) {
        this.exma_score = exma_score;
    }

    public String getExma_date() {
        return exma_date;
    }

    public void setExma_date(String exma_date) {
        this.exma_date = exma_date;
    }

    /**
     * Declared after its accessors but still an ordinary instance field; it starts null unless the
     * fourteen-argument constructor or setExma_date sets it.
     */
    private String exma_date;
    /**
     * Leaves all fourteen fields null, for callers that fill the object through setters.
     */
    public Exam_data() {
    }

    /**
     * Sets the twelve paired fields only; exma_score and exma_date stay null, so getExma_score
     * returns null for objects built here until setExma_score is called.
     */
    public Exam_data(String exma_fuel_zh, String exma_fuel_en, String exma_fire_zh, String exma_fire_en, String exma_speed_zh, String exma_speed_en,
                     String exma_comp_zh, String exma_comp_en, String exma_gas_zh, String exma_gas_en, String exma_mal_zh, String exma_mal_en) {
        this.exma_fuel_zh = exma_fuel_zh;
        this.exma_fuel_en = exma_fuel_en;
        this.exma_fire_zh = exma_fire_zh;
        this.exma_fire_en = exma_fire_en;
        this.exma_speed_zh = exma_speed_zh;
        this.exma_speed_en = exma_speed_en;
        this.exma_comp_zh = exma_comp_zh;
        this.exma_comp_en = exma_comp_en;
        this.exma_gas_zh = exma_gas_zh;
        this.exma_gas_en = exma_gas_en;
        this.exma_mal_zh = exma_mal_zh;
        this.exma_mal_en = exma_mal_en;
    }

    /**
     * Same as the twelve-argument form, with the score and date appended as the last two
     * arguments.
     */
    public Exam_data(String exma_fuel_zh, String exma_fuel_en, String exma_fire_zh, String exma_fire_en, String exma_speed_zh, String exma_speed_en,
                     String exma_comp_zh, String exma_comp_en, String exma_gas_zh, String exma_gas_en, String exma_mal_zh, String exma_mal_en,
                     String exma_score, String exma_date) {
        this.exma_fuel_zh = exma_fuel_zh;
        this.exma_fuel_en = exma_fuel_en;
        this.exma_fire_zh = exma_fire_zh;
        this.exma_fire_en = exma_fire_en;
        this.exma_speed_zh = exma_speed_zh;
        this.exma_speed_en = exma_speed_en;
        this.exma_comp_zh = exma_comp_zh;
        this.exma_comp_en = exma_comp_en;
        this.exma_gas_zh = exma_gas_zh;
        this.exma_gas_en = exma_gas_en;
        this.exma_mal_zh = exma_mal_zh;
        this.exma_mal_en = exma_mal_en;
        this.exma_score = exma_score;
        this.exma_date = exma_date;
    }

    public String getExma_fuel_zh() {
        return exma_fuel_zh;
    }

    /**
     * The parameter name differs from the field, so the bare assignment targets the field without
     * needing this; the same holds for every paired setter below.
     */
    public void setExma_fuel_zh(String exmaFuelZh) {
        exma_fuel_zh = exmaFuelZh;
    }

    public String getExma_fuel_en() {
        return exma_fuel_en;
    }

    public void setExma_fuel_en(String exmaFuelEn) {
        exma_fuel_en = exmaFuelEn;
    }

    public String getExma_fire_zh() {
        return exma_fire_zh;
    }

    public void setExma_fire_zh(String exmaFireZh) {
        exma_fire_zh = exmaFireZh;
    }

    public String getExma_fire_en() {
        return exma_fire_en;
    }

    public void setExma_fire_en(String exmaFireEn) {
        exma_fire_en = exmaFireEn;
    }

    public String getExma_speed_zh() {
        return exma_speed_zh;
    }

    public void setExma_speed_zh(String exmaSpeedZh) {
        exma_speed_zh = exmaSpeedZh;
    }

    public String getExma_speed_en() {
        return exma_speed_en;
    }

    public void setExma_speed_en(String exmaSpeedEn) {
        exma_speed_en = exmaSpeedEn;
    }

    public String getExma_comp_zh() {
        return exma_comp_zh;
    }

    public void setExma_comp_zh(String exmaCompZh) {
        exma_comp_zh = exmaCompZh;
    }

    public String getExma_comp_en() {
        return exma_comp_en;
    }

    public void setExma_comp_en(String exmaCompEn) {
        exma_comp_en = exmaCompEn;
    }

    public String getExma_gas_zh() {
        return exma_gas_zh;
    }

    public void setExma_gas_zh(String exmaGasZh) {
        exma_gas_zh = exmaGasZh;
    }

    public String getExma_gas_en() {
        return exma_gas_en;
    }

    public void setExma_gas_en(String exmaGasEn) {
        exma_gas_en = exmaGasEn;
    }

    public String getExma_mal_zh() {
        return exma_mal_zh;
    }

    public void setExma_mal_zh(String exmaMalZh) {
        exma_mal_zh = exmaMalZh;
    }

    public String getExma_mal_en() {
        return exma_mal_en;
    }

    public void setExma_mal_en(String exmaMalEn) {
        exma_mal_en = exmaMalEn;
    }
}
