#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied and links every resource with Debian's aapt:
# R classes for the app and each AAR package, and target/resources.ap_ for Robolectric.
# Called by maven-antrun-plugin: build-resources.sh <target dir> <generated sources dir>
set -euo pipefail
target=$1 gen=$2
mkdir -p "$gen" "$target/classes" "$target/aar-test-classes"
# unpack <aar> <folder for its classes>: leaves the AAR's files in $dir
unpack() {
  dir="$target/aar-unpacked/$(basename "$1" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2" -x 'META-INF/*'; fi
}
res=() packages=()
for aar in "$target"/aar/*.aar; do
  unpack "$aar" "$target/classes"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
for aar in "$target"/aar-test/*.aar; do
  if [ -e "$aar" ]; then unpack "$aar" "$target/aar-test-classes"; fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" --extra-packages "$extra" \
  -J "$gen" -F "$target/resources.ap_"
