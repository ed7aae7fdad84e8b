#!/bin/bash
# Resource step of the Maven build (exec-maven-plugin, generate-sources):
# unpacks the AARs that copy-dependencies left in target/aar, puts their classes on the class path,
# compiles src/main/res, the AARs' res/ and src/main/assets with Debian's aapt into the resource apk
# that Robolectric reads, generates R, and writes Robolectric's test_config.properties.
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
exploded=$target/aar/exploded
generated=$target/generated-sources/r
rm -rf "$exploded" "$generated"
mkdir -p "$exploded" "$generated" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
packages=com.melrotia.graph:com.melrotia.stickyheaderlistview
for aar in "$target"/aar/test/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$exploded/$name
    unzip -q -o "$aar" -d "$dir"
    if [ -f "$target/aar/main/$name.aar" ]; then
        classes=$target/classes
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages=$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        fi
    else
        classes=$target/test-classes
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qq -o "$jar" -d "$classes"; fi
    done
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$generated" -F "$target/resources.apk" \
    --extra-packages "$packages"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.elvilor.effaclar
PROPS
