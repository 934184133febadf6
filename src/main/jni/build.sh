#!/usr/bin/env bash
# Builds the app's JNI libraries into the folder given (src/build/prepare.sh passes target/native),
# against Debian's OpenSSL 3 (libssl-dev): libcoredevice.so (LanriLorDevice) and libSSL_main.so /
# libfips_main.so (OpenSSLWrapper: one source under the names its x86 and Arm branches load).
set -euo pipefail
out=$1
src=$(dirname "$0")
[ -n "${JAVA_HOME:-}" ] || JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$out"
build() {
  gcc -shared -fPIC -O2 -Wall -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" \
    -o "$out/$1" "$src/$2" -lcrypto
}
build libcoredevice.so coredevice.c
build libSSL_main.so openssl_wrapper.c
build libfips_main.so openssl_wrapper.c
