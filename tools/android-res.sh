#!/usr/bin/env bash
# Android build steps that Maven has no plugin for; run by exec-maven-plugin in phase generate-sources.
#   $1 basedir  $2 build dir (target)  $3 framework-res.apk  $4 extra R packages, colon separated (may be empty)
# Needs unzip and aapt (Debian: apt-get install aapt android-framework-res).
set -euo pipefail
basedir=$1; target=$2; framework=$3; extra=${4:-}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

# 0. unzip the AARs that maven-dependency-plugin:copy-dependencies left in target/aar-files (compile scope)
#    and target/aar-test-files (test scope: androidx.test:monitor, espresso-idling-resource)
unpack() { # $1 dir of .aar files, $2 dir to unpack into, one subdir per aar
  rm -rf "$2"; mkdir -p "$2"
  for f in "$1"/*.aar; do
    [ -f "$f" ] && unzip -qo "$f" -d "$2/$(basename "$f" .aar)"
  done
  return 0
}
unpack "$target/aar-files" "$target/aar"
unpack "$target/aar-test-files" "$target/aar-test"

# 1. their classes: main AARs into target/classes, test AARs into target/test-classes
unjar() { # $1 jar, $2 dir; unzip exits 11 when -x leaves nothing (support-v4's classes.jar holds only META-INF)
  local rc=0
  unzip -qo "$1" -x 'META-INF/*' -d "$2" >/dev/null 2>&1 || rc=$?
  [ "$rc" -eq 0 ] || [ "$rc" -eq 11 ] || { echo "unzip $1 failed ($rc)" >&2; return 1; }
}
put_classes() { # $1 dir of unpacked aars, $2 output dir
  mkdir -p "$2"
  for aar in "$1"/*/; do
    for jar in "$aar"classes.jar "$aar"libs/*.jar; do
      if [ -f "$jar" ]; then unjar "$jar" "$2"; fi
    done
  done
}
put_classes "$target/aar" "$target/classes"
put_classes "$target/aar-test" "$target/test-classes"

# 2. resources. The app's res/ comes first (first -S wins), every AAR's res/ is an overlay;
#    an R class is generated for the app package, every AAR's package and $extra.
res_args=(-S "$basedir/src/main/res")
pkgs=$extra
for aar in "$target"/aar/*/; do
  if [ -d "${aar}res" ] && [ -n "$(ls -A "${aar}res")" ]; then res_args+=(-S "${aar}res"); fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${aar}AndroidManifest.xml" | head -1)
  case ":$pkgs:" in *":$pkg:"*) ;; *) pkgs=${pkgs:+$pkgs:}$pkg ;; esac
done
assets_args=()
[ -d "$basedir/src/main/assets" ] && assets_args=(-A "$basedir/src/main/assets")

gen=$target/generated-sources/aapt
out=$target/android
rm -rf "$gen"; mkdir -p "$gen" "$out"
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$basedir/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets_args[@]}" \
  -I "$framework" \
  -J "$gen" \
  ${pkgs:+--extra-packages "$pkgs"} \
  -F "$out/resources.ap_"

app_pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$basedir/src/main/AndroidManifest.xml" | head -1)
# a committed R.java or Manifest.java in src/main/java wins over the generated one (javac: duplicate class);
# every id a committed R names is pinned in res/values/public.xml
for f in $(cd "$gen" && find . -name "*.java"); do [ ! -f "$basedir/src/main/java/$f" ] || rm -f "$gen/$f"; done

# 3. Robolectric's build-system API: where the manifest and the resource apk (with assets) are
cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<EOF
android_merged_manifest=$basedir/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=$app_pkg
EOF
echo "android-res: $(ls "$target/aar" | wc -l) AARs, R classes for $app_pkg:$pkgs"
