/*
 * Builds the body of the check-in message. create reads the device certificate file into a plist
 * along with a version, the bundle id and a fresh random UUID challenge. encryptPayload serializes
 * that plist, encrypts it as an enveloped CMS message for the server certificate, and wraps the
 * result with the device uid and type in an outer plist XML. The challenge is kept so the caller
 * can later compare it with the one the server returns in its handshake.
 */
package com.lanrilor.securechannel;

import android.util.Base64;
import android.util.Xml;

import com.lanrilor.core.BinaryData;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;
import com.lanrilor.plist.PlistDict;
import com.lanrilor.util.LanriLorLog;
import com.lanrilor.util.StringPair;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.StringWriter;
import java.util.UUID;

import org.xmlpull.v1.XmlSerializer;

final class CheckInPayload {

    /**
     * A new random UUID per payload, so each check-in carries its own challenge, which the
     * handshake reply must echo back.
     */
    private final String challenge = UUID.randomUUID().toString();
    private PlistDict plist;

    private CheckInPayload() { }

    /**
     * identity.first must name the device certificate file; if reading it fails, the error is only
     * logged and the plist has no 'certificate' entry.
     */
    static CheckInPayload create(String bundleId, StringPair identity) {
        CheckInPayload payload = new CheckInPayload();
        payload.plist = new PlistDict();

        try {
            RandomAccessFile randomAccessFile = new RandomAccessFile(identity.first, "r");
            byte[] certificateBuf = new byte[(int) randomAccessFile.length()];
            randomAccessFile.read(certificateBuf);
            payload.plist.put("certificate", new BinaryData(certificateBuf));
            LanriLorLog.debug("Device certificate:\r\n" + Base64.encodeToString(certificateBuf, Base64.NO_WRAP));
            randomAccessFile.close();
        } catch (Exception e) {
            LanriLorLog.error("Exception while generating CheckInPayload", e.getMessage());
        }

        payload.plist.put("version", "1.0");
        payload.plist.put("bundleId", bundleId);
        payload.plist.put("challenge", payload.challenge);

        return payload;
    }

    final String getChallenge() { return challenge; }

    /**
     * Builds the payload for check-in request messages and encrypts it as an enveloped CMS message
     * that the server can decrypt.
     * The format is as follows:
     * <pre>
     * {@code
     * <plist>
     *      <uid>DEVICE UID</uid>
     *      <deviceType>DEVICE TYPE ID</deviceType>
     *      <payload>ENCRYPTED BYTES PLIST</payload>
     * </plist>
     * }
     * </pre>
     */
    public final byte[] encryptPayload(String uid, String serverCertPath) {
        // Without a uid or a server certificate path no message can be built, so an empty body is
        // returned.
        if (uid == null || uid.length() == 0) {
            return new byte[0];
        }

        if (serverCertPath == null) {
            return new byte[0];
        }

        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();

        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "plist");
            // The outer dictionary holds the uid and device type unencrypted; only the 'payload'
            // value is encrypted.
            PlistDict messageDictionary = new PlistDict();
            messageDictionary.put("uid", uid);
            messageDictionary.put("deviceType", "5");

            byte[] encryptedPayload = null;
            // The inner plist from toString is wrapped in a plist element and becomes the
            // plaintext that gets encrypted.
            String xmlMessage = "<plist>" + this.toString() + "</plist>";
            LanriLorLog.debug("Unecrypted message:\r\n" + xmlMessage);
            LanriLorLog.debug("\n xmlMsg length" + xmlMessage.length());

            File certificateFile = new File(serverCertPath);

            // Encryption runs only when the server certificate file exists; otherwise
            // encryptedPayload stays null.
            if (xmlMessage != null && xmlMessage.length() > 0 && certificateFile.exists()) {
                OpenSSLCryptUtil.getInstance();
                encryptedPayload = OpenSSLCryptUtil.createEnvelopedCms(xmlMessage.getBytes(), serverCertPath);
            }

            // If encryption produced nothing, the 'payload' key is left out and the message
            // carries only the uid and device type.
            if (encryptedPayload != null && encryptedPayload.length != 0) {
                messageDictionary.put("payload",  new BinaryData(encryptedPayload));
            }

            // Written between the plist start and end tags that the serializer emits around it.
            messageDictionary.writeXml(serializer);

            serializer.endTag("", "plist");
            serializer.endDocument();

        } catch (IOException e) {
            // On an I/O error, whatever the writer already holds is still returned below.
            LanriLorLog.errorWithThrowable("There was a problem serializing the XML.", e);
        }

        String payload = writer.toString();
        LanriLorLog.debug("Sending to server:\r\n" + payload);
        return payload.getBytes();
    }

    @Override
    public final String toString() {
        return plist.toXmlString();
    }
}
