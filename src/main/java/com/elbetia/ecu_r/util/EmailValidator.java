package com.elbetia.ecu_r.util;

/**
 * E-mail check for the account forms; the same rule as JsonUtil.isValidEmail, so "" is invalid.
 */
public class EmailValidator {

    /**
     * Delegates to JsonUtil, so any change to that rule changes this check too.
     */
    public static boolean isValidEmail(String email) {
        return JsonUtil.isValidEmail(email);
    }
}
