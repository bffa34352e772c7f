#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the AAR dependencies that
# maven-dependency-plugin copied to target/aar, puts their classes into target/classes, and merges
# their resources with the app's through Debian's aapt. aapt writes catchup.catchup.R and the
# resource apk that Robolectric reads; each library package gets an R whose inner classes extend
# the app's, so library bytecode finds the merged ids.
set -euo pipefail
t=target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf $t/aar-res $t/generated-sources/r
mkdir -p $t/classes $t/aar-res $t/generated-sources/r
res=()
packages=()
for aar in $t/aar/*.aar; do
  d=$t/aar-res/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes; fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  if [ -d "$d/res" ]; then
    # aapt knows the API 29 framework: drop resource folders for API 30 and above
    rm -rf "$d"/res/*-v3[0-9]
    res+=(-S "$d/res")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $framework \
  -J $t/generated-sources/r -F $t/resources.ap_ -S src/main/res "${res[@]}"
app=$t/generated-sources/r/catchup/catchup/R.java
sed -i 's/public static final class/public static class/' $app
kinds=$(sed -n 's/^ *public static class \([a-z_]*\) {/\1/p' $app)
for p in "${packages[@]}"; do
  dir=$t/generated-sources/r/${p//.//}
  mkdir -p "$dir"
  {
    echo "package $p;"
    echo "public final class R {"
    for k in $kinds; do echo "  public static class $k extends catchup.catchup.R.$k {}"; done
    echo "}"
  } > "$dir/R.java"
done
