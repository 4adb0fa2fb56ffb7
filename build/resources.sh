#!/usr/bin/env bash
# Unpacks the AARs, compiles the resources into R with Debian's aapt, builds the libcherry
# stand-in for this machine and the update APK that the server stand-in serves.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/native $T/update
res_args=() pkgs=com.example.cyplayback.huanqiu:com.rendara
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
  fi
  # utilcode's resources need AppCompat's theme; the code uses none of theirs nor AppCompat's
  case "$name" in utilcode-*|appcompat-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$pkgs"
aapt package -f -M stubs/update/AndroidManifest.xml -I $FW -F $T/update/playback.apk
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
gcc -shared -fPIC -I"$JH/include" -I"$JH/include/linux" -o $T/native/libcherry.so stubs/cherry.c
