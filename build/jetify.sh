#!/usr/bin/env bash
# Runs in generate-sources, before build/android-res.sh: rewrites the support-library AARs in
# $TARGET/jetifier/in/ to AndroidX (build/Jetify.java on the served jetifier-processor) and puts
# them with the other AARs in $TARGET/aars/main/. Skips an AAR whose output is up to date.
set -euo pipefail
: "${BASEDIR:?}" "${TARGET:?}"
cp=$(ls "$TARGET"/jetifier/lib/*.jar | paste -sd: -)
args=()
for a in "$TARGET"/jetifier/in/*.aar; do
  [ -f "$a" ] || continue
  out="$TARGET/aars/main/$(basename "$a")"
  if [ ! -f "$out" ] || [ "$a" -nt "$out" ] || [ "$BASEDIR/build/Jetify.java" -nt "$out" ]; then
    args+=("$a" "$out")
  fi
done
[ ${#args[@]} -eq 0 ] && { echo "jetify: up to date"; exit 0; }
mkdir -p "$TARGET/aars/main"
java -cp "$cp" "$BASEDIR/build/Jetify.java" "${args[@]}" 2> >(grep -v "^Note:" >&2)
echo "jetify: $(( ${#args[@]} / 2 )) AAR(s) -> $TARGET/aars/main"
