#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res folders collected) and runs
# Debian's aapt once: R.java for the app and for each AAR that has resources, plus target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
rdir=$1
rm -rf target/aar "$rdir" && mkdir -p target/aar target/classes "$rdir"
res_args=(-S src/main/res)
pkgs=()
for aar in target/aars/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d target/classes
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$rdir" -F target/resources.ap_
