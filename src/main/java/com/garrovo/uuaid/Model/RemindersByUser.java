/*
 * Wraps a list of string maps, starting empty; the constructor and setter store the given list
 * itself, so the caller and this object share it.
 */
package com.garrovo.uuaid.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 指定用户的提醒列表
 */
public class RemindersByUser {
    List<Map<String ,String>> m_list = new ArrayList<>();

    public RemindersByUser(){

    }
    public RemindersByUser(List<Map<String, String>> m_list) {
        this.m_list = m_list;
    }

    public List<Map<String, String>> getM_list() {
        return m_list;
    }

    public void setM_list(List<Map<String, String>> m_list) {
        this.m_list = m_list;
    }

}
