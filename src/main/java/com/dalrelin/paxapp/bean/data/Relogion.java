package com.dalrelin.paxapp.bean.data;

/** EventBus event: the home tabs are about to be rebuilt; the pages reset their order state. */
public class Relogion {
}
