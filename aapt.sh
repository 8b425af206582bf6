#!/bin/bash
# Run by the pom before compiling: unpacks the AARs that Maven copied under target/, puts their
# classes on the class paths and links the app's and the libraries' resources with Debian's aapt,
# giving R.java for every package and target/resources.ap_ for Robolectric.
set -e
cd "$(dirname "$0")"
T=$PWD/target
rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
for aar in "$T"/aars/*.aar "$T"/test-aars/*.aar; do
    name=$(basename "$aar" .aar)
    [ -d "$T/aar/$name" ] && continue
    mkdir "$T/aar/$name"
    (cd "$T/aar/$name" && jar xf "$aar")
    out=$T/classes
    [[ $aar == */test-aars/* ]] && out=$T/test-classes
    [ -f "$T/aar/$name/classes.jar" ] && (cd "$out" && jar xf "$T/aar/$name/classes.jar")
    if [[ $aar == */aars/* && -d $T/aar/$name/res ]]; then
        # aapt1 rejects a top-level <id name="x"/>, the short form some libraries write.
        find "$T/aar/$name/res" -path '*/values*/*.xml' -exec \
            sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' {} +
        res+=(-S "$T/aar/$name/res")
        packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$T/aar/$name/AndroidManifest.xml"))
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<END
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixvadex.tukiskp
END
