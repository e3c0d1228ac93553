#!/usr/bin/env bash
# Build step (generate-sources): puts the AARs' classes on the class paths, makes R with Debian's aapt
# from src/main/res and the AARs' resources, and writes the test config that tells Robolectric where they are.
set -euo pipefail
FRAMEWORK=$1
BASE=$(cd "$(dirname "$0")/.." && pwd)
T=$BASE/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r" "$T/aar-res"

unpack() { # $1 = folder of AARs, $2 = class output, $3 = list of files written before
  local stamp="$3.stamp" now
  now=$(ls -l "$1" 2>/dev/null | md5sum)
  if [ -f "$stamp" ] && [ "$(cat "$stamp")" = "$now" ] && [ -f "$3" ]; then return; fi
  if [ -f "$3" ]; then (cd "$2" && xargs -r rm -f < "$3"); fi
  : > "$3"
  local tmp; tmp=$(mktemp -d)
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    rm -rf "$tmp"/*; unzip -qo "$aar" -d "$tmp"
    for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
      [ -f "$jar" ] || continue
      (cd "$2" && { unzip -qo "$jar" -x 'META-INF/*' 2>/dev/null || [ $? = 11 ]; } && unzip -Z1 "$jar" | grep -v '/$' | grep -v '^META-INF/' >> "$3" || true)
    done
  done
  rm -rf "$tmp"; echo "$now" > "$stamp"
}
unpack "$T/aars/main" "$T/classes" "$T/aar-classes.list"
# test AARs that the main set lacks (androidx.test monitor, espresso idling resource)
mkdir -p "$T/aars/test-only"; rm -f "$T/aars/test-only"/*
for a in "$T"/aars/test/*.aar; do [ -e "$T/aars/main/$(basename "$a")" ] || cp "$a" "$T/aars/test-only/"; done
unpack "$T/aars/test-only" "$T/test-classes" "$T/aar-test-classes.list"

# resources of the AARs, rewritten where aapt v1 can't read newer syntax
RES_ARGS=(); PKGS=()
stamp=$(ls -l "$T/aars/main" | md5sum)
if [ ! -f "$T/aar-res/.stamp" ] || [ "$(cat "$T/aar-res/.stamp")" != "$stamp" ]; then
  rm -rf "$T/aar-res"; mkdir -p "$T/aar-res"
  for aar in "$T"/aars/main/*.aar; do
    n=$(basename "$aar" .aar); d="$T/aar-res/$n"; mkdir -p "$d"
    unzip -qo "$aar" 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
    [ -d "$d/res" ] || continue
    rm -rf "$d"/res/*-v3[0-9]*
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' \
      -e 's#<attr name="android:([^"]*)" format="[^"]*"#<attr name="android:\1"#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
  done
  echo "$stamp" > "$T/aar-res/.stamp"
fi
for d in "$T"/aar-res/*/; do
  [ -d "$d/res" ] || continue
  [ -n "$(ls -A "$d/res")" ] || continue
  RES_ARGS+=(-S "$d/res")
  PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
mkdir -p "$BASE/src/main/assets"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  -A "$BASE/src/main/assets" -I "$FRAMEWORK" -J "$T/generated-sources/r" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_merged_assets=$BASE/src/main/assets
android_resource_apk=$T/resources.ap_
android_custom_package=com.bsgroup.android.elridex.bssptraderprohd
PROPS
