package com.igexin.sdk;

/**
 * STAND-IN for the Getui push SDK's broadcast keys: the bundle's "action" says what the broadcast
 * carries, the client id ("clientid") or a message ("payload", bytes).
 */
public class PushConsts {
    public static final String CMD_ACTION = "action";
    public static final int GET_MSG_DATA = 10001;
    public static final int GET_CLIENTID = 10002;
}
