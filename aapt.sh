#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources), after the AAR dependencies are
# copied to target/aar: puts their classes on the class paths (androidx.test ones on the test
# class path only), then links the app's resources with those of the AARs through Debian's aapt,
# writing R.java for the app and each library, the resource apk, and the
# com/android/tools/test_config.properties through which Robolectric reads them.
set -euo pipefail
cd "$(dirname "$0")"
top=$PWD
t=$top/target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/generated-sources/r" "$t/classes" "$t/test-classes/com/android/tools"
res=()
packages=com.telnelio
for aar in "$t"/aar/*.aar; do
    d=$t/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    case $(basename "$aar") in
        androidx.test*) classes=$t/test-classes ;;
        *) classes=$t/classes ;;
    esac
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$classes"
    [ -d "$d/res" ] && res+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")
    fi
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_resources=$top/src/main/res
android_merged_assets=$top/src/main/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.telnelio
EOF
