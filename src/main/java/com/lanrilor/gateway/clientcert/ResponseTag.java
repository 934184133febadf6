package com.lanrilor.gateway.clientcert;

/**
 * <p>Enum constants used in the SAX parsing of
 * the Gateway certificate response. Designates
 * the current tag so that CharacterData in the
 * appropriate members of CertResponseParser can be updated
 * with the proper value.</p>
 *
 */
public enum ResponseTag
{
    /**
     * The Status tag of a response.
     */
    STATUS, /**
     * The description tag of a response.
    */
    DESC,
    /**
     * The "certficate" tag of a response.
     */
    CERT, /**
     * The user id tag of a response.
     */
    USERID, /**
     * Values only have meaning once @endElement is called for each tag.
     */
    PARENT
}
