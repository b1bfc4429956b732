#!/bin/bash
# The check command: compiles every source, the files on build-excludes.txt too, and reports every error
# (javac first, which does not stop at errors, then kotlinc). Errors go to <dir>/errors.txt, one a line,
# and a count per file is printed. Usage: tools/check.sh [dir under the project, default target/check]
# (several people checking at once each take their own dir). A second argument FILTER leaves out the
# exclude-list lines that hold it (e.g. "stays out": only what is meant to come in is checked).
cd "$(dirname "$0")/.."
DIR=${1:-target/check}
mkdir -p "$DIR"
MAVEN_OPTS="${MAVEN_OPTS:--Xmx2g}" mvn -B -Pcheck -Dcheck.dir="$DIR" ${2:+"-Dexcludes.filter=$2"} process-classes > "$DIR/check.log" 2>&1
sed 's/\x1b\[[0-9;]*m//g' "$DIR/check.log" \
  | awk '/^\[(ERROR|WARNING)\] (\/|file:)|^e: /{if(l!="")print l; l=""; if(/^\[ERROR\]|^e: /)l=$0; next}
         l!="" && /^  symbol:/{l=l " |" $0; next} {if(l!="")print l; l=""} END{if(l!="")print l}' \
  | sed -E "s#file://##; s#$PWD/$DIR/build-src/#SRC/#" | sort -u > "$DIR/errors.txt"
echo "errors by file (SRC = src/main/java or stubs):"
sed -E 's/^(\[ERROR\] |e: )//; s/[:\[].*//' "$DIR/errors.txt" | sort | uniq -c | sort -rn
echo "total: $(wc -l < "$DIR/errors.txt") errors; full list: $DIR/errors.txt, log: $DIR/check.log"
