#!/bin/bash
# Unpacks the AndroidX .aar files into target/ and runs aapt over the app's and the libraries' resources:
# R.java for com.elbetia.ecu_r and each library package, and target/resources.ap_ for Robolectric.
set -e
out=target; mkdir -p $out/classes $out/generated-sources/r
ress=(); pkgs=()
for aar in $out/aar/*.aar; do
  d=$out/aar-x/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $out/classes -x 'META-INF/*'
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && ress+=(-S "$d/res")
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${ress[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
  -J $out/generated-sources/r -F $out/resources.ap_ $( [ -d src/main/assets ] && echo -A src/main/assets )
