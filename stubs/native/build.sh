#!/usr/bin/env bash
# Stand-in for the native library spapi-jni: builds target/native/libspapi-jni.so with gcc against the running JDK.
set -euo pipefail
BASE=$(cd "$(dirname "$0")/../.." && pwd); JAVA_HOME=$1; OUT=$BASE/target/native
mkdir -p "$OUT"
python3 "$BASE/stubs/native/gen_jni.py" "$BASE/src/main/java" "$OUT/spapi_jni.c"
gcc -shared -fPIC -O1 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux" "$OUT/spapi_jni.c" -o "$OUT/libspapi-jni.so"
