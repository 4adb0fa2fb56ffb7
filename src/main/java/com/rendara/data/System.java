/*
 * Message header mapped by Gson, holding version, sender, signature, time and nonce strings that
 * all default to empty. When the Gson instance is built with a version below 2.0, the nonce field
 * is skipped on both reading and writing.
 */
package com.rendara.data;

import com.google.gson.annotations.Since;

public class System {

    private String version = "";
    private String from = "";
    private String sign = "";
    private String time = "";

    //V2.0
    @Since(2.0)
    private String nonce = "";

    public void setVersion(String version){
        this.version = version;
    }
    public String getVersion(){
        return version;
    }

    public void setFrom(String from){
        this.from = from;
    }
    public String getFrom(){
        return from;
    }

    public void setSign(String sign){
        this.sign = sign;
    }
    public String getSign(){
        return sign;
    }

    public void setTime(String time){
        this.time = time;
    }
    public String getTime(){
        return time;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    @Override
    public String toString() {
        // The nonce is left out of this text form.
        return String.format("[System: version=%s from=%s sign=%s time=%s]", version, from, sign, time);
    }
}
