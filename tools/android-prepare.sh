#!/usr/bin/env bash
# Android resource/AAR preparation for the Maven build (run by exec-maven-plugin at generate-sources).
#  - unpacks every AAR dependency under target/aars/<name>/
#  - copies each AAR's classes.jar (and libs/*.jar) contents into target/classes
#    (AARs needed by tests only go into target/test-classes)
#  - rewrites the aapt2-only forms in the AARs' res so Debian's aapt (Android 10) reads them
#  - runs aapt: R.java for app.core and the libraries into $R_DIR, binary resources into $RESOURCE_APK
# Environment (set by the pom): AAR_RUNTIME_CLASSPATH, AAR_TEST_CLASSPATH (':'-separated .aar paths),
# BUILD_DIR, CLASSES_DIR, TEST_CLASSES_DIR, R_DIR, RESOURCE_APK. Defaults allow running it by hand.
set -euo pipefail

cd "$(dirname "$0")/.."
BASEDIR=$(pwd)
BUILD_DIR=${BUILD_DIR:-$BASEDIR/target}
CLASSES_DIR=${CLASSES_DIR:-$BUILD_DIR/classes}
TEST_CLASSES_DIR=${TEST_CLASSES_DIR:-$BUILD_DIR/test-classes}
R_DIR=${R_DIR:-$BUILD_DIR/generated-sources/r}
RESOURCE_APK=${RESOURCE_APK:-$BUILD_DIR/resources.ap_}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASEDIR/src/main/AndroidManifest.xml
APP_RES=$BASEDIR/src/main/res
APP_ASSETS=$BASEDIR/src/main/assets
AARS_DIR=$BUILD_DIR/aars

for tool in aapt unzip perl; do
    command -v "$tool" >/dev/null || { echo "android-prepare: '$tool' not found (apt-get install -y aapt android-framework-res unzip)" >&2; exit 1; }
done
[ -f "$FRAMEWORK_RES" ] || { echo "android-prepare: $FRAMEWORK_RES missing (apt-get install -y android-framework-res)" >&2; exit 1; }
[ -f "$MANIFEST" ] || { echo "android-prepare: $MANIFEST missing" >&2; exit 1; }

mkdir -p "$AARS_DIR" "$CLASSES_DIR" "$TEST_CLASSES_DIR" "$R_DIR"

# Split a ':'-separated list into lines, keeping only .aar paths (drops empties, unresolved ${...}).
split_cp() { tr ':' '\n' <<<"${1:-}" | grep -E '\.aar$' || true; }
mapfile -t RUNTIME_AARS < <(split_cp "${AAR_RUNTIME_CLASSPATH:-}")
mapfile -t TEST_AARS < <(split_cp "${AAR_TEST_CLASSPATH:-}")

# Directory name for an AAR from its local-repository path .../<group path>/<artifact>/<version>/<file>.aar:
# the last two group segments, artifact and version (e.g. android.material_material-1.4.0).
aar_name() {
    local d v a g1 g2
    d=$(dirname "$1"); v=$(basename "$d")
    d=$(dirname "$d"); a=$(basename "$d")
    d=$(dirname "$d"); g1=$(basename "$d")
    d=$(dirname "$d"); g2=$(basename "$d")
    echo "${g2}.${g1}_${a}-${v}"
}

# Rewrite the aapt2-only forms in one unpacked res directory.
rewrite_res() {
    local res=$1
    [ -d "$res" ] || return 0
    # values*: <id name="x"/> -> <item type="id" name="x"/>; no format= on <attr name="android:..."/>
    find "$res" -path '*/values*/*.xml' -type f -print0 | xargs -0 -r perl -0pi -e '
        s{<id(\s+name="[^"]*")\s*/>}{<item type="id"$1/>}g;
        s{<id(\s+name="[^"]*")\s*>\s*</id>}{<item type="id"$1/>}g;
        s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:[^"]*")}{$1$2}g;
        s{(<attr\b[^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g;
    '
    # other XML: "@id/ -> "@+id/
    find "$res" -type f -name '*.xml' -not -path '*/values*/*' -print0 | xargs -0 -r perl -pi -e 's{"\@id/}{"\@+id/}g'
}

# Unpack one AAR (once per version) and copy its classes into $2 (once per classes dir).
# Sets AAR_DIR to the unpacked directory.
unpack_aar() {
    local aar=$1 dest_classes=$2 name dir stamp
    name=$(aar_name "$aar")
    dir=$AARS_DIR/$name
    if [ ! -f "$dir/.unpacked" ] || [ "$aar" -nt "$dir/.unpacked" ]; then
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        rewrite_res "$dir/res"
        touch "$dir/.unpacked"
    fi
    stamp=$dest_classes/.aar-stamps/$name
    if [ ! -f "$stamp" ] || [ "$dir/.unpacked" -nt "$stamp" ]; then
        local jar
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] || continue
            unzip -q -o "$jar" -d "$dest_classes"
        done
        # jar metadata that must not end up in a classes directory
        rm -f "$dest_classes/module-info.class" "$dest_classes/META-INF/MANIFEST.MF" \
              "$dest_classes"/META-INF/*.SF "$dest_classes"/META-INF/*.RSA "$dest_classes"/META-INF/*.DSA
        rm -f "$dest_classes"/META-INF/versions/*/module-info.class
        mkdir -p "$dest_classes/.aar-stamps"
        touch "$stamp"
    fi
    AAR_DIR=$dir
}

declare -A IS_RUNTIME=()
AAR_DIRS=()
for aar in "${RUNTIME_AARS[@]}"; do
    IS_RUNTIME[$aar]=1
    unpack_aar "$aar" "$CLASSES_DIR"
    AAR_DIRS+=("$AAR_DIR")
done
for aar in "${TEST_AARS[@]}"; do
    [ -n "${IS_RUNTIME[$aar]:-}" ] && continue
    unpack_aar "$aar" "$TEST_CLASSES_DIR"
done

# aapt inputs: the app's res first (first -S wins), then each AAR's res in Maven order.
ARGS=(package -f -m --auto-add-overlay -M "$MANIFEST")
[ -d "$APP_RES" ] && ARGS+=(-S "$APP_RES")
EXTRA_PACKAGES=()
for dir in "${AAR_DIRS[@]}"; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        ARGS+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ] && [ -f "$dir/AndroidManifest.xml" ]; then
        pkg=$(perl -0ne 'print $1 if /<manifest\b[^>]*?\bpackage="([^"]+)"/s' "$dir/AndroidManifest.xml")
        [ -n "$pkg" ] && EXTRA_PACKAGES+=("$pkg")
    fi
done
[ -d "$APP_ASSETS" ] && ARGS+=(-A "$APP_ASSETS")
ARGS+=(-I "$FRAMEWORK_RES" --custom-package app.core -J "$R_DIR" -F "$RESOURCE_APK")

# Skip aapt when nothing changed since the last successful run.
AAPT_STAMP=$BUILD_DIR/aapt.stamp
AAPT_CMD="$(printf '%q ' aapt "${ARGS[@]}") lib-R: ${EXTRA_PACKAGES[*]}"
if [ -f "$AAPT_STAMP" ] && [ -f "$RESOURCE_APK" ] && [ -f "$R_DIR/app/core/R.java" ] \
   && [ "$(cat "$AAPT_STAMP")" = "$AAPT_CMD" ] \
   && [ ! "$MANIFEST" -nt "$AAPT_STAMP" ] \
   && [ -z "$(find "$APP_RES" "$APP_ASSETS" -newer "$AAPT_STAMP" -print -quit 2>/dev/null)" ]; then
    echo "android-prepare: resources up to date"
    exit 0
fi

rm -f "$AAPT_STAMP"
rm -rf "$R_DIR"
mkdir -p "$R_DIR" "$(dirname "$RESOURCE_APK")"
echo "android-prepare: aapt (${#AAR_DIRS[@]} AARs; R for app.core and ${#EXTRA_PACKAGES[@]} library packages)"
aapt "${ARGS[@]}"

# The libraries' R classes. aapt's --extra-packages would write a full copy of app.core.R (all merged
# resources, ~2 MB of source) for every library package, which makes kotlinc and javac slow. Instead
# each library R gets empty inner classes that extend app.core.R's (made non-final): the library
# bytecode's getstatic on e.g. com/google/android/material/R$styleable.X resolves through the
# superclass, so every library sees the same merged ids. Java and Kotlin sources should use app.core.R.
APP_R=$R_DIR/app/core/R.java
perl -pi -e 's/^(\s*public static) final (class \w+)/$1 $2/' "$APP_R"
mapfile -t R_TYPES < <(perl -ne 'print "$1\n" if /^\s*public static class (\w+)/' "$APP_R")
for pkg in "${EXTRA_PACKAGES[@]}"; do
    [ "$pkg" = app.core ] && continue
    out=$R_DIR/${pkg//.//}/R.java
    mkdir -p "$(dirname "$out")"
    {
        echo "/* Generated by tools/android-prepare.sh: R of library package $pkg; ids are app.core.R's. */"
        echo "package $pkg;"
        echo
        echo "public final class R {"
        echo "    private R() {"
        echo "    }"
        for t in "${R_TYPES[@]}"; do
            echo "    public static final class $t extends app.core.R.$t {"
            echo "    }"
        done
        echo "}"
    } > "$out"
done
printf '%s' "$AAPT_CMD" > "$AAPT_STAMP"
