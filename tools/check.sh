#!/usr/bin/env bash
# Quick compile check outside Maven, for work in progress: makes R with aapt and runs javac over
# every source (first commit, stubs, R) into /tmp/check-NAME, errors in /tmp/check-NAME/errors.txt.
# Needs one `mvn -q -B generate-sources` first (dependencies, unpacked AARs, target/classpath.txt).
# Usage: bash tools/check.sh NAME
set -uo pipefail
cd "$(dirname "$0")/.."
D=/tmp/check-${1:-me}
rm -rf "$D"; mkdir -p "$D/r" "$D/out"
aapt_out=$(bash tools/android-resources.sh "$D/r" "$D/resources.ap_" 2>&1) || { echo "$aapt_out"; echo "aapt failed"; exit 1; }
CP=$(cat target/classpath.txt):$(ls target/aar/*/classes.jar | tr '\n' ':'):target/classes
{ find src/main/java stubs/src stubs/server/src/main/java -name '*.java' 2>/dev/null; find "$D/r" -name '*.java'; } > "$D/sources.txt"
javac -nowarn -encoding UTF-8 -proc:none -Xmaxerrs 100000 -d "$D/out" -cp "$CP" @"$D/sources.txt" > "$D/errors.txt" 2>&1
echo "errors: $(grep -c ': error:' "$D/errors.txt")  (full list: $D/errors.txt)"
grep -oE '^[^:]+\.java:[0-9]+: error' "$D/errors.txt" | cut -d: -f1 | sort | uniq -c | sort -rn > "$D/by-file.txt"
