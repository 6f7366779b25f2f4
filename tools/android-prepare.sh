#!/usr/bin/env bash
# Unpacks the AAR dependencies onto the class path, makes their resources readable
# for Debian's aapt (Android 10), and runs aapt over the app's res/ and assets/.
# Usage: android-prepare.sh <src/main> <target> <framework-res.apk> <extra R packages a:b:c>
set -euo pipefail
main=$1; target=$2; framework=$3; extra=$4

unzip_into() { # zip dir
    mkdir -p "$2"
    if command -v unzip >/dev/null; then unzip -qo "$1" -d "$2"; else (cd "$2" && jar xf "$(realpath "$1")"); fi
}

stamp=$target/aar/.stamp
if [ ! -f "$stamp" ] || [ -n "$(find "$target/aar-files" -newer "$stamp" -name '*.aar' 2>/dev/null)" ]; then
    rm -rf "$target/aar"
    for scope in main test; do
        classes=$target/classes; [ $scope = test ] && classes=$target/test-classes
        mkdir -p "$classes"
        for aar in "$target"/aar-files/$scope/*.aar; do
            [ -e "$aar" ] || continue
            dir=$target/aar/$scope/$(basename "$aar" .aar)
            unzip_into "$aar" "$dir"
            [ -f "$dir/classes.jar" ] && unzip_into "$dir/classes.jar" "$classes"
            for jar in "$dir"/libs/*.jar; do [ -e "$jar" ] && unzip_into "$jar" "$classes"; done
            rm -rf "$classes/META-INF"
            res=$dir/res
            [ -d "$res" ] || continue
            # aapt 1 knows nothing newer than API 29.
            find "$res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])$' -exec rm -rf {} +
            find "$res" -path '*/values*/*.xml' -exec sed -i -E \
                -e 's|<id name="([^"]*)"[[:space:]]*/>|<item type="id" name="\1"/>|g' \
                -e 's|<attr format="[^"]*" name="android:([^"]*)"|<attr name="android:\1"|g' \
                -e 's|<dimen name="([^"]*)">([0-9.]+%)</dimen>|<item name="\1" type="dimen">\2</item>|g' \
                -e 's|<attr name="android:lStar"/>|<attr name="android_lStar" format="float"/>|g' {} +
            macros=$(grep -rhoE '<macro name="[^"]*">[^<]*</macro>' "$res" || true)
            if [ -n "$macros" ]; then
                rules=$target/aar/macros.sed
                printf '%s\n' "$macros" | sed -E 's|<macro name="([^"]*)">([^<]*)</macro>|s\|@macro/\1([<"])\|\2\\1\|g|' > "$rules"
                echo '/<macro name=.*<\/macro>/d' >> "$rules"
                grep -rlE '@macro/|<macro ' "$res" | xargs -r sed -i -E -f "$rules"
            fi
            find "$res" -path '*/layout*/*.xml' -exec sed -i 's|"@id/|"@+id/|g' {} +
        done
    done
    touch "$stamp"
fi

# aapt: app resources first (with overlays the first -S wins).
gen=$target/generated-sources/r
rm -rf "$gen"; mkdir -p "$gen"
args=(-S "$main/res")
for res in "$target"/aar/main/*/res; do [ -d "$res" ] && args+=(-S "$res"); done
assets=(); [ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" \
    "${args[@]}" "${assets[@]}" -I "$framework" -J "$gen" -F "$target/resources.ap_" \
    --extra-packages "$extra"

# Library R classes: the app's R with non-final nested classes, inherited per package.
app=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$main/AndroidManifest.xml" | head -1)
appR=$gen/${app//.//}/R.java
sed -i 's/public static final class /public static class /' "$appR"
nested=$(sed -n 's/^    public static class \([a-z_]*\) {.*/\1/p' "$appR")
for dir in "$target"/aar/main/*; do
    [ -s "$dir/R.txt" ] || continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && [ "$pkg" != "$app" ] && [ ! -f "$gen/${pkg//.//}/R.java" ] || continue
    mkdir -p "$gen/${pkg//.//}"
    {
        echo "package $pkg;"
        echo "public final class R {"
        for n in $nested; do echo "    public static class $n extends $app.R.$n {}"; done
        echo "}"
    } > "$gen/${pkg//.//}/R.java"
done
