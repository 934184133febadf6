package com.lanrilor.securechannel;

/**
 * Defines the options for security levels that can be used on secure channel requests.
 */
public enum SecurityLevel {

    UNKNOWN(0),
	NONE(1),
	SIGN_AND_ENCRYPT(2);

    public int value;

    // Private constructor that allows us to assign an integer value to each enum constant.
    SecurityLevel(int value) { this.value = value; }

    public static SecurityLevel fromName(String name) {
        SecurityLevel ret;
        if (name.equalsIgnoreCase(NONE.toString())) {
            ret = NONE;
        }
        else if (name.equalsIgnoreCase(SIGN_AND_ENCRYPT.toString()) || name.equalsIgnoreCase("signEncrypt")) {
            ret = SIGN_AND_ENCRYPT;
        }
        else {
            ret = UNKNOWN;
        }

        return ret;
    }
}
