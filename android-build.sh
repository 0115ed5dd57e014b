#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to
# target/aar, puts their classes into target/classes (test AARs into target/test-classes),
# and runs Debian's aapt once over the app's resources and the AARs' to make R and a
# resources apk that Robolectric loads (see src/test/resources/com/android/tools).
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
target=$1
work=$target/aar-unpacked
rm -rf "$work" "$target/generated-sources/r"
mkdir -p "$work" "$target/classes" "$target/test-classes" "$target/generated-sources/r"
res=() pkgs=()
for aar in "$target"/aar/main/*.aar "$target"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dest=$target/classes
    if [[ $aar == */test/* ]]; then
        [ -e "$target/aar/main/$name.aar" ] && continue
        dest=$target/test-classes
    fi
    unzip -q -o "$aar" -d "$work/$name"
    [ -f "$work/$name/classes.jar" ] && unzip -q -o "$work/$name/classes.jar" -d "$dest"
    if [ -n "$(ls -A "$work/$name/res" 2>/dev/null)" ]; then
        res+=(-S "$work/$name/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -A "$base/src/main/assets" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
