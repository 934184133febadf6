/*
 * Exercises the native CMS helpers of OpenSSLCryptUtil end to end. Before each test a self-issued
 * device identity is written to the files dir. Messages are then signed with the root key,
 * enveloped to the device certificate, opened with the device key's password and verified against
 * the root. Certificate validation and signature verification must reject anything not issued by
 * the root. A PKCS#12 bundle built with the JDK must produce a signature the root verifies. The
 * native digests must match the JDK's MessageDigest byte for byte.
 */
package com.lanrilor.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lanrilor.crypto.openssl.HashAlgorithm;
import com.lanrilor.crypto.openssl.OpenSSLCryptUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The native CMS, certificate and digest calls the secure channel and the signed requests use. */
@RunWith(RobolectricTestRunner.class)
public class CmsTest {

    /**
     * The path is resolved against the working directory. It is read by the native signer and also
     * parsed here as PEM text.
     */
    private static final String ROOT_KEY = "stubs/keys/devicesvc-root.key";

    private final Application app = RuntimeEnvironment.getApplication();
    private final byte[] message = "<plist><dict/></plist>".getBytes();
    private String root;
    private String deviceCert;
    private String deviceKey;

    @Before
    public void deviceIdentity() throws Exception {
        // This runs before every test, because each Robolectric test gets a new application and
        // files dir, so the identity files have to be recreated each time.
        OpenSSLCryptUtil.initialize(app);
        root = OpenSSLCryptUtil.getRootCertFile().getAbsolutePath();
        deviceCert = new File(app.getFilesDir(), "signedCert.cer").getAbsolutePath();
        deviceKey = new File(app.getFilesDir(), "certPkey.enc").getAbsolutePath();
        // The device key is stored encrypted under the password "secret". The tests open it with
        // that password and expect "wrong" to fail.
        assertTrue(OpenSSLCryptUtil.createDeviceIdentity(deviceCert, "0123456789abcdef", deviceKey, "secret"));
    }

    @Test
    public void signedAndEnvelopedMessageComesBackOnlyFromTheRoot() {
        // The next test parses the root key file directly as unencrypted PKCS#8, which is why it
        // is passed an empty password here.
        byte[] signed = OpenSSLCryptUtil.createSignedCms(message, root, ROOT_KEY, "");
        byte[] enveloped = OpenSSLCryptUtil.createEnvelopedCms(signed, deviceCert);

        // A wrong password yields null instead of an exception.
        assertNull(OpenSSLCryptUtil.decryptEnvelopedCms(enveloped, deviceKey, "wrong"));
        byte[] opened = OpenSSLCryptUtil.decryptEnvelopedCms(enveloped, deviceKey, "secret");
        // Verification takes the signer certificate and the CA it must chain to. Both are the root
        // here, and the original bytes must come back unchanged.
        assertArrayEquals(message, OpenSSLCryptUtil.verifySignatureAndGetMessage(opened, root, root));

        // the device certificate is its own issuer, not the root's
        assertTrue(OpenSSLCryptUtil.validateCertificate(root, root));
        assertFalse(OpenSSLCryptUtil.validateCertificate(deviceCert, root));
        byte[] notFromRoot = OpenSSLCryptUtil.createSignedCms(message, deviceCert, deviceKey, "secret");
        // This message is signed with the device's own key. The signer does not chain to the root,
        // so verification returns null.
        assertNull(OpenSSLCryptUtil.verifySignatureAndGetMessage(notFromRoot, deviceCert, root));
    }

    @Test
    public void pkcs12SignatureVerifiesAgainstTheRoot() throws Exception {
        // Once the BEGIN and END armour lines are stripped, the MIME decoder tolerates the line
        // breaks left inside the PEM body.
        byte[] der = Base64.getMimeDecoder().decode(new String(Files.readAllBytes(new File(ROOT_KEY).toPath()))
                .replaceAll("-----[A-Z ]+-----", ""));
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new FileInputStream(root));
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        // The package name is both the entry password and the store password.
        // createSignedCmsWithPkcs12 receives the same string to open the bundle.
        p12.setKeyEntry("client", KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der)),
                app.getPackageName().toCharArray(), new Certificate[] {cert});
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        p12.store(bytes, app.getPackageName().toCharArray());

        byte[] signed = OpenSSLCryptUtil.createSignedCmsWithPkcs12(message, bytes.toByteArray(), app.getPackageName());
        assertArrayEquals(message, OpenSSLCryptUtil.verifySignatureAndGetMessage(signed, root, root));
        // A wrong bundle password gives null.
        assertNull(OpenSSLCryptUtil.createSignedCmsWithPkcs12(message, bytes.toByteArray(), "wrong"));
    }

    @Test
    public void digestsMatchTheJdk() throws Exception {
        OpenSSLCryptUtil util = OpenSSLCryptUtil.getInstance();
        File file = new File(app.getFilesDir(), "body");
        Files.write(file.toPath(), message);

        // generateSha1 hashes bytes in memory, while generateFileHash reads the file written
        // above. Both see the same bytes, so both paths are compared with the JDK.
        assertArrayEquals(MessageDigest.getInstance("SHA-1").digest(message), util.generateSha1(message));
        // These are paired by index with jdkNames. The FIPS entries must still give the plain SHA
        // digests, and the legacy entry is SHA-1.
        HashAlgorithm[] algorithms = {HashAlgorithm.MD5, HashAlgorithm.FIPS_SHA1_LEGACY, HashAlgorithm.FIPS_SHA_256, HashAlgorithm.FIPS_SHA_512};
        String[] jdkNames = {"MD5", "SHA-1", "SHA-256", "SHA-512"};
        for (int i = 0; i < algorithms.length; i++) {
            assertArrayEquals(MessageDigest.getInstance(jdkNames[i]).digest(message), util.generateFileHash(file, algorithms[i]));
        }
    }
}
