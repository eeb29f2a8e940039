#!/usr/bin/env bash
# Prepares Android bits Maven cannot handle itself. Run by maven-antrun-plugin in
# generate-sources, after maven-dependency-plugin copied the AARs:
#   TARGET/aars/main/*.aar  (compile scope)   TARGET/aars/test/*.aar  (test-only)
# It
#  1. extracts each main AAR to TARGET/aars/main/<name>/ and its classes.jar (+ libs/*.jar)
#     into TARGET/classes (on the compile AND test class path);
#  2. extracts test-only AAR classes (Robolectric's androidx.test:monitor, ...) into
#     TARGET/test-classes (on the test-compile AND surefire class path);
#  3. takes IBM MobileFirst's client jar and res from the npm package cordova-plugin-mfp
#     (only those: its com/worklight classes into TARGET/classes, its res as an overlay);
#  4. runs aapt once over app res + all library res: R.java for the app package, for
#     every AAR package and for com.bribetra.android.dot (--extra-packages: same ids in
#     every R), and the binary resource APK TARGET/resources.ap_ that Robolectric loads.
# usage: android-prep.sh JAR_TOOL AAPT FRAMEWORK_RES_APK TARGET MANIFEST APP_RES MFP_VERSION [ASSETS]
set -euo pipefail
JAR=$1 AAPT=$2 FW=$3 TARGET=$4 MANIFEST=$5 APP_RES=$6 MFP_VERSION=$7 ASSETS=${8:-}

extract() { # zip dest [entries...]
  local zip=$1 dest=$2; shift 2
  mkdir -p "$dest"; (cd "$dest" && "$JAR" xf "$zip" "$@")
}
classes_into() { # aar-dir dest
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    if [ -f "$j" ]; then extract "$j" "$2"; fi
  done
  rm -f "$2/META-INF/MANIFEST.MF"
}

res_args=(-S "$APP_RES")      # first -S wins on conflicts; libraries are overlays
pkgs=(com.bribetra.android.dot com.worklight)
for aar in "$TARGET"/aars/main/*.aar; do
  d=${aar%.aar}
  rm -rf "$d"; extract "$aar" "$d"
  classes_into "$d" "$TARGET/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  pkg=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
done
for aar in "$TARGET"/aars/test/*.aar; do
  [ -f "$aar" ] || continue
  d=${aar%.aar}
  rm -rf "$d"; extract "$aar" "$d"
  classes_into "$d" "$TARGET/test-classes"
done

# IBM MobileFirst client: the jar and res of cordova-plugin-mfp, nothing else of it
MFP="$TARGET/mfp"
if [ ! -f "$MFP/ibmmobilefirstplatformfoundation.jar" ]; then
  rm -rf "$MFP"; mkdir -p "$MFP"
  (cd "$MFP" && npm pack --silent "cordova-plugin-mfp@$MFP_VERSION" >/dev/null)
  tar xzf "$MFP"/cordova-plugin-mfp-*.tgz -C "$MFP" package/src/android/libs/ibmmobilefirstplatformfoundation.jar package/src/android/res
  mv "$MFP/package/src/android/res" "$MFP/res"
  mv "$MFP/package/src/android/libs/ibmmobilefirstplatformfoundation.jar" "$MFP/"
  rm -rf "$MFP/package" "$MFP"/cordova-plugin-mfp-*.tgz
fi
extract "$MFP/ibmmobilefirstplatformfoundation.jar" "$TARGET/classes" com/worklight
rm -f "$TARGET"/classes/com/worklight/R.class "$TARGET"/classes/com/worklight/R\$*.class  # aapt makes its R
res_args+=(-S "$MFP/res")

extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)

GEN="$TARGET/generated-sources/aapt"
rm -rf "$GEN"; mkdir -p "$GEN"
asset_args=()
if [ -n "$ASSETS" ] && [ -d "$ASSETS" ]; then asset_args=(-A "$ASSETS"); fi
set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FW" "${res_args[@]}" "${asset_args[@]}" \
  -J "$GEN" --extra-packages "$extra" \
  -F "$TARGET/resources.ap_"
