#!/usr/bin/env bash
# Unpacks the Android library aars that Maven copied to target/aar, compiles the app's and the
# libraries' resources with Debian's aapt (target/resources.ap_, read by Robolectric), and writes
# R for the app and for each library package from aapt's ids.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
framework=/usr/share/android-framework-res/framework-res.apk
gen=$t/generated-sources/r
mkdir -p $t/classes $t/test-classes $t/r "$gen"

unpack() { # $1 = folder of aars, $2 = where their classes go
  local aar dir
  for aar in "$1"/*.aar; do
    dir=${aar%.aar}
    [ -d "$dir" ] && continue
    unzip -q -o "$aar" -d "$dir.part"
    for jar in "$dir".part/classes.jar "$dir".part/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    mv "$dir.part" "$dir"
  done
}
unpack $t/aar/main $t/classes
unpack $t/aar/test $t/test-classes

res=(-S src/main/res)
for dir in $t/aar/main/material-*/res $t/aar/main/*/res; do
  [ -d "$dir" ] && [[ " ${res[*]} " != *" $dir "* ]] && res+=(-S "$dir")
done
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml "${res[@]}" \
  -I $framework -J "$gen" --output-text-symbols $t/r -F $t/resources.ap_

# Each library reads its own R class: its names from its R.txt, with the ids aapt gave them.
for txt in $t/aar/main/*/R.txt; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$(dirname "$txt")/AndroidManifest.xml" | head -n 1)
  [ -s "$txt" ] && [ -n "$pkg" ] || continue
  out=$gen/${pkg//.//}/R.java
  [ -f "$out" ] && continue
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" '
    FNR == NR { key = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); ids[key] = v; next }
    { key = $2 " " $3; v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); if (key in ids) v = ids[key]
      if (!($2 in body)) order[++n] = $2
      body[$2] = body[$2] "    public static " ($1 == "int[]" ? "int[] " : "int ") $3 " = " v ";\n" }
    END { print "package " pkg ";\n\npublic final class R {"
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' $t/r/R.txt "$txt" > "$out"
done
