#!/usr/bin/env bash
# Build step run by Maven before compiling: unpacks the AAR libraries (classes into target/classes,
# resources for aapt), makes the R classes and the resource APK with Debian's aapt, and builds the
# stand-in native library `keys` (stubs/keys).
set -euo pipefail
cd "$(dirname "$0")/../.."
t=${1:-target}
gen=$(mktemp -d)
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/native
res=(-S src/main/res)
packages=com.zenbenex.fontedtextview:com.zenbenex.filtered_view
for aar in $t/aars/*.aar; do
    d=$t/aar/$(basename "$aar" .aar)
    mkdir -p "$d" && unzip -qo "$aar" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
    for jar in "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $t/classes; done
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
        res+=(-S "$d/res")
        packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    fi
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" "${assets[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
    -J "$gen" -F $t/multiradio.ap_
# Only changed R files are replaced, so a compile running meanwhile never reads a half-written one.
(cd "$gen" && find . -name '*.java') | while read -r f; do
    cmp -s "$gen/$f" "$t/generated-sources/r/$f" || { mkdir -p "$(dirname "$t/generated-sources/r/$f")"; cp "$gen/$f" "$t/generated-sources/r/$f"; }
done
rm -rf "$gen"
gcc -shared -fPIC -o $t/native/libkeys.so stubs/keys/keys.c
