#!/usr/bin/env bash
# Run by Maven before compiling: Maven can't use AARs, so this unpacks them into target/classes
# and packages every resource with Debian's aapt into target/app.apk, writing R for the libraries.
set -e
cd "$(dirname "$0")"
t=target cap=node_modules/@capacitor/android/capacitor/src/main
rm -rf $t/aar-x $t/gen && mkdir -p $t/aar-x $t/gen $t/classes $t/lstar/res/values
res=() packages=()
for jar in $t/aar/*.jar; do unzip -qo "$jar" -d $t/classes; done
for aar in $t/aar/*.aar; do
  dir=$t/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir"/AndroidManifest.xml | head -1)")
  [ -d "$dir"/res ] || continue
  # aapt v1 doesn't know the <id name="…"/> shorthand.
  grep -rl '<id name=' "$dir"/res |
    xargs -r sed -i 's/<id name="\([^"]*\)"[^/]*\/>/<item name="\1" type="id"\/>/g'
  res+=(-S "$dir"/res)
done
# androidx core names android:lStar (API 31), which Debian's API 29 framework lacks: declare it at
# its real id in a tiny package of its own.
cat > $t/lstar/res/values/public.xml <<'XML'
<resources>
  <attr name="lStar" format="float"/>
  <public type="attr" name="lStar" id="0x01010647"/>
</resources>
XML
echo '<manifest package="android"/>' > $t/lstar/AndroidManifest.xml
aapt package -f -x -M $t/lstar/AndroidManifest.xml -S $t/lstar/res -F $t/lstar.apk
framework=/usr/share/android-framework-res/framework-res.apk
aapt package -f -M src/main/AndroidManifest.xml -I $framework -I $t/lstar.apk \
  -S src/main/res -S $cap/res "${res[@]}" --auto-add-overlay --non-constant-id \
  -A src/main/assets -A $cap/assets -F $t/app.apk -m -J $t/gen \
  --custom-package com.getcapacitor.android --extra-packages "$(IFS=:; echo "${packages[*]}")"
