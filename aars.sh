#!/usr/bin/env bash
# Run by the build (exec-maven-plugin, generate-sources) in a module that uses AARs: Maven puts no
# AAR on a class path, so this unpacks the classes of those that maven-dependency-plugin copied,
# runtime ones into target/classes and test-only ones into target/test-classes. Given the app's
# manifest and res folder, it also links the resources with Debian's aapt: R for the app and for
# every AAR package with resources, and the resources package that Robolectric reads.
set -euo pipefail
target=$1
manifest=${2:-}
res=${3:-}
work=$target/aar
mkdir -p "$target/classes" "$target/test-classes"
unpack() {
    mkdir -p "$work/x/$(basename "$1")"
    (cd "$work/x/$(basename "$1")" && unzip -qo "$1")
    if [ -f "$work/x/$(basename "$1")/classes.jar" ]; then
        (cd "$2" && unzip -qo "$work/x/$(basename "$1")/classes.jar")
    fi
}
for aar in "$work"/main/*.aar; do
    [ -e "$aar" ] && unpack "$aar" "$target/classes"
done
for aar in "$work"/test/*.aar; do
    [ -e "$aar" ] && [ ! -e "$work/main/$(basename "$aar")" ] && unpack "$aar" "$target/test-classes"
done
[ -n "$manifest" ] || exit 0

args=()
packages=()
for aar in "$work"/main/*.aar; do
    [ -e "$aar" ] || continue
    x=$work/x/$(basename "$aar")
    if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
        args+=(-S "$x/res")
    fi
    if [ -s "$x/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
mkdir -p "$target/generated-sources/r" "$target/assets" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M "$manifest" -S "$res" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
    -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$(cd "$(dirname "$manifest")" && pwd)/$(basename "$manifest")
android_merged_assets=$(cd "$target" && pwd)/assets
android_resource_apk=$(cd "$target" && pwd)/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
PROPS
