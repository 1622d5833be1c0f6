#!/bin/bash
# Unpacks the AARs that Maven copied to target/aar (classes into target/classes, res for aapt),
# then lets Debian's aapt make R.java and the resource table from src/main/res. $1: the build folder.
set -e
cd "$(dirname "$0")/.."
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools $T/aar-x
RES=(); PKGS=()
for aar in $T/aar/*.aar; do
  n=$(basename "$aar" .aar); d=$T/aar-x/$n
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$aar" -d "$d"; fi
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# AARs that only the tests use (androidx.test): their classes go to surefire's class path
for aar in $T/aar-test/*.aar; do
  n=$(basename "$aar")
  if [ ! -f "$T/aar/$n" ]; then unzip -qo "$aar" classes.jar -d "$T/aar-x/test-$n" && unzip -qo "$T/aar-x/test-$n/classes.jar" -d $T/test-aar-classes; fi
done
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" "${ASSETS[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ \
  ${EXTRA:+--extra-packages $EXTRA}
# the app keeps its own com.fenrara.Manifest
rm -f $T/generated-sources/r/com/fenrara/Manifest.java
P=$(pwd)
{
  echo "android_resource_apk=$(cd $T && pwd)/resources.ap_"
  echo "android_merged_manifest=$P/src/main/AndroidManifest.xml"
  echo "android_custom_package=com.fenrara"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$P/src/main/assets"; fi
} > $T/test-classes/com/android/tools/test_config.properties
