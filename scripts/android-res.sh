#!/usr/bin/env bash
# Links the app's and the AARs' resources with Debian's aapt (aapt 1), writes R for the app and
# for every AAR package, unpacks each AAR's classes into target/classes and tells Robolectric
# where the resource package is. Called by Maven (generate-sources) with the file that lists
# every dependency's path.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
target="$root/target"
app_package=app.pridevex.vpncore.crownXv2ray
framework=/usr/share/android-framework-res/framework-res.apk
aar_dir="$target/aar"
gen="$target/generated-sources/r"
mkdir -p "$aar_dir" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=(-S "$root/src/main/res")
packages=()
IFS=":" read -r -a entries < "$1" || true
for entry in "${entries[@]}"; do
  [[ "$entry" == *.aar ]] || continue
  name="$(basename "$entry" .aar)"
  out="$aar_dir/$name"
  if [ ! -f "$out/.done" ]; then
    rm -rf "$out" && mkdir -p "$out"
    unzip -q -o "$entry" -d "$out"
    if [ -d "$out/res" ]; then
      # aapt 1 reads neither <id name=…/>, formats on framework attributes, android:lStar, nor @id/ before use;
      # android:lStar becomes a local attr of the same R field name, which is never set.
      find "$out/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
        -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g'
      find "$out/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' \
        -e 's#android:lStar="[^"]*"##g'
      find "$out/res" -name '*.xml' -not -path '*/values*/*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
    fi
    touch "$out/.done"
  fi
  [ -f "$out/classes.jar" ] && unzip -qq -o "$out/classes.jar" -d "$target/classes" -x 'META-INF/*'
  for lib in "$out"/libs/*.jar; do [ -f "$lib" ] && unzip -qq -o "$lib" -d "$target/classes" -x 'META-INF/*'; done
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    pkg="$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -1)"
    [ -n "$pkg" ] && packages+=("$pkg")
  fi
done

rm -rf "$target/r-tmp" && mkdir -p "$target/r-tmp"
aapt package -f -M "$root/src/main/AndroidManifest.xml" "${res_args[@]}" -I "$framework" \
  --auto-add-overlay -J "$target/r-tmp" -F "$target/resources.ap_"
r_java="$(find "$target/r-tmp" -name R.java | head -1)"
# Every package's R holds the same ids, since all come from this one link.
for pkg in "$app_package" "${packages[@]}"; do
  dir="$gen/${pkg//.//}"
  mkdir -p "$dir"
  sed "s/^package .*;/package $pkg;/" "$r_java" > "$dir/R.java"
done

assets="$root/src/main/assets"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_merged_assets=$assets
android_custom_package=$app_package
EOF
