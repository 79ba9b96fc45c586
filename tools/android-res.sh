#!/usr/bin/env bash
# Android build steps that Maven lacks: puts the AARs' classes on the class path, compiles and links the
# resources with aapt2 into R classes with constant ids and the resource package that Robolectric reads.
# Usage: android-res.sh <build dir> <framework-res.apk>
set -euo pipefail
out=$1 fw=$2
base=$(cd "$(dirname "$0")/.." && pwd)
command -v aapt2 >/dev/null || { echo "aapt2 missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
work=$out/android-res
rm -rf "$work" "$out/generated-sources/r"
mkdir -p "$work/flat" "$out/classes" "$out/test-classes/com/android/tools" "$out/generated-sources/r"
libs=() pkgs=()
for aar in "$out"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  mkdir -p "$work/aar/$name"
  unzip -qo "$aar" -d "$work/aar/$name"
  [ -f "$work/aar/$name/classes.jar" ] && unzip -qo "$work/aar/$name/classes.jar" -d "$out/classes"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/aar/$name/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  if [ -d "$work/aar/$name/res" ] && [ -n "$(ls -A "$work/aar/$name/res")" ]; then
    aapt2 compile --dir "$work/aar/$name/res" -o "$work/flat/$name.zip"
    libs+=("$work/flat/$name.zip")
  fi
done
aapt2 compile --dir "$base/src/main/res" -o "$work/flat/app.zip"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt2 link -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" --java "$out/generated-sources/r" \
  --extra-packages "$extra" --auto-add-overlay "${libs[@]}" -R "$work/flat/app.zip" -o "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.ralretec.omimultiplay
PROPS
