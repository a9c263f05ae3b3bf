#!/bin/sh
# Unpacks the aars that Maven copied, makes R.java and the resource apk with Debian's aapt,
# and writes the test_config.properties through which Robolectric finds that apk.
set -e
out="$1"; base="$(pwd)"
classes="$out/classes"; tests="$out/test-classes"
extra=""; res=""
for aar in "$out"/aars/*.aar; do
  d="${aar%.aar}"; rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -qo "$aar")
  case "$(basename "$d")" in androidx.test*) into="$tests" ;; *) into="$classes" ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && (cd "$into" && unzip -qo "$jar" -x 'META-INF/*')
  done
  [ -d "$d/res" ] && res="$res -S $d/res"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  case "$pkg" in ""|androidx.test*) ;; *) extra="$extra:$pkg" ;; esac
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res $res \
  --extra-packages "${extra#:}" -J "$out/generated-sources/r" -F "$out/resources.ap_"
mkdir -p "$out/test-config/com/android/tools"
cat > "$out/test-config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=pl.privozo.dysk
PROPS
