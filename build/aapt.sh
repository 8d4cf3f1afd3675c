#!/usr/bin/env bash
# The resource step: unpacks the AARs that Maven copied to target/aar, links src/main/res with
# their res against Debian's framework-res.apk,
# writes R.java for the app's packages and each AAR's package, and the resource package that
# Robolectric loads (com/android/tools/test_config.properties on the test class path).
set -euo pipefail
base=$1
target=$2
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt is missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
packages=yourpet.client.android:yourpet.client.android.controller:yourpet.client.android.library.uilibrary
resdirs=()
for aar in "$target"/aar/*.aar; do
  dir=${aar%.aar}
  [ "$aar" -nt "$dir/classes.jar" ] || continue
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] || (cd "$dir" && zip -q classes.jar AndroidManifest.xml)
done
for dir in "$target"/aar/*/; do
  if [ -f "$dir/AndroidManifest.xml" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    resdirs+=(-S "$dir/res")
  fi
done
mkdir -p "$target/generated-sources/r" "$target/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resdirs[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -I "$framework" \
  --extra-packages "$packages" \
  -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=callara.client.android.petstar
PROPS
