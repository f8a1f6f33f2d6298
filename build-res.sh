#!/usr/bin/env bash
# Run by mvn: puts the classes of the AARs in target/aar on the classpath, builds the resource apk and the
# library R classes with aapt, and tells Robolectric where the manifest and the apk are.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar-x" "$t/r"
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/r"
res=() pkgs=()
for aar in "$t"/aar/*.aar; do
    x=$t/aar-x/$(basename "$aar" .aar)
    mkdir -p "$x" && unzip -q -o "$aar" -d "$x"
    # with META-INF: kotlinc reads the *.kotlin_module files
    [ -f "$x/classes.jar" ] && unzip -q -o "$x/classes.jar" -d "$t/classes"
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml")")
    if [ -d "$x/res" ]; then
        # aapt v1 takes neither <id name="x"/> nor API 31's android:lStar
        find "$x/res" -name '*.xml' -exec sed -i -e 's/<id name="\([^"]*\)"\/>/<item name="\1" type="id"\/>/g' \
            -e '/<attr name="android:lStar"\/>/d' {} +
        res+=(-S "$x/res")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/r" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F "$t/resources.ap_"
# the app's own R is src/main/java/com/example/fastyemek/R.java
rm "$t/r/com/example/fastyemek/R.java"
javac -nowarn -d "$t/classes" $(find "$t/r" -name R.java)
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" \
    > "$t/test-classes/com/android/tools/test_config.properties"
