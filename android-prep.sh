#!/usr/bin/env bash
# Run by Maven (generate-sources) after dependency:build-classpath wrote target/aar.list.
# 1. unpacks every AAR, puts its classes.jar (+ libs/*.jar) into target/classes,
# 2. rewrites AAR resources so Debian's aapt (API 29 era) accepts them,
# 3. links app + AAR resources with aapt -> target/resources.ap_ and R.java,
# 4. writes one R class per library package (AARs ship none) and compiles all R into target/classes,
# 5. writes com/android/tools/test_config.properties for Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=target A=target/aar C=target/classes
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "android-prep: run 'apt-get update && apt-get install -y aapt android-framework-res' first" >&2; exit 1
fi
rm -rf "$A" "$T/r-src" "$T/assets" "$T/build-src"; mkdir -p "$A" "$C" "$T/r-src" "$T/assets" "$T/test-classes/com/android/tools"

for aar in $(tr ':' ' ' < "$T/aar.list"); do
  d=$A/$(basename "$aar" .aar); unzip -qo "$aar" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$C"; done
  [ -d "$d/assets" ] && cp -r "$d/assets/." "$T/assets/"
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/assets/"

# aapt v1 has no res/navigation type: link the app's graphs as res/xml, alias them as R.navigation below
rm -rf "$T/app-res"; cp -r src/main/res "$T/app-res"; nav=""
for n in "$T"/app-res/navigation*; do
  [ -d "$n" ] || continue; x=${n/\/navigation/\/xml}; mkdir -p "$x"
  for f in "$n"/*.xml; do nav="$nav,$(basename "$f" .xml)"; mv "$f" "$x/"; done; rmdir "$n"
done
find "$T/app-res" -name '*.xml' -exec sed -i 's/@navigation\//@xml\//g' {} +

# aapt v1 + API 29 framework: drop v31+ qualifiers (android:lStar, system_* colors), expand <macro>,
# <id/> -> <item type="id"/>, "30%" <dimen> -> <item type="dimen">, no format= on android: attrs
# (constraintlayout), keep R.styleable.ColorStateListItem_android_lStar (core reads it on API 31+,
# NoSuchFieldError if dropped) as a plain attr,
# and let forward @id/ references create the id.
rm -rf "$A"/*/res/*-v3[1-9]* "$T"/app-res/*-v3[1-9]*
perl -0777 -ne 'print "$1\t$2\n" while /<macro name="([^"]+)">([^<]*)<\/macro>/g' "$A"/*/res/values*/*.xml > "$T/macros.tsv"
find "$A"/*/res "$T/app-res" -name '*.xml' -print0 | xargs -0 -r perl -i -pe '
  BEGIN { open M, "target/macros.tsv"; while (<M>) { chomp; ($k, $v) = split /\t/; $m{$k} = $v } }
  s/\@macro\/([\w.]+)/$m{$1}/g;
  s/^\s*<macro name=.*<\/macro>\s*$//;
  s/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g;
  s/<dimen name="([^"]+)">([^<]*%)<\/dimen>/<item name="$1" type="dimen">$2<\/item>/g;
  s/<attr\s+format="[^"]*"\s+(name="android:[^"]+")/<attr $1/g;
  s/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g;
  s/"\@id\//"\@+id\//g if $ARGV !~ m{/values[^/]*/};'

res=(); pkgs=()
for d in "$A"/*; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -s "$d/R.txt" ] && pkgs+=("$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S "$T/app-res" "${res[@]}" -A "$T/assets" \
  -I "$FW" -J "$T/r-src" -F "$T/resources.ap_"

app=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
appR=$T/r-src/${app//.//}/R.java
NAV=$nav perl -0777 -i -pe 's{/\*.*?\*/}{}gs; s{^\s*\n}{}mg;
  my %n = map { $_ => 1 } split /,/, $ENV{NAV};
  if (%n && /public static final class xml \{\n(.*?)\n    \}/s) {
    my $b = join "", grep { /int (\w+)=/ && $n{$1} } map { "$_\n" } split /\n/, $1;
    s/(    public static final class xml \{)/    public static final class navigation {\n$b    }\n$1/;
  }' "$appR"
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  [ "$p" = "$app" ] && continue
  mkdir -p "$T/r-src/${p//.//}"; sed "s/^package .*;/package $p;/" "$appR" > "$T/r-src/${p//.//}/R.java"
done
javac -nowarn -encoding UTF-8 -d "$C" $(find "$T/r-src" -name R.java)

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=$app
PROPS
