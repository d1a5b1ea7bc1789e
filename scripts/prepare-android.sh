#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes go to
# target/classes (so javac, kotlinc and the tests see them), their resources are linked with the
# app's by Debian's aapt into R.java and a resources apk, and Robolectric's test_config.properties
# points at that apk. Usage: prepare-android.sh FRAMEWORK_RES_APK
set -euo pipefail
framework=$1
t=target; aars=$t/aars
mkdir -p $t/classes $t/generated-sources/r $t/test-classes/com/android/tools
res=(); pkgs=()
for aar in $aars/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
  unzip -q -o "$d/classes.jar" -d $t/classes -x 'META-INF/*'
  unzip -q -o "$d/classes.jar" 'META-INF/*.kotlin_module' -d $t/classes 2>/dev/null || true  # Kotlin's top-level functions
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d $t/classes -x 'META-INF/*'; done
  case $(basename "$aar") in support-*|runtime-1.*|viewmodel-1.*) continue;; esac  # old support classes only
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}:com.vk.sdk")
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I "$framework" --extra-packages "$extra" -J $t/generated-sources/r -F $t/resources.apk
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$t/resources.apk
android_custom_package=com.raldelix.appplayer
PROPS
