#!/bin/bash
# Maven puts no AAR on a class path: this unpacks the AARs that the build copied to target/aars,
# puts their classes in target/classes, and makes R for the app and for every library package
# with one aapt run, so that all ids agree. Robolectric finds the result through test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar $T/generated-sources/r
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res=()
packages=()
for aar in $T/aars/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    # unzip answers 11 for a jar that holds nothing outside META-INF (support-v4 is only a bundle).
    # firebase-common's own components, events and inject classes are left out: the first commit's
    # com.google.firebase.components files and stubs/ take their place, and only one set may stand.
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -qqo "$jar" -d $T/classes -x 'META-INF/*' 'com/google/firebase/components/*' \
                'com/google/firebase/events/*' 'com/google/firebase/inject/*' || [ $? = 11 ]
        fi
    done
    # AndroidX's resources repeat the support library's; no code on the app's paths reads them.
    case $(basename "$aar") in androidx.*) continue ;; esac
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $T/generated-sources/r \
    -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.zendabex.businessmanager
PROPS
