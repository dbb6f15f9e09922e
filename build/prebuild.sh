#!/usr/bin/env bash
# Before compiling: the AARs' classes and resources, R for the app and every package that reads one,
# the resource apk that Robolectric reads,, the app's sources less build/excluded.txt, and native-lib.
# usage: prebuild.sh TARGET-DIR JAVA-HOME EXCLUDED-LIST
set -euo pipefail
cd "$(dirname "$0")/.."; T=$1 JH=$2 X=$(realpath "$3") A=$1/aar FW=/usr/share/android-framework-res/framework-res.apk

list="$(cat "$T/aars.txt") $(cat build/fix-res.pl build/prebuild.sh | cksum)"
if [ "$(cat "$A/.stamp" 2>/dev/null)" != "$list" ]; then
  rm -rf "$A" "$T/classes"; mkdir -p "$A" "$T/classes"
  aapt dump resources "$FW" | sed -nE 's/^ +resource 0x\w+ android:attr\/(\w+): .*PUBLIC.*/\1/p' | sort -u > "$A/fw-attrs"
  for f in $(tr : ' ' < "$T/aars.txt"); do   # NAME = last group segment + file name, e.g. appcompat.appcompat-1.6.1
    d=$A/$(basename "$(dirname "$(dirname "$(dirname "$f")")")").$(basename "$f" .aar)
    unzip -q "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
    if [ -d "$d/res" ]; then perl build/fix-res.pl "$A/fw-attrs" "$d/res"; fi
  done
  echo "$list" > "$A/.stamp"
fi

# the app's sources, less the files that are left out of the build
rm -rf "$T/app-src"; cp -al src/main/java "$T/app-src"
(cd "$T/app-src" && sed 's/#.*//' "$X" | xargs -r rm -rf)

if [ ! -f "$T/resources.ap_" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml build "$A/.stamp" -newer "$T/resources.ap_" | head -1)" ]; then
  res=(); pkgs=it.rcs.lalettura:it.rcs.sharedrcs:it.taldalor.sfogliatore:it.rcs.adv:it.rcs.restapi:it.rcs.utility
  for d in "$A"/*/; do
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1); fi
  done
  G=$T/generated-sources/r
  rm -rf "$G"; mkdir -p "$G"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
    -S src/main/res "${res[@]}" -J "$G" -F "$T/resources.ap_"
  # the other R packages: classes whose nested classes extend the app's (same ids, one copy to compile)
  R=$G/it/rcs/de/R.java; sed -i 's/public static final class /public static class /' "$R"
  for p in $(tr : '\n' <<< "$pkgs" | sort -u); do
    [ "$p" = it.rcs.de ] && continue
    mkdir -p "$G/${p//.//}"
    { echo "package $p;"; echo "public final class R {"
      sed -n 's/^ *public static class \(\w*\) {.*/  public static final class \1 extends it.rcs.de.R.\1 {}/p' "$R"; echo "}"
    } > "$G/${p//.//}/R.java"
  done
fi

# GlideApp: Glide's annotation processor run on the app's @GlideModule, before Kotlin reads the sources
GM=src/main/java/it/rcs/utility/glide/AppGlide.java GA=$T/generated-sources/r/it/rcs/utility/glide/GlideApp.java
if [ ! -f "$GA" ] || [ "$GM" -nt "$GA" ]; then
  "$JH/bin/javac" -proc:only -processorpath "$(ls "$T"/glide-compiler/*.jar | paste -sd:)" \
    -cp "$T/classes:$(cat "$T/jars.txt")" -s "$T/generated-sources/r" -d "$T/glide-compiler" "$GM"
fi

mkdir -p "$T/jni"
gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$T/jni/libnative-lib.so" stubs/native-lib/*.c
