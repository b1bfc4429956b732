#!/bin/bash
# Lays out the sources that the build compiles (phase generate-sources): src/main/java minus the files
# that build-excludes.txt names (first field of each line; '#' starts a comment), plus stubs/.
# With "none" as the excludes file (mvn -Pcheck) every source is laid out.
# Usage: tools/build-sources.sh <project.basedir> <out dir> <excludes file|none>
set -euo pipefail
BASE=${1:?basedir}; OUT=${2:?out dir}; EXCLUDES=${3:?excludes file}
rm -rf "$OUT"; mkdir -p "$OUT"
skip=$(mktemp)
if [ "$EXCLUDES" != none ]; then sed 's/#.*//' "$EXCLUDES" | awk 'NF {print $1}' > "$skip"; fi
cd "$BASE"
for root in src/main/java stubs; do
  [ -d "$root" ] || continue
  find "$root" -type f \( -name '*.java' -o -name '*.kt' \) | sort | { grep -vxFf "$skip" || true; } \
    | while read -r f; do mkdir -p "$OUT/$(dirname "${f#$root/}")"; cp -p "$f" "$OUT/${f#$root/}"; done
done
rm -f "$skip"
