package com.rendara.data;

import com.google.gson.annotations.Since;

/**
 * Request parameters. The Gson version chosen per method decides which fields are sent: device
 * fields always, account fields from 1.2 (a tourist login at 1.1 sends none), the token from 1.3,
 * card fields from 1.4 and app_id from 1.6.
 */
public class Params {
    @Since(1.2)
    private String client_id;
    @Since(1.2)
    private String password;
    private String sn;
    @Since(1.3)
    private String token;
    private String hardware;
    private String version;
    private String device_id;
    /**
     * card_sn and card_pwd need version 1.4 or higher to be serialized; a lower version drops them
     * even when set.
     */
    @Since(1.4)
    private String card_sn;
    @Since(1.4)
    private String card_pwd;
    @Since(1.6)
    private String app_id;

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setHardware(String hardware) {
        this.hardware = hardware;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setCard_sn(String card_sn) {
        this.card_sn = card_sn;
    }

    public void setCard_pwd(String card_pwd) {
        this.card_pwd = card_pwd;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    @Override
    public String toString() {
        // Leaves out password, token, the card fields and app_id, so logs don't show them.
        return String.format("[Params: client_id=%s sn=%s hardware=%s version=%s device_id=%s]",
                client_id, sn, hardware, version, device_id);
    }
}
