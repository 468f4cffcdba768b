#!/usr/bin/env bash
# The resource step of the build (Maven runs it in generate-sources): Debian's aapt compiles the
# app's res/ with every library's res/ into target/resources.ap_, the resource APK that Robolectric
# reads, and writes the libraries' R classes, compiled here into target/classes. The app's own R is
# the committed R.java; res/values/public.xml pins the app's resources to its ids.
set -euo pipefail
aars=target/aars/main work=target/res-work classes=target/classes
bash scripts/unpack-aars.sh "$aars" "$classes"
rm -rf "$work"; mkdir -p "$work/ids/values" "$work/gen"
res=() packages=()
for aar in "$aars"/*.aar; do
  dir=$work/lib/$(basename "$aar" .aar)
  mkdir -p "$dir"
  unzip -q -o "$aar" 'res/*' AndroidManifest.xml R.txt -d "$dir" 2>/dev/null || true
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ]; then
    # aapt1 and framework-res know API 29: resources qualified for a later API are left out.
    for sub in "$dir"/res/*; do
      [[ $(basename "$sub") =~ -v([0-9]+)(-|$) ]] && [ "${BASH_REMATCH[1]}" -gt 29 ] && rm -rf "$sub"
    done
    # Forms that aapt2 takes and aapt1 refuses, written the way aapt1 takes them.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -pi -e '
      s#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
      s#<attr format="[^"]*" (name="android:)#<attr $1#g;
      s#(<attr name="android:[^"]*")\s+format="[^"]*"#$1#g;
      s#<dimen name="([^"]*)">([^<]*%)</dimen>#<item type="dimen" format="fraction" name="$1">$2</item>#g' {} +
    res+=(-S "$dir/res")
  fi
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then packages+=("$package"); fi
done
# aapt1 refuses an @id that a file uses before another declares it: every id is declared up front.
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' src/main/res "$work/lib" | sort -u | sed 's#@+id/\(.*\)#  <item type="id" name="\1"/>#'
  echo '</resources>'
} > "$work/ids/values/ids.xml"
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ -J "$work/gen" \
  -S src/main/res "${res[@]}" -S "$work/ids" --custom-package "${packages[0]}" --extra-packages "$extra"
find "$work/gen" -name R.java > "$work/sources"
javac --release 17 -nowarn -d "$classes" @"$work/sources"
