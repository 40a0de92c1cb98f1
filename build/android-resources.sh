#!/bin/sh
# Build step run by the pom in generate-sources: puts the AARs' classes on the class paths and compiles
# src/main/res with Debian's aapt into R (generated-sources/r) and a resources apk for Robolectric.
set -e
target="$1"; frameworkRes="$2"
cd "$(dirname "$0")/.."
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/aar-res"
resDirs=""; packages=""
for kind in main test; do
  [ "$kind" = main ] && out="$target/classes" || out="$target/test-classes"
  for aar in "$target"/aar/$kind/*.aar; do
    [ -f "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir="$target/aar-res/$name"
    rm -rf "$dir"; mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && { unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; }
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -q -o "$jar" -d "$out" -x 'META-INF/*' || [ $? = 11 ]; }
    done
    if [ "$kind" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      resDirs="$resDirs -S $dir/res"
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      packages="$packages:$pkg"
    fi
  done
done
extra=""
[ -d src/main/assets ] && extra="-A src/main/assets"
[ -n "$packages" ] && extra="$extra --extra-packages ${packages#:}"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $resDirs $extra \
  -I "$frameworkRes" -J "$target/generated-sources/r" -F "$target/resources.ap_"
# The given src/main/java/com/elrenia/shop/R.java stays in the tree but out of the build (the pom excludes that path,
# and javac would also find it through the source path): the generated R is compiled from a path of its own.
mkdir -p "$target/generated-sources/r-app"
mv "$target/generated-sources/r/com/elrenia/shop/R.java" "$target/generated-sources/r-app/R.java"
