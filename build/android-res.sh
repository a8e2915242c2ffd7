#!/usr/bin/env bash
# Android glue for a Maven build (no Android SDK, no Gradle), run by exec-maven-plugin
# in generate-sources, after maven-dependency-plugin:copy-dependencies has copied
# every AAR dependency to target/aar-files/main (compile+runtime scope) and
# target/aar-files/test (all scopes; only the test-only ones are used here).
#   1. unzip each AAR into target/aars/<file name>/ and its classes.jar (+ libs/*.jar)
#      into target/classes (test-only AARs: target/test-classes), so that javac and
#      surefire see them (Maven puts no AAR on a class path itself);
#      (AARs built against the pre-androidx support library are first rewritten to
#      androidx names by build/Jetify.java);
#   2. Debian's aapt compiles the app's res + every AAR's res against Debian's
#      framework-res.apk (API 29) into a resources APK for Robolectric and the app's
#      R.java; each library package gets an R.java with its own symbols (from its R.txt);
#   3. writes com/android/tools/test_config.properties, which Robolectric reads.
# Needs bash, perl, awk, and aapt + android-framework-res (Debian); unzip if present.
# Usage: android-res.sh BASEDIR BUILD_DIRECTORY
set -euo pipefail
base=$(cd "$1" && pwd); out=$(mkdir -p "$2" && cd "$2" && pwd)
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v "$AAPT" >/dev/null || [ ! -f "$FRAMEWORK_RES" ]; then
  echo "android-res.sh: needs Debian's aapt and framework-res: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
manifest=$base/src/main/AndroidManifest.xml
appres=$base/src/main/res
assets=$base/src/main/assets
gen=$out/generated-sources/r
apk=$out/android/resources.ap_
classes=$out/classes; testclasses=$out/test-classes

unz() { # archive destdir
  mkdir -p "$2"
  if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi
}
pkg_of() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1/AndroidManifest.xml" | head -n1; }
# AAR res is written for aapt2; rewrite the two aapt2-only forms that aapt (v1) rejects:
#   <id name="x"/>                       -> <item type="id" name="x"/>
#   <attr name="android:foo" format=".."/> (a framework attr re-declared in a styleable) -> no format
#   "@id/x" forward references in layouts etc. (aapt2 collects ids first) -> "@+id/x"
fix_res() { # res-dir
  find "$1" -name '*.xml' -type f ! -path '*/values*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
  find "$1" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r perl -0pi -e '
    s{<id(\s+name="[^"]*")\s*/>}{<item type="id"$1/>}g;
    s{<attr\b[^>]*>}{ my $t = $&; $t =~ s/\s+format="[^"]*"//g if $t =~ /name="android:/; $t }ge;'
}
classes_of() { # aar-dir destdir
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unz "$j" "$2"
    rm -f "$2/META-INF/MANIFEST.MF"
  done
}

# ---- 1. unpack AARs, classes onto the class paths --------------------------------
rm -rf "$out/aars"; mkdir -p "$out/aars" "$classes" "$testclasses/com/android/tools" "$out/android"
shopt -s nullglob
libdirs=(); testdirs=()
for a in "$out"/aar-files/main/*.aar; do
  d=$out/aars/$(basename "$a" .aar); unz "$a" "$d"; libdirs+=("$d")
  [ -d "$d/res" ] && fix_res "$d/res"
done
for a in "$out"/aar-files/test/*.aar; do
  [ -f "$out/aar-files/main/$(basename "$a")" ] && continue      # already on the main class path
  d=$out/aars/test/$(basename "$a" .aar); unz "$a" "$d"; testdirs+=("$d")
done
# AARs built against the old support library: rename android.support.* to androidx.*
jars=()
for d in "${libdirs[@]}" "${testdirs[@]}"; do for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && jars+=("$j"); done; done
java=${JAVA_HOME:+$JAVA_HOME/bin/}java
"$java" -cp "$(printf '%s:' "$out"/build-tools/*.jar)" "$base/build/Jetify.java" "${jars[@]}"
for d in "${libdirs[@]}"; do classes_of "$d" "$classes"; done
for d in "${testdirs[@]}"; do classes_of "$d" "$testclasses"; done

# ---- 2. aapt: the app's R.java and a resources APK; then each library's R.java ----
apppkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -n1)
resargs=(); [ -d "$appres" ] && resargs+=(-S "$appres")      # first -S wins over later ones
for d in "${libdirs[@]}"; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resargs+=(-S "$d/res"); fi
done
assetargs=(); [ -d "$assets" ] && assetargs+=(-A "$assets")
rm -rf "$gen"; mkdir -p "$gen"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$manifest" -I "$FRAMEWORK_RES" "${resargs[@]}" "${assetargs[@]}" \
  -J "$gen" --output-text-symbols "$out/android" -F "$apk"
# A library's classes use <its package>.R, which AARs leave out: write one per package,
# holding the symbols of the library's R.txt with the final ids from the app's R.txt
# (aapt's --extra-packages would copy the whole app R into every package: ~2 MB each).
declare -A libsyms=()
for d in "${libdirs[@]}"; do
  p=$(pkg_of "$d")
  if [ -n "$p" ] && [ "$p" != "$apppkg" ] && [ -s "$d/R.txt" ]; then libsyms[$p]+="$d/R.txt "; fi
done
for p in "${!libsyms[@]}"; do
  mkdir -p "$gen/${p//.//}"
  # shellcheck disable=SC2086
  cat ${libsyms[$p]} | awk -v pkg="$p" '
    function add(t, s) { if (!(t in body)) order[++n] = t; body[t] = body[t] "    public static final " s ";\n" }
    FNR == NR { if ($1 == "int[]") want["styleable " $3] = 1; else if ($2 != "styleable") want[$2 " " $3] = 1; next }
    $1 == "int[]" { cur = (("styleable " $3) in want) ? $3 : ""
                    if (cur != "") { v = $0; sub(/^[^{]*/, "", v); add("styleable", "int[] " $3 " = " v) }
                    next }
    $2 == "styleable" { if (cur != "" && index($3, cur "_") == 1) add("styleable", "int " $3 " = " $4); next }
    (($2 " " $3) in want) { add($2, "int " $3 " = " $4) }
    END { printf "package %s;\n\npublic final class R {\n", pkg
          for (i = 1; i <= n; i++) printf "  public static final class %s {\n%s  }\n", order[i], body[order[i]]
          print "}" }' - "$out/android/R.txt" > "$gen/${p//.//}/R.java"
done

# ---- 3. Robolectric's view of the build --------------------------------------
mkdir -p "$out/android/assets"
cat > "$testclasses/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$manifest
android_merged_assets=$([ -d "$assets" ] && echo "$assets" || echo "$out/android/assets")
android_resource_apk=$apk
android_custom_package=$apppkg
PROPS
echo "android-res.sh: ${#libdirs[@]} AARs; R for $apppkg and ${#libsyms[@]} library packages; $apk"
