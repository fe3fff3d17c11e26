#!/bin/bash
# Run by Maven (generate-sources) after maven-dependency-plugin has copied every AAR to target/aar/.
# 1. unpacks each AAR into target/aar/<groupId>.<artifactId>/ and its jars into target/classes (= on every class path)
# 2. patches three aapt2-only constructs that Debian's aapt (v1) rejects
# 3. links app + library resources with aapt: target/resources.ap_, the app's R.java and target/R.txt
# 4. gives every library an R class holding just its own symbols (its R.txt), numbered as in the app's R.txt
# 5. writes Robolectric's com/android/tools/test_config.properties
# 6. copies src/main/java to target/src, leaving out what build-excludes lists (files that don't compile yet), then stubs/src,
#    and writes the kotlinx.android.synthetic view properties for the layouts that the Kotlin files import that way
set -euo pipefail
cd "$(dirname "$0")"
T=$PWD/target R=$PWD/target/generated-sources/r S=$PWD/target/src
pkg_of() { grep -o 'package="[^"]*"' "$1" | head -1 | cut -d'"' -f2; }
app=$(pkg_of src/main/AndroidManifest.xml)
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$R"
res=(-S src/main/res) libs=()
for f in "$T"/aar/*.aar; do
  d=${f%.aar}
  if [ ! "$d/.unpacked" -nt "$f" ]; then
    rm -rf "$d" && unzip -q -o "$f" -d "$d"
    if [ -d "$d/res" ]; then   # <id name=..>, android: attrs redefined with a format, forward @id/ references
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
        -e 's#<id name=#<item type="id" name=#g; s#</id>#</item>#g' \
        -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
      find "$d/res" -name '*.xml' -not -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$T/classes"; fi
    done
    touch "$d/.unpacked"
  fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then libs+=("pkg=$(pkg_of "$d/AndroidManifest.xml")" "$d/R.txt"); fi
done
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
  -M src/main/AndroidManifest.xml "${res[@]}" -J "$R" --output-text-symbols "$T" -F "$T/resources.ap_" \
  --extra-packages com.tormevia.nmg
awk -v out="$R" -v app="$app" '
  NR == FNR { v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v); val[$2 " " $3] = v; next }
  pkg == app || !(($2 " " $3) in val) || seen[pkg, $2, $3]++ { next }
  {
    if (!((pkg, $2) in body)) types[pkg] = types[pkg] " " $2
    body[pkg, $2] = body[pkg, $2] "    public static final " $1 " " $3 " = " val[$2 " " $3] ";\n"
  }
  END {
    for (p in types) {
      dir = out "/" p; gsub(/\./, "/", dir); system("mkdir -p " dir); f = dir "/R.java"
      printf "package %s;\n\npublic final class R {\n", p > f
      n = split(types[p], ts, " ")
      for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", ts[i], body[p, ts[i]] > f
      print "}" > f; close(f)
    }
  }' "$T/R.txt" "${libs[@]}"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=$app
PROPS
rm -rf "$S" && mkdir -p "$S" && cp -r src/main/java/. "$S"
(cd "$S" && grep -v '^#' ../../build-excludes | while read -r p; do [ -z "$p" ] || rm -rf $p; done)
if [ -d stubs/src ]; then cp -r stubs/src/. "$S"; fi   # after the excludes: stand-ins may sit in an excluded SDK's package
python3 synthetic.py "$S" src/main/res/layout
