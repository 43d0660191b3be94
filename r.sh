#!/usr/bin/env bash
# Run by Maven before compiling: puts each AAR's classes into target/classes, links the app's and
# the AARs' resources with aapt into target/gouyu.apk and compiles the R classes into target/classes.
set -eu
t=target
mkdir -p $t/classes $t/r
res=() pkgs=()
for a in $t/aar/*.aar; do
  d=${a%.aar}
  rm -rf "$d" && unzip -q -o "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d $t/classes
  pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
  if [ -d "$d/res" ]; then
    # aapt wants <item type="id">, and this framework-res has no android:lStar
    find "$d/res" -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/; s/"android:lStar"\/>/"android_lStar" format="float"\/>/' {} +
    res+=(-S "$d/res")
  fi
done
aapt package -f -m -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" --auto-add-overlay --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $t/r -F $t/gouyu.apk
javac -nowarn -d $t/classes $(find $t/r -name R.java)
