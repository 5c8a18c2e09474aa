#!/usr/bin/env bash
# Run by pom.xml after Maven copied the AARs to target/aar. Unpacks them, links every resource with
# Debian's aapt into R classes and target/android/resources.ap_, packs the AARs' classes with R into
# target/android/classes.jar and writes the test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
out=target/android
rm -rf $out
mkdir -p $out/aar $out/gen $out/classes $out/test-config/com/android/tools
res=()
packages=()
for aar in target/aar/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d $out/classes; fi
    done
    if [ -d "$dir/res" ]; then
        # aapt 1 does not read aapt2's <id name="x"/>.
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
        res+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n -E 's/.*package="([^"]*)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $out/gen \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F $out/resources.ap_
javac -nowarn -d $out/classes $(find $out/gen -name R.java)
jar cfM $out/classes.jar -C $out/classes .
cat > $out/test-config/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$out/resources.ap_
android_custom_package=com.welberel.vip222
PROPERTIES
