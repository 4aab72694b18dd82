#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the library AARs' classes, runs
# Debian's aapt over src/main/res and the AARs' res/ to make R.java for the app and each library,
# packages the resource APK, and writes Robolectric's test_config.properties.
# Argument: the framework-res.apk that aapt compiles against.
set -euo pipefail
framework="$1"
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-aar-classes $t/generated-sources/r $t/aar/x
res_args=()
packages=()
for aar in $t/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$t/aar/x/$name
  rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
  if [ -f "$t/aar/main/$name.aar" ]; then out=$t/classes; else out=$t/test-aar-classes; fi
  [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; }
  if [ "$out" = $t/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework" -J $t/generated-sources/r --extra-packages "$extra" \
  -F $t/resources.ap_
# One resource APK per edition: the customer edition is src/main/res; the business edition lays
# src/business/res over it (its versionRole). Robolectric finds the edition's APK through the
# test_config.properties on the test class path (surefire adds target/test-config/<edition>).
write_config() {
  mkdir -p $t/test-config/$1/com/android/tools
  cat > $t/test-config/$1/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$2
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.raltator.jobnowchina
PROPS
}
write_config customer $t/resources.ap_
if [ -d src/business/res ]; then
  aapt package -f --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/business/res -S src/main/res "${res_args[@]}" -A src/main/assets \
    -I "$framework" --extra-packages "$extra" -F $t/resources-business.ap_
  write_config business $t/resources-business.ap_
fi
