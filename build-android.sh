#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the Android library AARs that
# maven-dependency-plugin copied to target/aar, puts their classes on the class paths,
# compiles the app's resources merged with theirs with aapt (R.java for every package),
# and writes Robolectric's binary-resource config.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar/x src/main/assets

res_args=()
packages=()
for kind in main test; do
  dest=$T/classes; [ $kind = test ] && dest=$T/test-classes
  for aar in $T/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    x=$T/aar/x/$(basename "$aar" .aar)
    rm -rf "$x"; mkdir -p "$x"
    unzip -qo "$aar" -d "$x"
    for jar in "$x"/classes.jar "$x"/libs/*.jar; do
      # exit code 11: a jar with nothing but META-INF (support-v4 is only a bundle of others)
      [ -e "$jar" ] && { unzip -qo "$jar" -d $dest -x 'META-INF/*' || [ $? -eq 11 ]; }
    done
    if [ $kind = main ]; then
      if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then res_args+=(-S "$x/res"); fi
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I $FRAMEWORK -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"

top=$(pwd)
cat > $T/test-classes/com/android/tools/test_config.properties <<CONF
android_resource_apk=$top/$T/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.telririo
CONF
# Outside hosts fail at once inside the tests' JVM (the SDKs try to reach their servers).
echo "127.0.0.1 localhost" > $T/hosts
