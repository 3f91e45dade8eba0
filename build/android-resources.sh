#!/usr/bin/env bash
# Unpacks the AARs that Maven fetched (classes onto target/classes, res for aapt), then links the
# app's resources with Debian's aapt: R.java for the app and for each library that reads its own R,
# and the resource package (app.ap_) that Robolectric loads.
set -euo pipefail
target=$1 gen=$2
root=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar-files out=$target/aar-unpacked classes=$target/classes
mkdir -p "$out" "$classes" "$gen"
res_args=() packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar) dir=$out/$(basename "$aar" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$classes"
    done
    if [ -d "$dir/res" ]; then
      # aapt1 cannot read some res written by aapt2: rewrite them in the unpacked copy
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E \
        -e 's#<attr format="[^"]*" name="(android:[^"]*)"/>#<attr name="\1"/>#g' \
        -e 's#<id name="([^"]*)"/>#<item type="id" name="\1"/>#g' {} +
      find "$dir/res" -name '*.xml' -path '*layout*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -n "$pkg" ] && [ -s "$dir/R.txt" ] && [ -f "$dir/classes.jar" ] &&
     unzip -p "$dir/classes.jar" | grep -a "${pkg//.//}/R\\$" >/dev/null; then
    packages+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  "${res_args[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  ${extra:+--extra-packages "$extra"} -F "$target/app.ap_"
