#!/usr/bin/env bash
# Run by Maven (antrun, generate-sources) from the repo root, after the sources are copied to target/src:
# 1. unzips each AAR that Maven copied to target/aars: its classes (and libs/*.jar) into target/classes,
#    its res/ handed to aapt, its package added to the R packages;
# 2. builds the native stand-ins stubs/native/lib<name>.c into target/native/lib<name>.so;
# 3. runs aapt: one R.java per package (same ids everywhere) and target/resources.ap_ for Robolectric.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/native" "$T/aar"

packages=$(grep -v '^\s*#' build/r-packages.txt | grep . | paste -sd: -)
res=()
for aar in "$T"/aars/*.aar; do
  [ -e "$aar" ] || continue
  d="$T/aar/$(basename "$aar" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d" classes.jar 'libs/*.jar' 'res/*' AndroidManifest.xml 2>/dev/null || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d "$T/classes" -x 'META-INF/*' 2>/dev/null
    done
  fi
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done

jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/lib*.c; do
  [ -e "$c" ] || continue
  so="$T/native/$(basename "$c" .c).so"
  [ "$so" -nt "$c" ] || gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o "$so" "$c"
done

assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$T/src" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -F "$T/resources.ap_" --extra-packages "$packages"
