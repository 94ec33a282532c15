#!/usr/bin/env bash
# Builds, then starts the app in Robolectric (the real MainApp and the LAUNCHER activity) and
# takes typed commands from standard input, or from the file given as the first argument:
#   click <id-name> | type <id-name> <text> | back | show | start <Activity class>
# After each command it prints the current activity and the texts on screen, and saves a PNG
# under target/start/.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q initialize
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
props=(-Drobolectric.usePreinstrumentedJars=false)
[ $# -gt 0 ] && props+=(-Dstart.commands="$1")
exec java "${props[@]}" -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  com.valrario.bike.start.Start
