#!/usr/bin/env bash
# Unpacks the AARs (classes onto the class paths: main ones into target/classes, test ones into
# target/test-aar-classes, res for aapt) and runs Debian's
# aapt, which writes R for the app and for the support libraries, and the resource package that
# Robolectric loads.
set -euo pipefail
target="$1"
base="$(cd "$(dirname "$0")/.." && pwd)"
res_args=(-S "$base/src/main/res")
for scope in main test; do
    classes="$target/classes"; [ "$scope" = test ] && classes="$target/test-aar-classes"
    mkdir -p "$classes"
    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar-unpacked/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            (cd "$dir" && jar xf "$aar")
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] && (cd "$classes" && jar xf "$jar" && rm -rf META-INF)
        done
        if [ "$scope" = main ] && [ -d "$dir/res" ]; then
            res_args+=(-S "$dir/res")
        fi
    done
done
mkdir -p "$target/generated-sources/aapt"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/aapt" \
    --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.transition \
    -F "$target/resources.ap_"
