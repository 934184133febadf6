#!/usr/bin/env bash
# Build steps Maven has no plugin for, run by exec-maven-plugin at generate-sources:
# the support-library AARs (classes into target/classes, resources to aapt), the assets
# (the app's own plus the OpenSSL copies that OpenSSLWrapper loads), aapt's R classes and
# resource APK, and the native libraries.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/assets $T/native

# unpack <aar> <classes dir>: the AAR beside itself, its classes.jar into the classes dir
unpack() {
  local dir=${1%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
  # unzip says 11 for a jar that holds only META-INF (support-v4 itself)
  [ ! -f "$dir/classes.jar" ] || unzip -qqo "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? = 11 ]
}

res_args=()
packages=com.lanrilor.core
for aar in $T/aars/*.aar; do
  unpack "$aar" $T/classes
  dir=${aar%.aar}
  [ ! -d "$dir/res" ] || res_args+=(-S "$dir/res")
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
done
# AARs only the tests need (Robolectric's androidx.test): classes only
for aar in $T/test-aars/*.aar; do
  [ ! -e "$aar" ] || unpack "$aar" $T/test-classes
done

# OpenSSLWrapper copies libcrypto_<cpu>.so.1.0.1 and libssl_<cpu>.so.1.0.1 out of the assets
# and System.load()s them: the build takes them from Debian's OpenSSL.
cp -r src/main/assets/. $T/assets/
crypto=$(readlink -f "$(gcc -print-file-name=libcrypto.so)")
ssl=$(readlink -f "$(gcc -print-file-name=libssl.so)")
for cpu in fips armv6 x86; do
  cp "$crypto" $T/assets/libcrypto_$cpu.so.1.0.1
  cp "$ssl" $T/assets/libssl_$cpu.so.1.0.1
done

aapt package -f -m --auto-add-overlay -J $T/generated-sources/r \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A $T/assets \
  -I $FRAMEWORK --extra-packages "$packages" -F $T/resources.ap_

if [ -d src/main/jni ]; then
  bash src/main/jni/build.sh $T/native
fi
