/*
 * A SAX handler that parses a gateway response string and keeps the text of the
 * AWAuthenticationCertificate, UserId, Status and Description elements. startElement picks the
 * current tag from the element's local name, ignoring case, and characters stores text into the
 * field for that tag. endElement resets the tag to PARENT, so text after a closing tag is not
 * stored. Call parse once after construction. Only the certificate has a getter; the other fields
 * show up only in toString.
 */
package com.lanrilor.gateway.clientcert;

import android.util.Xml;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses the response from client cred payload into the class members.
 *
 */
public final class CertResponseParser extends DefaultHandler
{
    private final String xml;
    private ResponseTag tag;
    private String certificate;
    private String status;
    private String description;
    private String userId;

    public CertResponseParser(String xml)
    {
        this.xml = xml;
    }

    public final String getCertificate()
    {
        return certificate;
    }

    public final void parse() throws SAXException
    {
        if (xml == null) {
            // The explicit check gives a descriptive message before Xml.parse is reached.
            throw new NullPointerException("The class xml message is null.");
        }
        // Xml.parse calls this handler's callbacks synchronously, so the fields are filled once it
        // returns.
        Xml.parse(xml, this);
    }

    @Override
    public final void characters(char[] ch, int start, int length)
    {
        // text outside of any recognized tag is ignored
        if (tag == null) {
            // Text before the first element arrives while tag is still null.
            return;
        }
        switch (tag) {
            case STATUS:
                status = new String(ch, start, length);
                break;
            case DESC:
                description = new String(ch, start, length);
                break;
            case CERT:
                // SAX may deliver one element's text across several characters calls, so the
                // certificate appends each chunk: the chunks "MII" and "Bg" give "MIIBg".
                String value = certificate == null ? "" : certificate;
                certificate = value + new String(ch, start, length);
                break;
            case USERID:
                userId = new String(ch, start, length);
                break;
        }

    }

    @Override
    public final void endDocument()
    {
    }

    @Override
    public final void endElement(String uri, String localName, String qName)
    {
        // Every closing tag sets PARENT, which has no case in the switch above, so whitespace or
        // text between elements is dropped.
        tag = ResponseTag.PARENT;
    }

    @Override
    public final void endPrefixMapping(java.lang.String prefix)
    {
    }

    @Override
    public final void fatalError(SAXParseException exception)
            throws SAXParseException
    {
        // Rethrowing ends parse on malformed XML. SAXParseException is a SAXException, which
        // CertRequest catches.
        throw exception;
    }

    @Override
    public final void ignorableWhitespace(char[] ch, int start, int length)
    {
    }

    @Override
    public final void startDocument()
    {
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes)
    {
        // An element whose name is not listed leaves the tag unchanged, and after any end tag that
        // tag is PARENT.
        if (localName.equalsIgnoreCase("AWAuthenticationCertificate")) {
            tag = ResponseTag.CERT;
        } else if (localName.equalsIgnoreCase("UserId")) {
            tag = ResponseTag.USERID;
        } else if (localName.equalsIgnoreCase("Status")) {
            tag = ResponseTag.STATUS;
        } else if (localName.equalsIgnoreCase("Description")) {
            tag = ResponseTag.DESC;
        }
    }

    @Override
    public final void startPrefixMapping(java.lang.String prefix, java.lang.String uri)
    {
    }

    @Override
    public final String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("ClientCertResponseParser [mAuthCert=");
        builder.append(certificate);
        builder.append(", mStatus=");
        builder.append(status);
        builder.append(", mDescription=");
        builder.append(description);
        builder.append(", mUserId=");
        builder.append(userId);
        builder.append(", mTag=");
        builder.append(tag);
        builder.append("]");
        return builder.toString();
    }

    @Override
    public final void warning(SAXParseException exception)
    {
    }
}
