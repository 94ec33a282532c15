#!/usr/bin/env bash
# Builds, then starts the app in Robolectric (the real MainApp and the LAUNCHER activity) and
# takes typed commands from standard input, or from the file given as the first argument:
#   click <id-name> | type <id-name> <text> | ime <id-name> | scroll <id-name> [text] | back | show | start <Activity class> | gps <lat> <lng> [speed]
# After each command it prints the current activity and the texts on screen, and saves a PNG
# under target/start/.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q initialize
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt -Dmdep.includeScope=test
# The stand-in backend (stubs/backend) runs in the same JVM; the hosts file and trust store that
# the build makes point the app's server names at it.
props=(-Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -Djdk.net.hosts.file=target/hosts
  -Djavax.net.ssl.trustStore=target/stub.p12 -Djavax.net.ssl.trustStorePassword=changeit
  -Djavax.net.ssl.trustStoreType=PKCS12 -Dbackend.keystore=target/stub.p12 -Dbackend.release=1.1)
[ $# -gt 0 ] && props+=(-Dstart.commands="$1")
exec java "${props[@]}" -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  com.valrario.bike.start.Start
