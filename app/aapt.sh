#!/bin/sh
# Makes R for the app and for each library aar, and resources.ap_, with Debian's aapt;
# then tells Robolectric where the manifest and resources are (com/android/tools/test_config.properties).
set -e
cd "$(dirname "$0")"
res="" pkgs=""
for d in ../libs/target/aars/*; do
  [ -d "$d/res" ] && res="$res -S $d/res"
  [ -s "$d/R.txt" ] && pkgs="$pkgs:$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m -J target/generated-sources/r -F target/resources.ap_ -M ../src/main/AndroidManifest.xml \
  -S ../src/main/res $res --auto-add-overlay --extra-packages "${pkgs#:}" \
  -I /usr/share/android-framework-res/framework-res.apk
cat > target/test-classes/com/android/tools/test_config.properties <<EOT
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/target/resources.ap_
android_custom_package=cat.bcn.bicingjoc
EOT
