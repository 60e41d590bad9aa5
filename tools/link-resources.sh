#!/bin/bash
# Run by the build (pom.xml) before compiling: unpacks the AARs that Maven copied to target/aars,
# puts their classes on the class path (target/classes), links the app's resources with theirs
# through Debian's aapt against Android 10's framework-res, makes the libraries' R classes, and
# tells Robolectric where the linked resources, manifest and assets are (test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
rm -rf "$T/aars/x" "$T/generated-sources/r"
mkdir -p "$T/aars/x" "$T/classes/com/android/tools" "$T/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for aar in "$T"/aars/*.aar; do
    d=$T/aars/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$T/classes"; fi
    done
    if [ -d "$d/res" ]; then
        # aapt knows Android 10's attributes only, so android:lStar (Android 12) is dropped, and it
        # reads ids as <item type="id">, not aapt2's <id>.
        grep -rlZ -e 'android:lStar' -e '<id ' "$d/res" | xargs -0r sed -i -e '/android:lStar/d' \
            -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' || true
        res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --extra-packages "$extra" -F "$T/resources.ap_"
# The app's own R.java stands in src/main/java with the same numbers (res/values/public.xml).
rm "$T/generated-sources/r/com/lantelin/study/R.java"
cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lantelin.study
PROPS
