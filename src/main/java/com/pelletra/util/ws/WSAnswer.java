package com.pelletra.util.ws;

import org.json.JSONObject;

/**
 * Result of a web-service call: success is false until set, sms holds the message and
 * dataAnswer the JSON data.
 */
public class WSAnswer {
    private boolean success;
    private String sms;
    private JSONObject dataAnswer;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getSms() {
        return sms;
    }

    public void setSms(String sms) {
        this.sms = sms;
    }

    public JSONObject getDataAnswer() {
        return dataAnswer;
    }

    public void setDataAnswer(JSONObject dataAnswer) {
        this.dataAnswer = dataAnswer;
    }
}
