#!/bin/bash
# Unpacks the AARs' classes onto the class path, makes R.java and resources.ap_ with Debian's aapt, and
# writes the test_config.properties that Robolectric reads. Argument: the target directory.
set -euo pipefail
T=$1
APP=com.miralio.preview
PKGS=(com.zennenix.sdk.core com.stfalcon.chatkit)
RES=(-S src/main/res -S stubs/chatkit/res)
mkdir -p "$T/classes" "$T/aar-classes" "$T/generated-sources/aapt" "$T/test-classes/com/android/tools"
for a in "$T"/aar/*.aar; do
  d=${a%.aar}; rm -rf "$d"
  unzip -qo "$a" classes.jar AndroidManifest.xml 'res/*' -d "$d" 2>/dev/null || [ $? = 11 ]
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/aar-classes"
  # aapt v1 rejects these aapt2 forms; lStar is API 31, newer than Debian's framework-res.apk
  find "$d" -path '*/res/values*' -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"[ ]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
    -e '/<attr name="android:lStar"\/>/d' {} +
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  PKGS+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1))
done
# kotlinc reads the AAR classes from aar-classes, javac and Surefire from classes
cp -a "$T/aar-classes/." "$T/classes/"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${RES[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/aapt" \
  --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP
P
