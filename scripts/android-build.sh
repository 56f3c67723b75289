#!/usr/bin/env bash
# Called by pom.xml (antrun, initialize phase): puts the AARs' classes on the class paths and
# packages the resources with Debian's aapt (v1).
#   $1 project dir   $2 build dir (target)   $3 framework-res.apk
# - classes.jar (and libs/*.jar) of each main AAR go into target/classes, of each test-only AAR
#   into target/test-classes;
# - the AARs' res/ are rewritten where aapt v1 rejects them (<id name=".."/>, android:lStar);
# - aapt makes R for the app and every AAR package (target/generated-sources/r) and two resource
#   apks: the app's (app-resources.ap_) and the tests' (test-resources.ap_, whose manifest also
#   declares ComponentActivity for createComposeRule), which test_config.properties points
#   Robolectric at.
set -euo pipefail
base=$1
target=$2
framework=$3
main_aars=$target/aars/main
all_aars=$target/aars/all
work=$target/aar-unpacked
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$work"

unpack_classes() { # aar, destination
    local aar=$1 dest=$2 dir
    dir=$work/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    return 0
}

stamp=$target/aar-unpacked.stamp
if [ ! -f "$stamp" ] || [ "$base/pom.xml" -nt "$stamp" ]; then
    for aar in "$main_aars"/*.aar; do
        unpack_classes "$aar" "$target/classes"
    done
    for aar in "$all_aars"/*.aar; do
        [ -f "$main_aars/$(basename "$aar")" ] || unpack_classes "$aar" "$target/test-classes"
    done
    # aapt v1 (framework API 29) rejects these two forms in the libraries' resources
    find "$work" -path '*/res/*' -name '*.xml' -print0 | xargs -0 -r sed -i \
        -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<id name="\([^"]*\)"\s*>\s*</id>#<item type="id" name="\1"/>#g' \
        -e 's# *android:lStar="[^"]*"##g' \
        -e '/android:lStar/d'
    touch "$stamp"
fi

res_args=()
packages=()
for aar in "$main_aars"/*.aar; do
    dir=$work/$(basename "$aar" .aar)
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -n 1 | cut -d'"' -f2)
    [ -n "$pkg" ] && packages+=("$pkg")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f --auto-add-overlay -m -J "$target/generated-sources/r" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" --extra-packages "$extra" -F "$target/app-resources.ap_"

mkdir -p "$target/test-manifest"
test_manifest=$target/test-manifest/AndroidManifest.xml
sed 's#</application>#    <activity android:name="androidx.activity.ComponentActivity" android:exported="true" />\n    </application>#' \
    "$base/src/main/AndroidManifest.xml" > "$test_manifest"
aapt package -f --auto-add-overlay -M "$test_manifest" -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" -F "$target/test-resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$test_manifest
android_resource_apk=$target/test-resources.ap_
android_custom_package=com.quarario.app
PROPS
