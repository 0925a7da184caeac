#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res and manifest for aapt)
# and makes R.java for the app and each AAR with aapt, against Debian's framework-res.apk.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
RDIR=${1:-$T/generated-sources/r}
APK=${2:-$T/resources.ap_}
mkdir -p $T/aar $T/classes "$RDIR"
res_args=()
packages=()
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      (cd $T/classes && unzip -q -o "../../$dir/classes.jar")
    fi
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
  -J "$RDIR" -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$APK"
