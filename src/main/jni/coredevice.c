/*
 * libcoredevice: LanriLorDevice's two natives.
 *
 * Stand-in: the real library holds the seed values and the device salt. This one holds none and
 * decodes none of its arguments: getSeedValue gives the first 32 hex digits of the SHA-256 of its
 * argument, getDeviceSalt the SHA-256 (hex) of "salt:" followed by the device uid.
 */
#include <jni.h>
#include <string.h>
#include <openssl/evp.h>

/* Hex SHA-256 of prefix + the Java string, cut to at most max digits; NULL for a null string. */
static jstring sha256_hex(JNIEnv *env, const char *prefix, jstring value, int max)
{
    static const char digits[] = "0123456789abcdef";
    unsigned char md[32];
    char hex[65];
    int i;
    if (value == NULL)
        return NULL;
    const char *s = (*env)->GetStringUTFChars(env, value, NULL);
    if (s == NULL)
        return NULL;
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    int ok = ctx != NULL && EVP_DigestInit_ex(ctx, EVP_sha256(), NULL)
             && EVP_DigestUpdate(ctx, prefix, strlen(prefix)) && EVP_DigestUpdate(ctx, s, strlen(s))
             && EVP_DigestFinal_ex(ctx, md, NULL);
    EVP_MD_CTX_free(ctx);
    (*env)->ReleaseStringUTFChars(env, value, s);
    if (!ok)
        return NULL;
    for (i = 0; i < 32; i++) {
        hex[2 * i] = digits[md[i] >> 4];
        hex[2 * i + 1] = digits[md[i] & 15];
    }
    hex[max] = 0;
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_com_lanrilor_core_LanriLorDevice_getSeedValue(JNIEnv *env, jclass cls, jstring salt)
{
    return sha256_hex(env, "", salt, 32);
}

JNIEXPORT jstring JNICALL Java_com_lanrilor_core_LanriLorDevice_getDeviceSalt(JNIEnv *env, jclass cls, jstring deviceUid)
{
    return sha256_hex(env, "salt:", deviceUid, 64);
}
