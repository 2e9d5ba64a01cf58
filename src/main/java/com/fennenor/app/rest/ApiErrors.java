/*
 * Integer error codes compared against API header codes and HTTP statuses. BaseCallback reacts to
 * only three of them: ERROR_AUTH, ERROR_EXTRA_REGISTER_REQUIRED and ERROR_CONTAINER_DISABLED. The
 * other values are plain constants with no behaviour attached.
 */
package com.fennenor.app.rest;

public class ApiErrors {

    /**
     * Negative values cannot collide numerically with the positive codes below.
     */
    public static final int NO_RESULTS = -1;

    public static final int UPDATE_SERVER = -2;

    public static final int ERROR_AUTH = 1;

    public static final int ERROR_INVALID_METHOD = 2;

    public static final int ERROR_INVALID_PARAMETERS = 3;

    public static final int ERROR_INVALID_FORMAT = 4;

    public static final int ERROR_USER_AUTH_GOOGLE = 6;

    public static final int ERROR_OBJECT_NOT_FOUND = 7;

    public static final int ERROR_REQUIRE_METHOD_POST = 8;

    public static final int ERROR_ALREADY_EXISTS = 9;

    public static final int ERROR_REQUIRED_METHOD_POST = 10;

    public static final int ERROR_MISSING_USERNAME = 11;

    public static final int ERROR_MISSING_PASSWORD = 12;

    public static final int ERROR_EMAIL_ALREADY_TAKEN = 13;

    public static final int ERROR_MISSING_DEVICEID = 14;

    public static final int ERROR_INEXISTENT_ACCOUNT = 15;

    /**
     * Declaration order is not numeric order: 18 sits here between 15 and 16, so look codes up by
     * value, not position.
     */
    public static final int ERROR_INACTIVE_ACCOUNT = 18;

    public static final int ERROR_WRONG_PASSWORD = 16;

    public static final int ERROR_MISSING_PARAMETER = 17;

    //Purchase specific http error
    public static final int ERROR_PURCHASE_INSUFICIENT_BALANCE = 5001;

    public static final int ERROR_PURCHASE_ALREADY_BOUGHT = 5002;

    public static final int ERROR_MAX_TRIBES_REACHED = 418;

    //Need to register extra data
    public static final int ERROR_EXTRA_REGISTER_REQUIRED = 5004;

    //Error in the SSL Handshake
    public static final int ERROR_SSL = 6003;


    /**
     * These two equal HTTP status codes. BaseCallback compares 423 both with a response header
     * code and with the HTTP status of a failed request.
     */
    public static final int ERROR_UNAUTHORIZED = 401;

    public static final int ERROR_CONTAINER_DISABLED = 423;

}
