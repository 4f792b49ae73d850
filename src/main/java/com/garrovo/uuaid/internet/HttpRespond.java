/*
 * Progress codes from READY 0 to COMPLETE 100, plus GATWAP, passed to respond.
 */
package com.garrovo.uuaid.internet;

public interface HttpRespond {
    /**
     * 与连接状态相应的值
     */
    int READY = 0;
    int CONNECT = 20;
    int SEND = 50;
    int RECEIVE = 70;
    int COMPLETE = 100;
    int GATWAP=101;
    void respond(HttpConnect httpConnect,Object connID,int state);
}
