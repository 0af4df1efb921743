#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs and their classes (target/aar-classes, which the build adds to its class paths),
# compiles src/main/res with every AAR's res through Debian's aapt into R classes and a resources APK,
# and tells Robolectric where that APK and the manifest are (binary resource mode).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar-classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools" "$T/aar-res"

for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar)
  d="$T/aar/$n/"
  stamp="$T/aar-res/.$n.classes"
  if [ ! "$stamp" -nt "$f" ]; then
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$f" -d "$d"
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$T/aar-classes"
    done
    touch "$stamp"
  fi
done

root=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$root/$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$root/src/main/assets
android_custom_package=com.baidu.dumate
PROPS

if [ -f "$T/resources.ap_" ] && [ -z "$(find src/main/res src/main/assets src/main/AndroidManifest.xml tools "$T/aar-files" -newer "$T/resources.ap_" 2>/dev/null | head -1)" ]; then
  exit 0
fi
python3 tools/aar_res.py "$FRAMEWORK" "$T/aar" "$T/aar-res"
args=(-S src/main/res)
pkgs=(com.baidu.poly com.baidu.android.pushservice resources)
for d in "$T"/aar/*/; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    args+=(-S "$T/aar-res/$(basename "$d")/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  elif [ -f "$d/AndroidManifest.xml" ] && [ -f "$d/R.txt" ] && [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && pkgs+=("$pkg")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
  -F "$T/resources.ap_"

# android:lStar (API 31) is newer than framework-res, so aapt gives no ColorStateListItem_android_lStar; the
# libraries read it there, so it takes the index of their own app:lStar.
find "$T/generated-sources/r" -name R.java -exec sed -i -E \
  's/^( *public static final int )ColorStateListItem_lStar( = [0-9]+;)$/&\n\1ColorStateListItem_android_lStar\2/' {} +

