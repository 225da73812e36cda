#!/bin/sh
# Unpacks the AAR libraries that Maven copied to target/aar: their classes go to target/classes,
# and their resources are linked with the app's into R.java for every package and the resource
# APK that Robolectric loads. The AIDL interfaces in src/main/aidl become Java beside R.
set -e
root=$(pwd)
out=target/generated-sources/r
mkdir -p "$out" target/classes
dirs=""; pkgs=""
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"; mkdir -p "$dir"
  (cd "$dir" && jar xf "$root/$aar" classes.jar AndroidManifest.xml res)
  if [ -f "$dir/classes.jar" ]; then (cd target/classes && jar xf "$root/$dir/classes.jar"); fi
  if [ -d "$dir/res" ]; then
    dirs="$dirs -S $dir/res"
    pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
  fi
done
assets=""; [ -d src/main/assets ] && assets="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $assets $dirs \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out" \
  --extra-packages "com.teltelin.adsdk$pkgs" -F target/resources.ap_
aidl --lang=java -I src/main/aidl -o "$out" $(find src/main/aidl -name '*.aidl')
