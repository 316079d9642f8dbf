#!/usr/bin/env bash
# Unpacks the library aars copied by maven-dependency-plugin (their classes into target/classes,
# Robolectric's androidx.test aars into target/test-classes) and runs Debian's aapt once, so the
# app, com.lordavia.core and every library package get R classes with the same ids.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/aar"
res_args=()
packages=com.lordavia.core
unpack() { # aar, classes dir
    local name dir
    name=$(basename "$1" .aar)
    dir="$T/aar/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qo "$1" -d "$dir"
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}
for aar in "$T"/aars/*.aar; do
    unpack "$aar" "$T/classes"
    dir="$T/aar/$(basename "$aar" .aar)"
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
done
for aar in "$T"/test-aars/*.aar; do
    [ -f "$aar" ] && unpack "$aar" "$T/test-classes"
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$T/generated-sources/r" --extra-packages "$packages" -F "$T/resources.ap_"
