/*
 * Holds a numeric result code and a message as mutable fields; the message stays null until setMsg
 * is called.
 */
package com.example.uniplugin_dsbluetooth.bean;

/**
 * Reply of a command: code 0 unless set otherwise, and a message.
 */
public class ResultBean {
    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
