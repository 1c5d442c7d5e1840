#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin has
# copied every AAR dependency (any scope) into target/aar/.
#  1. unzips each AAR, and its classes.jar into target/classes, so javac and surefire
#     see the support library, the other AARs and androidx.test:monitor (Maven puts no AAR
#     on a class path);
#  2. runs aapt on src/main/res + each AAR's res: R.java for the app package, com.selrolix.gel
#     and every AAR's package (target/generated-sources/r, added by build-helper), and the
#     binary resource APK target/app-res.ap_ that Robolectric loads
#     (src/test/resources/com/android/tools/test_config.properties);
#  3. builds the native core stand-in (stubs/native) into target/native.
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
for t in aapt unzip gcc; do command -v $t >/dev/null || { echo "aapt.sh: $t missing (apt-get install -y aapt android-framework-res unzip gcc)" >&2; exit 1; }; done
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
[ -f "$FW" ] || { echo "aapt.sh: $FW missing (apt-get install -y android-framework-res)" >&2; exit 1; }
OUT=target/generated-sources/r
rm -rf "$OUT" target/aar-x
mkdir -p "$OUT" target/classes
res=(-S src/main/res)          # first -S wins on conflicts: the app's own res
pkgs=com.selrolix.gel
for aar in target/aar/*.aar; do
  d=target/aar-x/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d target/classes; fi
  if [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" -I "$FW" \
  --extra-packages "$pkgs" -J "$OUT" -F target/app-res.ap_
if [ -d stubs/native ]; then
  JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
  mkdir -p target/native
  gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o target/native/libSelroLixCore.so stubs/native/*.c
fi
