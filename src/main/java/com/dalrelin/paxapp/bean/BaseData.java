package com.dalrelin.paxapp.bean;

/** An answer that carries only its return code. */
public class BaseData {
    public String returnCode;
}
