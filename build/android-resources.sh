#!/usr/bin/env bash
# Build step run by the pom in generate-sources, with the build folder as its argument: unpacks the
# AARs (their classes into the class folders), makes R for the app and for every AAR package with
# Debian's aapt, the resources .apk that Robolectric loads, and Robolectric's test_config.properties.
set -euo pipefail
out=$1
root=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # $1: app or test, $2: the class folder their classes go into
    mkdir -p "$2"
    for aar in "$out/aar/$1"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$out/aar/unpacked-$1/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -qo "$aar" -d "$dir"
        fi
        if [ -f "$dir/classes.jar" ]; then
            unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*'
        fi
    done
}
unpack app "$out/classes"
unpack test "$out/test-classes"

res=(-S "$root/src/main/res")
packages=com.raltalin.lamusica
for dir in "$out"/aar/unpacked-app/*/; do
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$package"
done

mkdir -p "$out/generated-sources/r"
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A "$root/src/main/assets" \
    --extra-packages "$packages" -J "$out/generated-sources/r" -F "$out/resources.apk"

mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.apk
android_custom_package=com.raltalin.lamusica
CONFIG
