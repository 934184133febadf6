package standin.devicesvc;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.security.auth.x500.X500Principal;

import standin.upstream.UpstreamProxy;

import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.cms.CMSAlgorithm;
import org.bouncycastle.cms.CMSEnvelopedData;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.CMSSignedDataGenerator;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransEnvelopedRecipient;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientId;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Stand-in for the device-services server (a server that commands devices; not rebuilt here). It
 * listens on the loopback address, on a free port, over HTTPS (TLS with stubs/keys/gateway), and
 * answers the device from what it is given, with real CMS (BouncyCastle):
 * <ul>
 * <li>GET ConnectionEndPoint.aws: plist {certificate: its own certificate, signed by the issuer
 * (the root of assets/AWDSRoot.cer unless told otherwise); checkInURL}</li>
 * <li>POST CheckIn.aws: opens the enveloped payload with its key, keeps the device certificate
 * under the uid, answers {ack: enveloped to the device of (signed by it of plist {challenge,
 * channelUrl, security})}</li>
 * <li>POST SecureChannel.aws: the settings file, signed and enveloped to the device of the uid</li>
 * <li>POST AuthenticationEndpoint.aws: a Base64 PKCS#12 client certificate signed by the issuer,
 * its password the requesting bundle id</li>
 * </ul>
 * Use: {@code int port = new DeviceServices().start(settingsFile); ... stop();}
 */
public final class DeviceServices {

    private static final String KEYS = "stubs/keys/";
    private static final String ROOT = "/deviceservices/";

    private final PrivateKey issuerKey;
    private final X509Certificate issuer;
    private final Map<String, X509Certificate> devices = new ConcurrentHashMap<>();
    private KeyPair keys;
    private X509Certificate certificate;
    private Path settings;
    private HttpsServer server;

    /** Certificates signed by the device-services root. */
    public DeviceServices() throws Exception {
        this(KEYS + "devicesvc-root.key", KEYS + "devicesvc-root.pem");
    }

    /** Certificates signed by the given issuer (PEM PKCS#8 key, certificate). */
    public DeviceServices(String issuerKeyFile, String issuerCertFile) throws Exception {
        issuerKey = readKey(issuerKeyFile);
        issuer = readCertificate(Files.readAllBytes(Paths.get(issuerCertFile)));
    }

    /** Starts serving the settings XML of the file; returns the port. */
    public int start(String settingsFile) throws Exception {
        settings = Paths.get(settingsFile);
        keys = newKeys();
        certificate = certify(keys.getPublic(), "CN=Device Services Stand-in, O=LanriLor Stand-in");

        SSLContext ssl = UpstreamProxy.gatewayTls();

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext(ROOT, this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] answer;
        int status = 200;
        try {
            String base = "https://" + exchange.getRequestHeaders().getFirst("Host") + ROOT;
            String body = new String(exchange.getRequestBody().readAllBytes(), UTF_8);
            switch (exchange.getRequestURI().getPath().substring(ROOT.length())) {
                case "ConnectionEndPoint.aws":
                    answer = plist("certificate", data(certificate.getEncoded()), "checkInURL", string(base + "CheckIn.aws"));
                    break;
                case "CheckIn.aws":
                    answer = checkIn(dict(body), base);
                    break;
                case "SecureChannel.aws":
                    answer = envelope(sign(Files.readAllBytes(settings)), device(dict(body).get("uid")));
                    break;
                case "AuthenticationEndpoint.aws":
                    answer = clientCertificate(tag(body, "Udid"), tag(body, "BundleId"));
                    break;
                default:
                    status = 404;
                    answer = new byte[0];
            }
        } catch (Exception e) {
            System.err.println("device-services stand-in: " + e);
            status = 400;
            answer = new byte[0];
        }
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private byte[] checkIn(Map<String, String> request, String base) throws Exception {
        CMSEnvelopedData payload = new CMSEnvelopedData(decode(request.get("payload")));
        byte[] opened = payload.getRecipientInfos().get(new JceKeyTransRecipientId(certificate))
                .getContent(new JceKeyTransEnvelopedRecipient(keys.getPrivate()));
        Map<String, String> checkIn = dict(new String(opened, UTF_8));
        X509Certificate device = readCertificate(decode(checkIn.get("certificate")));
        devices.put(request.get("uid"), device);
        byte[] ack = plist("challenge", string(checkIn.get("challenge")), "channelUrl", string(base + "SecureChannel.aws"),
                "security", string("signEncrypt"));
        return plist("ack", data(envelope(sign(ack), device)));
    }

    private X509Certificate device(String uid) {
        X509Certificate device = devices.get(uid);
        if (device == null) {
            throw new IllegalStateException("no check-in from " + uid);
        }
        return device;
    }

    private byte[] clientCertificate(String udid, String bundleId) throws Exception {
        KeyPair client = newKeys();
        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        p12.setKeyEntry("client", client.getPrivate(), bundleId.toCharArray(),
                new Certificate[] {certify(client.getPublic(), "CN=" + udid), issuer});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p12.store(out, bundleId.toCharArray());
        return ("<Response><AWAuthenticationCertificate>" + Base64.getEncoder().encodeToString(out.toByteArray())
                + "</AWAuthenticationCertificate></Response>").getBytes(UTF_8);
    }

    private byte[] sign(byte[] content) throws Exception {
        CMSSignedDataGenerator generator = new CMSSignedDataGenerator();
        generator.addSignerInfoGenerator(new JcaSimpleSignerInfoGeneratorBuilder().build("SHA256withRSA", keys.getPrivate(), certificate));
        generator.addCertificate(new JcaX509CertificateHolder(certificate));
        return generator.generate(new CMSProcessableByteArray(content), true).getEncoded();
    }

    private static byte[] envelope(byte[] content, X509Certificate recipient) throws Exception {
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        generator.addRecipientInfoGenerator(new JceKeyTransRecipientInfoGenerator(recipient));
        return generator.generate(new CMSProcessableByteArray(content),
                new JceCMSContentEncryptorBuilder(CMSAlgorithm.AES256_CBC).build()).getEncoded();
    }

    private X509Certificate certify(PublicKey key, String subject) throws Exception {
        long now = System.currentTimeMillis();
        JcaX509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuer, new BigInteger(64, new SecureRandom()),
                new Date(now - 3600000L), new Date(now + 365L * 86400000L), new X500Principal(subject), key);
        return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
    }

    private static KeyPair newKeys() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    private static PrivateKey readKey(String file) throws Exception {
        String pem = new String(Files.readAllBytes(Paths.get(file)), UTF_8).replaceAll("-----[A-Z ]+-----|\\s", "");
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(pem)));
    }

    private static X509Certificate readCertificate(byte[] derOrPem) throws Exception {
        return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(derOrPem));
    }

    private static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    // Plists: flat dicts of string and data values, as the device writes and reads them.

    private static Map<String, String> dict(String xml) {
        Map<String, String> values = new HashMap<>();
        Matcher m = Pattern.compile("<key>([^<]*)</key>\\s*<(string|data)>([^<]*)</\\2>").matcher(xml);
        while (m.find()) {
            values.put(m.group(1), m.group(3).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
        }
        return values;
    }

    private static String string(String value) {
        return "<string>" + value.replace("&", "&amp;").replace("<", "&lt;") + "</string>";
    }

    private static String data(byte[] value) {
        return "<data>" + Base64.getEncoder().encodeToString(value) + "</data>";
    }

    private static byte[] plist(String... keysAndValues) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><plist><dict>");
        for (int i = 0; i < keysAndValues.length; i += 2) {
            xml.append("<key>").append(keysAndValues[i]).append("</key>").append(keysAndValues[i + 1]);
        }
        return xml.append("</dict></plist>").toString().getBytes(UTF_8);
    }

    private static String tag(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1) : "";
    }

    /** args: the settings file. Serves until the process ends. */
    public static void main(String[] args) throws Exception {
        int port = new DeviceServices().start(args[0]);
        System.out.println("device-services stand-in: serverUrl https://"
                + InetAddress.getLoopbackAddress().getHostAddress() + ":" + port);
    }
}
