#!/usr/bin/env bash
# Runs in generate-sources: lays out the sources that are in the build under $OUT, one tree by package
# (hard links; kotlinc finds Java classes by their folder, which a symlink would hide).
# In the build: every .kt/.java file under src/main/java and stubs/ (the stand-ins), except those
# that build/left-out.txt names (a line is a path or a folder prefix, then "# reason").
set -euo pipefail
: "${BASEDIR:?}" "${OUT:?}"
cd "$BASEDIR"
prefixes=$(sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' build/left-out.txt)
rm -rf "$OUT" && mkdir -p "$OUT"
n=0
while IFS= read -r f; do
  skip=
  while IFS= read -r p; do
    [ -n "$p" ] && [[ "$f" == "$p"* ]] && { skip=1; break; }
  done <<< "$prefixes"
  [ -n "$skip" ] && continue
  # by package, as kotlinc looks Java classes up: src/main/java/com/x/A.java -> $OUT/com/x/A.java
  d="${f#src/main/java/}"; d="${d#stubs/}"
  mkdir -p "$OUT/$(dirname "$d")"
  ln "$BASEDIR/$f" "$OUT/$d" 2>/dev/null || cp "$BASEDIR/$f" "$OUT/$d"
  n=$((n + 1))
done < <(find src/main/java stubs -type f \( -name '*.kt' -o -name '*.java' \) -not -path 'stubs/server/*' | sort)
echo "sources: $n files in the build, $(echo "$prefixes" | grep -c .) left-out entries"
