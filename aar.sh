#!/usr/bin/env bash
# Run by Maven in generate-sources, after the AARs are copied to target/aars. Puts each AAR's
# classes in target/classes, and has aapt make the R sources, which the AARs' classes need but
# don't hold, and the resource apk that Robolectric reads (src/test/resources/com/android/tools).
set -euo pipefail
cd "$(dirname "$0")/target"
rm -rf aar generated-sources/r
mkdir -p aar classes generated-sources/r
res=()
for f in aars/*.aar; do
  d=aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d"
  rm -rf "$d/jni" "$d/prefab"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d classes; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
done
# Debian's framework-res (API 29) lacks android:lStar and reads no <id> tags.
find aar -path '*/res/values*/*.xml' -exec sed -i -e '/android:lStar/d' -e 's/<id name=/<item type="id" name=/' {} +
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -J generated-sources/r -F res.apk \
  --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.core:androidx.lifecycle.runtime:androidx.media:androidx.mediarouter:androidx.recyclerview:com.google.android.gms.base:com.google.android.gms.common:com.google.android.gms.cast:com.google.android.gms.cast.framework:com.facebook.react
