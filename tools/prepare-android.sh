#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AAR dependencies on the class path
# and compiles src/main/AndroidManifest.xml and src/main/res with Debian's aapt into the R sources and
# the resources .ap_ that Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
out=${1:-target}
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out/aar-x" "$out/classes" "$out/test-classes" "$out/generated-sources/r"
res_args=() pkgs=()
unpack() { # $1: folder of copied AARs, $2: where their classes go
  local aar d j
  while IFS= read -r aar; do
    d="$out/aar-x/$(basename "$aar" .aar)"
    if [ ! -d "$d" ]; then
      mkdir -p "$d" && unzip -qo "$aar" -d "$d"
      [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
      for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'; done
      # aapt v1 rejects <id name="x"/>: write it the long way
      [ -d "$d/res" ] && find "$d/res" -path '*/values*' -name '*.xml' \
        -exec sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
      touch "$d/.for-$(basename "$2")"
    fi
    if [ "$2" = "$out/classes" ] && [ -d "$d/res" ]; then
      res_args+=(-S "$d/res")
      [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done < <(find "$1" -name '*.aar' 2>/dev/null | sort)
}
unpack "$out/aars/main" "$out/classes"
unpack "$out/aars/test" "$out/test-classes"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$fw" -S src/main/res "${res_args[@]}" \
  -A src/main/assets --extra-packages "$extra" -J "$out/generated-sources/r" -F "$out/resources.ap_"
