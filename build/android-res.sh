#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes on the class path, and
# makes R and the resource package (assets packed in) with Debian's aapt; then tells Robolectric
# where they are. Run by Maven in generate-sources.
set -euo pipefail
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/assets
for scope in main test; do
  out=$t/classes; [ $scope = test ] && out=$t/test-classes
  for f in $t/aars/$scope/*.aar; do
    d=$t/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d $out
    done
  done
done
# The androidx twins of support 28 repeat its attrs; core 1.6.0 takes over support-compat's.
res=()
for d in $t/aar/*/; do
  case "$d" in
    *androidx.appcompat.appcompat-1.0.0*|*androidx.core.core-1.0.0*|*coordinatorlayout-1.0.0*|*com.android.support.support-compat-*) continue;;
  esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
# Built from readable SQL: the facts database that the app copies out of its assets.
rm -f $t/assets/knowledge_database.db
sqlite3 $t/assets/knowledge_database.db < src/main/database/knowledge_database.sql
cp src/main/assets/* $t/assets/
aapt package -f -m --auto-add-overlay \
  --extra-packages android.support.v7.appcompat:android.support.constraint:android.support.compat:android.support.coordinatorlayout:com.airbnb.lottie:androidx.appcompat:androidx.core:androidx.coordinatorlayout:androidx.startup:androidx.work \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A $t/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.dratalix.knowledge
PROPS
