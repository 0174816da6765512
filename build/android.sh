#!/usr/bin/env bash
# Run by Maven (generate-sources) with the target folder. Unpacks the AARs that
# maven-dependency-plugin copied, puts their jars' classes on the class paths, runs Debian's aapt
# over the app's and the libraries' resources (R classes and the resources apk), and writes the
# test config through which Robolectric finds the manifest, the resources and the assets.
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # $1: folder of .aar files, $2: where their classes go, $3: folder whose AARs to skip
    mkdir -p "$2"
    [ -f "$2/.aars" ] && return
    for aar in "$1"/*.aar; do
        [ -n "$3" ] && [ -f "$3/$(basename "$aar")" ] && continue
        dir=${aar%.aar}
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*'; fi
        done
    done
    touch "$2/.aars"
}
unpack "$target/aars/main" "$target/classes" ""
unpack "$target/aars/test" "$target/test-libs" "$target/aars/main"

# The app's res comes first, so its values win over the libraries' (Dexter has an app_name too).
res=(-S src/main/res)
packages=""
for dir in "$target"/aars/main/*/; do
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    # Each library whose classes read their own R gets one, with the app's ids.
    if [ -s "$dir/R.txt" ]; then
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"
    fi
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I "$framework" -J "$target/generated-sources/r" --extra-packages "${packages#:}" \
    -F "$target/resources.ap_"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.os12.lockscreen
PROPS
