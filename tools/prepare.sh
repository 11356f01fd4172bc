#!/bin/bash
# Build step run by Maven (generate-sources): unpacks the AAR/apklib dependencies copied to
# target/aar, runs aapt over the app's and the libraries' resources (R classes and the resource
# apk Robolectric reads), and builds the app's JNI library into target/native.
set -e
T="$1"; B="$(pwd)"
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r" "$T/generated-sources/ptr" "$T/native" "$T/lib"
RES=(); PKGS=()
for a in "$T"/aar/*.aar; do
  [ -e "$a" ] || continue
  d="$T/lib/$(basename "$a" .aar)"
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$a" -d "$d"; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$T/classes" -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res")
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && PKGS+=("$p"); fi
done
for a in "$T"/aar/*.apklib; do
  [ -e "$a" ] || continue
  d="$T/lib/$(basename "$a" .apklib)"
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$a" -d "$d"; fi
  cp -r "$d/src/." "$T/generated-sources/ptr/"
  # these two WebView classes do not compile against current SDKs
  find "$T/generated-sources/ptr" -name 'PullToRefreshWebView*.java' -delete
  RES+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); [ -n "$p" ] && PKGS+=("$p")
done
# test-scope AARs (androidx.test monitor for Robolectric): classes only, onto the test classpath
for a in "$T"/test-aar/*.aar; do
  [ -e "$a" ] || continue
  unzip -p "$a" classes.jar > "$T/lib/test-aar.jar" && unzip -qo "$T/lib/test-aar.jar" -d "$T/test-classes" -x 'META-INF/*'
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
if [ -f src/main/AndroidManifest.xml ]; then
  APP_RES=(); [ -d src/main/res ] && APP_RES=(-S src/main/res)
  aapt package -f -m --auto-add-overlay -J "$T/generated-sources/r" -M src/main/AndroidManifest.xml \
    "${APP_RES[@]}" "${RES[@]}" -A src/main/assets ${EXTRA:+--extra-packages $EXTRA} \
    -I /usr/share/android-framework-res/framework-res.apk -F "$T/app.ap_"
  mkdir -p "$T/test-classes/com/android/tools"
  printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.evsabex.ismartandroid2\n' \
    "$T/app.ap_" "$B/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
fi
if [ -d src/main/c ]; then
  JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/libnetwork.so" src/main/c/*.c -lpthread
fi
# stand-ins for outside native libraries the Java code loads (stubs/c/<name>.c -> lib<name>.so)
for c in stubs/c/*.c; do
  [ -e "$c" ] || continue
  JH="${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(which javac)")")")}"
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/lib$(basename "$c" .c).so" "$c"
done
