#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars and links the app's resources with them through Debian's aapt,
# writes R for the app and each library package, puts the AARs' classes on the class paths and
# writes Robolectric's binary-resource config. Called by pom.xml in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/generated-sources/r $T/classes $T/test-classes/com/android/tools $T/assets
res=() pkgs=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename $a .aar)
  [ -d $d ] || unzip -qo $a -d $d
  # aapt 1 rejects <id name="x"/> in lifecycle and savedstate values
  if [ -f $d/res/values/values.xml ]; then sed -i 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' $d/res/values/values.xml; fi
  if [ -d $d/res ]; then res+=(-S $d/res) && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"); fi
  if [ -d $d/assets ]; then cp -r $d/assets/. $T/assets/; fi
  out=$T/classes; case $d in *monitor*) out=$T/test-classes;; esac
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f "$j" ]; then unzip -qqo "$j" -d $out; fi; done
done
if [ -d src/main/assets ]; then cp -r src/main/assets/. $T/assets/; fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I $FW -J $T/generated-sources/r -F $T/resources.ap_ -A $T/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=son.sheetmusic
android_merged_assets=$PWD/$T/assets
P
