#!/bin/bash
# Lays out the sources that the build compiles (phase generate-sources): src/main/java minus the files
# that build-excludes.txt names (first field of each line; '#' starts a comment), plus stubs/.
# With a filter only the lines holding it are left out; the filter "none" (mvn -Pcheck) leaves out nothing.
# Usage: tools/build-sources.sh <project.basedir> <out dir> <excludes file> [filter]
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?out dir}; EXCLUDES=${3:?excludes file}; FILTER=${4:-}
rm -rf "$OUT"; mkdir -p "$OUT"
skip=$(mktemp)
[ "$FILTER" = none ] || { sed 's/#.*//' "$EXCLUDES" | grep -F -- "$FILTER" | awk 'NF {print $1}' > "$skip" || true; }
cd "$BASE"
for root in src/main/java stubs; do
  [ -d "$root" ] || continue
  find "$root" -type f \( -name '*.java' -o -name '*.kt' \) | sort | { grep -vxFf "$skip" || true; } \
    | while read -r f; do mkdir -p "$OUT/$(dirname "${f#$root/}")"; cp -p "$f" "$OUT/${f#$root/}"; done
done
rm -f "$skip"
# R's fields are constants that javac copies into each class: when the resources changed, every source
# counts as changed (and the tests are compiled anew), so that no class keeps old resource ids.
STAMP=$OUT.res-stamp
if [ ! -f "$STAMP" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml -newer "$STAMP" -print -quit)" ]; then
  find "$OUT" -type f -exec touch {} +; rm -rf "$(dirname "$OUT")/test-classes"; touch "$STAMP"
fi
