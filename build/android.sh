#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars and makes R and the resource package with aapt.
# Usage (run by Maven in generate-sources): bash build/android.sh <framework-res.apk>
set -euo pipefail
fw=$1
t=target
mkdir -p $t/classes $t/test-classes $t/aars-unpacked $t/merged-assets $t/generated-sources/r
[ -d src/main/assets ] && cp -r src/main/assets/. $t/merged-assets/
res=() pkgs=()
for aar in $t/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aars-unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  fi
  out=$t/classes
  [[ $name == androidx.test* ]] && out=$t/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
  done
  [[ $name == androidx.test* ]] && continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." $t/merged-assets/
  pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" \
  -S src/main/res "${res[@]}" -A $t/merged-assets --extra-packages "$extra" \
  -J $t/generated-sources/r -F $t/audiinttranet.ap_
