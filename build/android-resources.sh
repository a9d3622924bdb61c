#!/usr/bin/env bash
# Puts the AAR dependencies on the class paths and links the Android resources (run by the pom).
# Maven puts no AAR on a class path: each AAR copied by dependency:copy-dependencies is unpacked
# here, its classes.jar (and libs/*.jar) into the given classes folder, its res/ kept for aapt.
# Then one aapt call writes R for us (com.fenbelor.ymlibrary) and for every AAR, and the
# resource apk that Robolectric loads.
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")/.." && pwd)

unpack() { # folder of AARs, classes folder
    local aars=$1 classes=$2
    mkdir -p "$classes"
    for aar in "$aars"/*.aar; do
        [ -e "$aar" ] || continue
        local name out
        name=$(basename "$aar" .aar)
        out=$target/aar/$name
        mkdir -p "$out"
        unzip -q -o "$aar" -d "$out"
        for jar in "$out"/classes.jar "$out"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
        done
        if [ -d "$out/res" ]; then
            # This aapt rejects the short <id name="x"/> form.
            find "$out/res" -path '*/values*' -name '*.xml' -exec \
                sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
            echo "$out" >> "$target/aar/with-res"
        fi
    done
}

rm -rf "$target/aar" && mkdir -p "$target/aar"
: > "$target/aar/with-res"
unpack "$target/aars/main" "$target/classes"
unpack "$target/aars/test" "$target/test-classes"

args=(-S "$base/src/main/res")
packages=()
while read -r dir; do
    args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done < "$target/aar/with-res"
extra=$(IFS=:; echo "${packages[*]}")

mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" "${args[@]}" -A "$base/src/main/assets" \
    -I "$framework" -J "$target/generated-sources/r" \
    --custom-package com.fenbelor.ymlibrary --extra-packages "$extra" \
    -F "$target/resources.apk"
