#!/usr/bin/env bash
# Build step (run by the pom in generate-sources): links src/main/res and each unpacked AAR's res/ with
# Debian's aapt against framework-res.apk, writes R for com.ellavia, the libraries' packages and the SDK's
# package, and tells Robolectric where the linked resources and the manifest are.
set -euo pipefail
target=$1
base=$2
aars=$target/aars
res=$target/aar-res
gen=$target/generated-sources/r
rm -rf "$res" "$gen"
mkdir -p "$res" "$gen" "$target/test-classes/com/android/tools"
args=()
pkgs=es.fenmerio.mobile.sdk.auro
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  d=$aars/$name
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d" && mkdir -p "$d" && (cd "$d" && jar xf "$aar")
  fi
  [ "$name" = monitor ] && continue
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$res/$name"
    # aapt v1 reads ids only as <item type="id" .../>
    find "$res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name=#<item type="id" name=#g' {} +
    args+=(-S "$res/$name")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs=$pkgs:$pkg
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F "$target/resources.ap_" \
  --extra-packages "$pkgs"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.ellavia
PROPS
