#!/usr/bin/env bash
# Run by Maven (generate-sources) after the AARs are copied: puts each AAR's classes on the class
# path (test-only AARs on the test class path) and runs aapt over src/main/res and every AAR's res/,
# making the R classes and the resource package that Robolectric loads.
set -euo pipefail
t=target; x=$t/aars-unpacked
rm -rf "$x"; mkdir -p "$x" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=(-S src/main/res); pkgs=()
for aar in "$t"/aars/*.aar "$t"/test-aars/*.aar; do
  [ -e "$aar" ] || continue
  dir=$x/$(basename "$aar" .aar)
  [ -d "$dir" ] && continue   # a runtime AAR is copied with the test ones too
  unzip -q -o "$aar" -d "$dir"
  dest=$t/classes; [[ $aar == "$t"/test-aars/* ]] && dest=$t/test-classes
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*'
  done
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res"); pkgs+=("$pkg")
  elif [ -s "$dir/R.txt" ]; then
    pkgs+=("$pkg")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/sdk_android.ap_"
