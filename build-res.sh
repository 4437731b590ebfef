#!/usr/bin/env bash
# Unpacks the Android libraries (AARs) that the pom copied to target/aar: their classes go to target/classes,
# as an app bundles its libraries. Then builds the resource APK and the R classes of the app and of each
# library with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
res=(-S src/main/res)
pkgs=()
mkdir -p target/classes target/generated-sources/r
for aar in target/aar/*.aar; do
    lib="${aar%.aar}"
    if [ ! -d "$lib" ]; then
        mkdir -p "$lib"
        (cd "$lib" && jar xf "../$(basename "$aar")")
        for jar in "$lib"/classes.jar "$lib"/libs/*.jar; do
            if [ -f "$jar" ]; then
                (cd target/classes && jar xf "../../$jar" && rm -rf META-INF)
            fi
        done
    fi
    if [ -d "$lib/res" ] && [ -n "$(ls -A "$lib/res")" ]; then
        # aapt reads an id declared as <item type="id">, not the newer <id> tag
        sed -i 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' "$lib"/res/values/*.xml
        res+=(-S "$lib/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$lib/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J target/generated-sources/r -F target/evraro.apk
