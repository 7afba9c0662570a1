#!/usr/bin/env bash
# The Android part of the Maven build (Maven puts no AAR on a class path, and has no resource step):
# unpacks each AAR that maven-dependency-plugin copied to target/aars, puts the classes of the app's
# AARs beside the app's classes and those of test-scope AARs beside the test classes, links the
# app's res/ with every AAR's res/ in one call of Debian's aapt, which writes R for the app package
# and for each library package, and tells Robolectric where the resource package and manifest are.
# Usage: android-resources.sh <project dir> <target dir>
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
gen=$target/generated-sources/r

res_args=()
packages=()

# unpack_aars <folder of AARs> <classes folder>
unpack_aars() {
    local aar dir
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        # test-classes/ gets only the AARs that the tests add, such as androidx.test:monitor
        [ "$2" != "$target/classes" ] && [ -e "$target/aars/app/$(basename "$aar")" ] && continue
        dir=$target/aar/$(basename "$aar" .aar)
        rm -rf "$dir"
        mkdir -p "$dir" "$2"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then
            # support-v4's classes.jar is empty: unzip exits 11 on it
            unzip -q -o "$dir/classes.jar" -d "$2" || [ $? -eq 11 ]
        fi
        if [ "$2" = "$target/classes" ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            if [ -s "$dir/R.txt" ]; then
                packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
            fi
        fi
    done
}

unpack_aars "$target/aars/app" "$target/classes"
unpack_aars "$target/aars/test" "$target/test-classes"

rm -rf "$gen"
mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -J "$gen" \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    --extra-packages "$extra" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
EOF
