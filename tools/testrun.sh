#!/usr/bin/env bash
# Runs test classes outside Maven, for work in progress by several people at once: compiles
# main (tools/check.sh NAME) and test sources into /tmp/check-NAME and runs JUnit there.
# Kotlin and AAR classes come from target/classes (one `mvn -q -B test-compile` first).
# Usage: bash tools/testrun.sh NAME TestClass [TestClass ...]   (fully qualified names)
set -uo pipefail
cd "$(dirname "$0")/.."
NAME=$1; shift
D=/tmp/check-$NAME
bash tools/check.sh "$NAME" | tail -1
[ "$(grep -c ': error:' "$D/errors.txt")" = 0 ] || { grep -A2 ': error:' "$D/errors.txt" | head -40; exit 1; }
mkdir -p "$D/testout" "$D/testres/com/android/tools"
cp -r src/test/resources/. "$D/testres/"
sed -e "s#target/resources.ap_#$D/resources.ap_#" src/test/resources/com/android/tools/test_config.properties \
  > "$D/testres/com/android/tools/test_config.properties"
CP=$D/out:$D/testres:target/classes:$(cat target/test-classpath.txt)
javac -nowarn -encoding UTF-8 -proc:none -d "$D/testout" -cp "$CP" $(find src/test/java -name '*.java') || exit 1
java -Xmx2g -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -cp "$D/testout:$CP" org.junit.runner.JUnitCore "$@"
