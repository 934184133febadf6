/*
 * OpenSSLWrapper's natives over OpenSSL 3 (libcrypto), built as libSSL_main.so and
 * libfips_main.so: the library each CPU branch of OpenSSLWrapper.loadLibraries loads.
 *
 * Ciphers: AES-256-GCM under the SHA-256 of the key material; the output is the random IV, the
 * ciphertext and the tag, so data that is not ours or was changed decrypts to null.
 * Certificates are read as PEM or DER; keys as PEM (encrypted with the password or plain).
 * CMS messages are DER. Every failure gives null (0 / false for the int and boolean calls).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <openssl/bn.h>
#include <openssl/cms.h>
#include <openssl/err.h>
#include <openssl/evp.h>
#include <openssl/hmac.h>
#include <openssl/pem.h>
#include <openssl/pkcs12.h>
#include <openssl/provider.h>
#include <openssl/rand.h>
#include <openssl/rsa.h>
#include <openssl/x509.h>

#define FN(name) JNICALL Java_com_lanrilor_crypto_openssl_OpenSSLWrapper_##name
#define IV_LEN 12
#define TAG_LEN 16

/* A malloc'd copy of a byte[] (NULL for null); its length goes to *len. */
static unsigned char *bytes_in(JNIEnv *env, jbyteArray a, int *len)
{
    if (a == NULL)
        return NULL;
    *len = (*env)->GetArrayLength(env, a);
    unsigned char *p = malloc(*len + 1);
    if (p != NULL)
        (*env)->GetByteArrayRegion(env, a, 0, *len, (jbyte *) p);
    return p;
}

static jbyteArray bytes_out(JNIEnv *env, const unsigned char *p, int len)
{
    jbyteArray a = (*env)->NewByteArray(env, len);
    if (a != NULL)
        (*env)->SetByteArrayRegion(env, a, 0, len, (const jbyte *) p);
    return a;
}

/* A malloc'd copy of a String's UTF-8 (NULL for null). */
static char *str_in(JNIEnv *env, jstring s)
{
    if (s == NULL)
        return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *copy = c != NULL ? strdup(c) : NULL;
    if (c != NULL)
        (*env)->ReleaseStringUTFChars(env, s, c);
    return copy;
}

/* What a memory BIO holds, as a byte[]; frees the BIO. */
static jbyteArray bio_out(JNIEnv *env, BIO *b)
{
    char *p;
    long n = BIO_get_mem_data(b, &p);
    jbyteArray a = n >= 0 ? bytes_out(env, (unsigned char *) p, (int) n) : NULL;
    BIO_free(b);
    return a;
}

static X509 *read_cert(const char *path)
{
    BIO *b = path != NULL ? BIO_new_file(path, "rb") : NULL;
    if (b == NULL)
        return NULL;
    X509 *x = PEM_read_bio_X509(b, NULL, NULL, NULL);
    if (x == NULL && BIO_reset(b) == 0)
        x = d2i_X509_bio(b, NULL);
    BIO_free(b);
    return x;
}

static EVP_PKEY *read_key(const char *path, const char *password)
{
    BIO *b = path != NULL ? BIO_new_file(path, "rb") : NULL;
    if (b == NULL)
        return NULL;
    EVP_PKEY *k = PEM_read_bio_PrivateKey(b, NULL, NULL, (void *) (password != NULL ? password : ""));
    BIO_free(b);
    return k;
}

static X509_STORE *store_of(X509 *root)
{
    X509_STORE *st = root != NULL ? X509_STORE_new() : NULL;
    if (st != NULL && !X509_STORE_add_cert(st, root)) {
        X509_STORE_free(st);
        st = NULL;
    }
    return st;
}

/* AES-256-GCM with the key SHA-256(k1 | k2); mode 1 encrypts, 0 decrypts. */
static jbyteArray gcm(JNIEnv *env, jbyteArray data, const void *k1, size_t n1, const void *k2, size_t n2, int mode)
{
    unsigned char key[32];
    int len = 0, n = 0, m = 0, ok = 0;
    jbyteArray result = NULL;
    unsigned char *in = bytes_in(env, data, &len), *out = NULL;
    EVP_MD_CTX *md = EVP_MD_CTX_new();
    EVP_CIPHER_CTX *c = EVP_CIPHER_CTX_new();

    if (in == NULL || md == NULL || c == NULL || (mode != 0 && mode != 1) || (mode == 0 && len < IV_LEN + TAG_LEN)
            || !EVP_DigestInit_ex(md, EVP_sha256(), NULL) || !EVP_DigestUpdate(md, k1, n1)
            || !EVP_DigestUpdate(md, k2, n2) || !EVP_DigestFinal_ex(md, key, NULL))
        goto done;
    if (mode == 1) {
        out = malloc(len + IV_LEN + TAG_LEN);
        ok = out != NULL && RAND_bytes(out, IV_LEN) == 1
             && EVP_EncryptInit_ex(c, EVP_aes_256_gcm(), NULL, key, out)
             && EVP_EncryptUpdate(c, out + IV_LEN, &n, in, len)
             && EVP_EncryptFinal_ex(c, out + IV_LEN + n, &m)
             && EVP_CIPHER_CTX_ctrl(c, EVP_CTRL_GCM_GET_TAG, TAG_LEN, out + IV_LEN + len);
        n = len + IV_LEN + TAG_LEN;
    } else {
        out = malloc(len);
        ok = out != NULL && EVP_DecryptInit_ex(c, EVP_aes_256_gcm(), NULL, key, in)
             && EVP_DecryptUpdate(c, out, &n, in + IV_LEN, len - IV_LEN - TAG_LEN)
             && EVP_CIPHER_CTX_ctrl(c, EVP_CTRL_GCM_SET_TAG, TAG_LEN, in + len - TAG_LEN)
             && EVP_DecryptFinal_ex(c, out + n, &m) > 0;
        n += m;
    }
    if (ok)
        result = bytes_out(env, out, n);
done:
    OPENSSL_cleanse(key, sizeof key);
    EVP_MD_CTX_free(md);
    EVP_CIPHER_CTX_free(c);
    free(in);
    free(out);
    ERR_clear_error();
    return result;
}

JNIEXPORT jbyteArray FN(awByteCipherRandomIV)(JNIEnv *env, jobject self, jbyteArray data, jbyteArray key, jint mode)
{
    int n = 0;
    unsigned char *k = bytes_in(env, key, &n);
    jbyteArray r = k != NULL ? gcm(env, data, k, n, "", 0, mode) : NULL;
    free(k);
    return r;
}

JNIEXPORT jbyteArray FN(awByteCipherMasterkey)(JNIEnv *env, jobject self, jbyteArray data, jbyteArray key, jbyteArray masterKey, jint mode)
{
    int n = 0, m = 0;
    unsigned char *k = bytes_in(env, key, &n), *mk = bytes_in(env, masterKey, &m);
    jbyteArray r = k != NULL && mk != NULL ? gcm(env, data, k, n, mk, m, mode) : NULL;
    free(k);
    free(mk);
    return r;
}

JNIEXPORT jbyteArray FN(awByteCipher)(JNIEnv *env, jobject self, jbyteArray data, jstring pin, jint mode)
{
    char *p = str_in(env, pin);
    jbyteArray r = p != NULL ? gcm(env, data, p, strlen(p), "", 0, mode) : NULL;
    free(p);
    return r;
}

JNIEXPORT jbyteArray FN(awGenerateHMACSHA1)(JNIEnv *env, jobject self, jbyteArray message, jbyteArray seedKey)
{
    unsigned char mac[EVP_MAX_MD_SIZE];
    unsigned int macLen = 0;
    int n = 0, k = 0;
    unsigned char *msg = bytes_in(env, message, &n), *key = bytes_in(env, seedKey, &k);
    jbyteArray r = NULL;
    if (msg != NULL && key != NULL && HMAC(EVP_sha1(), key, k, msg, n, mac, &macLen) != NULL)
        r = bytes_out(env, mac, macLen);
    free(msg);
    free(key);
    return r;
}

/* Digest of the bytes (path NULL) or of the file at path, with the named algorithm. */
static jbyteArray digest(JNIEnv *env, jstring algorithm, const unsigned char *data, int len, const char *path)
{
    unsigned char md[EVP_MAX_MD_SIZE], buf[4096];
    unsigned int mdLen = 0;
    size_t n;
    int ok;
    jbyteArray r = NULL;
    char *name = str_in(env, algorithm);
    EVP_MD *alg = name != NULL ? EVP_MD_fetch(NULL, name, NULL) : NULL;
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    FILE *f = path != NULL ? fopen(path, "rb") : NULL;

    ok = alg != NULL && ctx != NULL && (path == NULL || f != NULL) && EVP_DigestInit_ex(ctx, alg, NULL)
         && (path != NULL || EVP_DigestUpdate(ctx, data, len));
    while (ok && f != NULL && (n = fread(buf, 1, sizeof buf, f)) > 0)
        ok = EVP_DigestUpdate(ctx, buf, n);
    if (ok && (f == NULL || !ferror(f)) && EVP_DigestFinal_ex(ctx, md, &mdLen))
        r = bytes_out(env, md, mdLen);
    if (f != NULL)
        fclose(f);
    EVP_MD_CTX_free(ctx);
    EVP_MD_free(alg);
    free(name);
    ERR_clear_error();
    return r;
}

JNIEXPORT jbyteArray FN(awGenerateSeedHash)(JNIEnv *env, jobject self, jbyteArray seed, jstring algorithmName)
{
    int n = 0;
    unsigned char *s = bytes_in(env, seed, &n);
    jbyteArray r = s != NULL ? digest(env, algorithmName, s, n, NULL) : NULL;
    free(s);
    return r;
}

JNIEXPORT jbyteArray FN(awGenerateFileHash)(JNIEnv *env, jobject self, jstring filename, jstring algorithmName)
{
    char *path = str_in(env, filename);
    jbyteArray r = path != NULL ? digest(env, algorithmName, NULL, 0, path) : NULL;
    free(path);
    return r;
}

/*
 * OpenSSL 3 has no FIPS_mode_set: 1 loads the FIPS provider (where one is installed) and makes
 * fetches ask for FIPS algorithms; 0 lifts that. Returns 1 on success, 0 when there is no FIPS
 * provider to switch to.
 */
JNIEXPORT jint FN(awFipsModeSet)(JNIEnv *env, jobject self, jint mode)
{
    int ok = 1;
    if (mode != 0 && !OSSL_PROVIDER_available(NULL, "fips"))
        ok = OSSL_PROVIDER_try_load(NULL, "fips", 1) != NULL;
    ok = ok && EVP_default_properties_enable_fips(NULL, mode != 0);
    ERR_clear_error();
    return ok;
}

/*
 * SecureChannelSetup passes (device certificate path, device uid, key file path, password): a new
 * RSA key and a self-signed certificate for the uid, the key written encrypted with the password.
 */
JNIEXPORT jint FN(awCreateDeviceIdentity)(JNIEnv *env, jobject self, jstring certPath, jstring uid, jstring keyPath, jstring password)
{
    char *cp = str_in(env, certPath), *id = str_in(env, uid), *kp = str_in(env, keyPath), *pw = str_in(env, password);
    EVP_PKEY *key = NULL;
    X509 *x = X509_new();
    BIGNUM *serial = BN_new();
    FILE *cf = NULL, *kf = NULL;
    int ok = cp != NULL && id != NULL && kp != NULL && x != NULL && serial != NULL
             && (key = EVP_RSA_gen(2048)) != NULL && X509_set_version(x, 2)
             && BN_rand(serial, 64, BN_RAND_TOP_ANY, BN_RAND_BOTTOM_ANY)
             && BN_to_ASN1_INTEGER(serial, X509_get_serialNumber(x)) != NULL
             && X509_gmtime_adj(X509_getm_notBefore(x), -3600)
             && X509_gmtime_adj(X509_getm_notAfter(x), 10L * 365 * 24 * 3600)
             && X509_NAME_add_entry_by_txt(X509_get_subject_name(x), "CN", MBSTRING_UTF8, (unsigned char *) id, -1, -1, 0)
             && X509_set_issuer_name(x, X509_get_subject_name(x)) && X509_set_pubkey(x, key)
             && X509_sign(x, key, EVP_sha256()) > 0;
    ok = ok && (cf = fopen(cp, "w")) != NULL && PEM_write_X509(cf, x);
    ok = ok && (kf = fopen(kp, "w")) != NULL
         && PEM_write_PKCS8PrivateKey(kf, key, pw != NULL && *pw ? EVP_aes_256_cbc() : NULL,
                                      pw, pw != NULL ? (int) strlen(pw) : 0, NULL, NULL);
    if (cf != NULL)
        ok = fclose(cf) == 0 && ok;
    if (kf != NULL)
        ok = fclose(kf) == 0 && ok;
    EVP_PKEY_free(key);
    X509_free(x);
    BN_free(serial);
    free(cp);
    free(id);
    free(kp);
    free(pw);
    ERR_clear_error();
    return ok ? 1 : 0;
}

JNIEXPORT jboolean FN(awValidateX509Certificate)(JNIEnv *env, jobject self, jstring certPath, jstring rootPath)
{
    char *cp = str_in(env, certPath), *rp = str_in(env, rootPath);
    X509 *cert = read_cert(cp), *root = read_cert(rp);
    X509_STORE *st = store_of(root);
    X509_STORE_CTX *ctx = X509_STORE_CTX_new();
    int ok = cert != NULL && st != NULL && ctx != NULL && X509_STORE_CTX_init(ctx, st, cert, NULL)
             && X509_verify_cert(ctx) == 1;
    X509_STORE_CTX_free(ctx);
    X509_STORE_free(st);
    X509_free(cert);
    X509_free(root);
    free(cp);
    free(rp);
    ERR_clear_error();
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* The byte[] as a memory BIO to read from. */
static BIO *bio_in(JNIEnv *env, jbyteArray data)
{
    int n = 0;
    unsigned char *p = bytes_in(env, data, &n);
    BIO *b = p != NULL ? BIO_new(BIO_s_mem()) : NULL;
    if (b != NULL)
        BIO_set_mem_eof_return(b, 0);
    if (b != NULL && n > 0 && BIO_write(b, p, n) != n) {
        BIO_free(b);
        b = NULL;
    }
    free(p);
    return b;
}

/* Signs data with cert and key (plus the chain certificates): attached content, DER. */
static jbyteArray sign(JNIEnv *env, jbyteArray data, X509 *cert, EVP_PKEY *key, STACK_OF(X509) *chain)
{
    BIO *in = bio_in(env, data), *out = BIO_new(BIO_s_mem());
    CMS_ContentInfo *cms = cert != NULL && key != NULL && in != NULL ? CMS_sign(cert, key, chain, in, CMS_BINARY) : NULL;
    jbyteArray r = NULL;
    if (cms != NULL && out != NULL && i2d_CMS_bio(out, cms)) {
        r = bio_out(env, out);
        out = NULL;
    }
    CMS_ContentInfo_free(cms);
    BIO_free(in);
    BIO_free(out);
    ERR_clear_error();
    return r;
}

JNIEXPORT jbyteArray FN(awCreateSignedCms)(JNIEnv *env, jobject self, jbyteArray data, jstring certPath, jstring keyPath, jstring password)
{
    char *cp = str_in(env, certPath), *kp = str_in(env, keyPath), *pw = str_in(env, password);
    X509 *cert = read_cert(cp);
    EVP_PKEY *key = read_key(kp, pw);
    jbyteArray r = sign(env, data, cert, key, NULL);
    X509_free(cert);
    EVP_PKEY_free(key);
    free(cp);
    free(kp);
    free(pw);
    return r;
}

JNIEXPORT jbyteArray FN(awCreateSignedCmsWithPKC12Data)(JNIEnv *env, jobject self, jbyteArray data, jbyteArray pkcs12Data, jstring password)
{
    char *pw = str_in(env, password);
    BIO *in = bio_in(env, pkcs12Data);
    PKCS12 *p12 = in != NULL ? d2i_PKCS12_bio(in, NULL) : NULL;
    EVP_PKEY *key = NULL;
    X509 *cert = NULL;
    STACK_OF(X509) *chain = NULL;
    jbyteArray r = p12 != NULL && PKCS12_parse(p12, pw, &key, &cert, &chain) ? sign(env, data, cert, key, chain) : NULL;
    EVP_PKEY_free(key);
    X509_free(cert);
    sk_X509_pop_free(chain, X509_free);
    PKCS12_free(p12);
    BIO_free(in);
    free(pw);
    ERR_clear_error();
    return r;
}

JNIEXPORT jbyteArray FN(awCreateEnvelopedCms)(JNIEnv *env, jobject self, jbyteArray data, jstring certPath)
{
    char *cp = str_in(env, certPath);
    X509 *cert = read_cert(cp);
    STACK_OF(X509) *recipients = sk_X509_new_null();
    BIO *in = bio_in(env, data), *out = BIO_new(BIO_s_mem());
    CMS_ContentInfo *cms = NULL;
    jbyteArray r = NULL;
    if (cert != NULL && recipients != NULL && in != NULL && sk_X509_push(recipients, cert))
        cms = CMS_encrypt(recipients, in, EVP_aes_256_cbc(), CMS_BINARY);
    if (cms != NULL && out != NULL && i2d_CMS_bio(out, cms)) {
        r = bio_out(env, out);
        out = NULL;
    }
    CMS_ContentInfo_free(cms);
    sk_X509_free(recipients);
    X509_free(cert);
    BIO_free(in);
    BIO_free(out);
    free(cp);
    ERR_clear_error();
    return r;
}

JNIEXPORT jbyteArray FN(awDecryptEnvelopedCms)(JNIEnv *env, jobject self, jbyteArray data, jstring keyPath, jstring password)
{
    char *kp = str_in(env, keyPath), *pw = str_in(env, password);
    EVP_PKEY *key = read_key(kp, pw);
    BIO *in = bio_in(env, data), *out = BIO_new(BIO_s_mem());
    CMS_ContentInfo *cms = in != NULL ? d2i_CMS_bio(in, NULL) : NULL;
    jbyteArray r = NULL;
    /* Without the recipient's certificate every recipient is tried; CMS_DEBUG_DECRYPT makes a
       key that opens none of them an error instead of a random content key. */
    if (cms != NULL && key != NULL && out != NULL
            && CMS_decrypt(cms, key, NULL, NULL, out, CMS_BINARY | CMS_DEBUG_DECRYPT)) {
        r = bio_out(env, out);
        out = NULL;
    }
    CMS_ContentInfo_free(cms);
    EVP_PKEY_free(key);
    BIO_free(in);
    BIO_free(out);
    free(kp);
    free(pw);
    ERR_clear_error();
    return r;
}

/* The signed content when the signature holds and the signer chains to the trusted root. */
JNIEXPORT jbyteArray FN(awVerifySignatureAndGetMessage)(JNIEnv *env, jobject self, jbyteArray data, jstring signerPath, jstring rootPath)
{
    char *sp = str_in(env, signerPath), *rp = str_in(env, rootPath);
    X509 *signer = read_cert(sp), *root = read_cert(rp);
    X509_STORE *st = store_of(root);
    STACK_OF(X509) *certs = sk_X509_new_null();
    BIO *in = bio_in(env, data), *out = BIO_new(BIO_s_mem());
    CMS_ContentInfo *cms = in != NULL ? d2i_CMS_bio(in, NULL) : NULL;
    jbyteArray r = NULL;
    if (cms != NULL && st != NULL && certs != NULL && out != NULL && (signer == NULL || sk_X509_push(certs, signer))
            && CMS_verify(cms, certs, st, NULL, out, CMS_BINARY)) {
        r = bio_out(env, out);
        out = NULL;
    }
    CMS_ContentInfo_free(cms);
    sk_X509_free(certs);
    X509_STORE_free(st);
    X509_free(signer);
    X509_free(root);
    BIO_free(in);
    BIO_free(out);
    free(sp);
    free(rp);
    ERR_clear_error();
    return r;
}
