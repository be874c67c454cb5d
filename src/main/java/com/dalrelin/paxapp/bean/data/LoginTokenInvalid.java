package com.dalrelin.paxapp.bean.data;

/** EventBus event: the server rejected the token (returnCode -100). */
public class LoginTokenInvalid {
    public int status;

    public LoginTokenInvalid(int status) {
        this.status = status;
    }
}
