#!/usr/bin/env bash
# Build step between Maven's dependency copy and javac: unpacks the AARs, runs aapt (R and resources.ap_)
# and writes Robolectric's test_config.properties. Usage: android.sh <framework-res.apk>
set -euo pipefail
FRAMEWORK=$1
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aars/x
res_args=()
packages=()
for aar in $T/aars/all/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aars/x/$name
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -f "$T/aars/main/$name.aar" ]; then dest=$T/classes; else dest=$T/test-classes; fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
    if [ "$dest" = "$T/classes" ]; then
        [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        [ -n "$pkg" ] && packages+=("$pkg")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
# The app's assets go into the resource apk, where Robolectric's binary resources read them.
[ -d src/main/assets ] && res_args+=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    --extra-packages "$extra" -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
root=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$T/resources.ap_
android_merged_assets=$root/src/main/assets
android_custom_package=com.cyvetec.xpro
PROPS
# libMediaJni (AudioCodecEngine's resampler) for this machine, into target/native (surefire's
# java.library.path). The JNI headers come from the JDK that has them: JAVA_HOME, else javac's.
jdk=""
for home in "${JAVA_HOME:-}" "$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")"; do
    if [ -n "$home" ] && [ -f "$home/include/jni.h" ]; then jdk=$home; break; fi
done
[ -n "$jdk" ] || { echo "android.sh: no JDK include/jni.h found (set JAVA_HOME)" >&2; exit 1; }
mkdir -p $T/native
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o $T/native/libMediaJni.so src/main/jni/*.c
