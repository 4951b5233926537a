#!/usr/bin/env bash
# Unpacks the Android libraries (aar) that Maven copied into TARGET/aar and TARGET/aar-test, puts their
# classes into TARGET/classes and TARGET/test-classes, and makes with Debian's aapt the libraries' R
# classes (TARGET/generated-sources/r), the resource table TARGET/resources.ap_ and Robolectric's
# test_config.properties. Run by pom.xml: build/android.sh TARGET
set -euo pipefail
target=$1
project=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

resources=() packages=()
for scope in aar aar-test; do
  classes=$target/classes
  [ "$scope" = aar-test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target/$scope"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes"
    if [ "$scope" = aar ] && [ -d "$dir/res" ]; then
      # aapt v1 reads neither aapt2's <id name="…"/> nor android:lStar (API 31, newer than framework-res).
      find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i \
        -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
        -e '/<attr name="android:lStar"\s*\/>/d' {} +
      resources+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
  done
done

rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$project/src/main/AndroidManifest.xml" -S "$project/src/main/res" "${resources[@]}" \
  -I "$framework" -F "$target/resources.ap_" -J "$target/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
# src/main/java/com/ralnevia/R.java is the app's own R class, with the ids that res/values/public.xml pins.
rm -f "$target/generated-sources/r/com/ralnevia/R.java"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<CONFIG
android_merged_manifest=$project/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.ralnevia
CONFIG
