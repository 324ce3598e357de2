#!/usr/bin/env bash
# Unpacks the support-library AARs, links the app's resources with theirs through Debian's aapt
# (writing R.java and a resource apk), puts the AAR classes on the class path (target/classes)
# and tells Robolectric where the manifest and the resource apk are.
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
target="$root/target"
aars="$target/aars"
unpacked="$target/aars-unpacked"
gen="$target/generated-sources/r"
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.classes-done" ]; then
    (cd "$target/classes" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*')
    touch "$dir/.classes-done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

# Robolectric's own AARs (androidx.test) are needed on the test class path only
for aar in "$target"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  dir="$unpacked/test-$(basename "$aar" .aar)"
  if [ ! -f "$dir/.classes-done" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    mkdir -p "$target/test-aar-classes"
    (cd "$target/test-aar-classes" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*')
    touch "$dir/.classes-done"
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$root/src/main/AndroidManifest.xml" \
  -S "$root/src/main/res" "${res_args[@]}" \
  -A "$root/src/main/assets" \
  -I "$framework" \
  -J "$gen" --extra-packages "$extra" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.telnovio.alarmclock
PROPS
