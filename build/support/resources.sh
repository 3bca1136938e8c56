#!/bin/bash
# Unzips each AAR (classes.jar for the class path, res/ for aapt), then makes R and the resource APK
# with Debian's aapt, and the config that tells Robolectric where they are.
# Usage: resources.sh <aar dir> <app src/main> <target dir>
set -e
aars=$1 main=$2 target=$3
res_args=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}"):com.pelrorex.club.player:com.pelrorex.club.common
gen=$target/gen
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$main/AndroidManifest.xml" -S "$main/res" -A "$main/assets" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --custom-package com.pelrorex.club.ui --extra-packages "$extra" \
  -J "$gen" -F "$target/resources.ap_"
config=$target/test-config/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_custom_package=com.pelrorex.club.ui
PROPS
