#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into the output folders) and links the app's
# resources with every library's that Debian's aapt2 can read; generates R for all.
set -euo pipefail
B=$1
cd "$(dirname "$0")/.."
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# AARs whose resources are not linked (only their classes are used)
NO_RES='^(material|play-services-.*)-[0-9]'
rm -rf "$B/aar" "$B/flat" "$B/generated-sources/r"
mkdir -p "$B/aar" "$B/flat" "$B/classes" "$B/test-classes" "$B/generated-sources/r"
unpack() { # aar, classes folder
  local name; name=$(basename "$1" .aar)
  [ -d "$B/aar/$name" ] && return 0
  unzip -q -o "$1" -d "$B/aar/$name"
  for jar in "$B/aar/$name/classes.jar" "$B/aar/$name"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -x 'META-INF/*' -d "$2"
    [ -f "$jar" ] && { unzip -q -o "$jar" 'META-INF/*.kotlin_module' -d "$2" 2>/dev/null || true; }
  done
  return 0
}
for aar in "$B"/aars/main/*.aar; do unpack "$aar" "$B/classes"; done
for aar in "$B"/aars/test/*.aar; do unpack "$aar" "$B/test-classes"; done
res=() packages=()
for aar in "$B"/aars/main/*.aar; do
  name=$(basename "$aar" .aar)
  [[ $name =~ $NO_RES ]] && continue
  dir=$B/aar/$name
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$B/flat/$name.zip"
    res+=(-R "$B/flat/$name.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt2 compile --dir src/main/res -o "$B/flat/app.zip"
extra=$(IFS=:; echo "com.lantavo.spark.dpweb${packages[*]:+:${packages[*]}}")
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml -A src/main/assets \
  --java "$B/generated-sources/r" --extra-packages "$extra" --stable-ids src/main/stable-ids.txt \
  --auto-add-overlay "${res[@]}" -R "$B/flat/app.zip" -o "$B/resources.ap_"
