#!/usr/bin/env bash
# Run by Maven in generate-sources: unzips every AAR dependency (classes into target/classes), then
# one aapt call makes R for the app and each AAR package, and the resource apk (resources and
# assets) that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")"
target=$PWD/target
rm -rf "$target/aars" "$target/assets" "$target/generated-sources/r"
mkdir -p "$target/aars" "$target/assets" "$target/generated-sources/r" "$target/classes/com/android/tools"
cp -r src/main/assets/. "$target/assets/"

res=(-S src/main/res)
packages=()
IFS=: read -ra aars <<< "$(cat "$target/aars.txt")"
for aar in "${aars[@]}"; do
  dir=$target/aars/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  [ -d "$dir/assets" ] && cp -r "$dir/assets/." "$target/assets/"
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  --extra-packages "$extra" -A "$target/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.velvotro.apps
EOF
