#!/usr/bin/env bash
# Build step run by Maven in generate-sources, from the project folder, after the AARs are copied
# to target/aar/<scope>: puts each AAR's classes on the class path of its scope, links the app's
# resources with aapt into R.java files and target/resources.ap_, and tells Robolectric where they are.
# Argument: the java.home of the running JDK (for its jar tool).
set -euo pipefail
jar="$1/bin/jar"
target="$PWD/target"
framework=/usr/share/android-framework-res/framework-res.apk
res_dirs=()
packages=com.pelletra.util

for scope in compile test; do
  classes="$target/classes"
  [ "$scope" = test ] && classes="$target/test-classes"
  mkdir -p "$classes"
  for aar in "$target/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar-unpacked/$(basename "$aar" .aar)"
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && "$jar" xf "$aar")
    [ -f "$dir/classes.jar" ] && (cd "$classes" && "$jar" xf "$dir/classes.jar")
    [ "$scope" = compile ] || continue
    [ -d "$dir/res" ] && res_dirs+=(-S "$dir/res")
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$package" ] && packages="$packages:$package"
  done
done

gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -A src/main/assets -I "$framework" --extra-packages "$packages" -J "$gen" -F "$target/resources.ap_"
# aapt writes a Manifest.java per package; the app keeps its own com.pelletra.wiv.Manifest.
find "$gen" -name Manifest.java -delete

config="$target/test-classes/com/android/tools"
mkdir -p "$config"
cat > "$config/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.pelletra.wiv
EOF
