package com.sydenex.sjtravel.util;

/**
 * Request, result and message codes shared by the screens and the login flow. They are switch
 * cases and activity result codes, so each is distinct and none is RESULT_OK or RESULT_CANCELED.
 */
public class ActionCode {
    public static final int ACTION_CHOOSE_CITY = 101;
    public static final int ACTION_BACK = 102;

    public static final int BIND_IS_SUCCESS = 201;
    public static final int BIND_IS_CANCEL = 202;
    public static final int BIND_IS_ERROR = 203;
    public static final int USER_IS_BIND = 204;
    public static final int USER_IS_LOGIN = 205;
    public static final int CHECK_IS_ERROR = 206;
    public static final int CHECK_REQUEST_ERROR = 207;
    public static final int LOGIN_IS_ERROR = 208;
    public static final int LOGIN_REQUEST_ERROR = 209;
    public static final int REGISTER_IS_ERROR = 210;
    public static final int REGISTER_REQUEST_ERROR = 211;

    public static final int LOGIN_TYPE_QQ = 301;
    public static final int LOGIN_TYPE_WB = 302;
    public static final int LOGIN_TYPE_WX = 303;
}
