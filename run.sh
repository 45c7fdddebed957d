#!/bin/bash
# Builds MajiPlayer and starts it in MicroEmulator (under Xvfb when there is no display), with the
# stand-in server of stubs/server as its HTTP proxy.
set -e
cd "$(dirname "$0")"
mvn -q -B -ntp package -DskipTests
mvn -q -B -ntp dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/classpath.txt
CP=target/classes:$(cat target/classpath.txt)
PORT=${PORT:-8642}
java -cp target/classes server.StandInServer "$PORT" stubs/server-data &
trap "kill $! 2>/dev/null" EXIT
RUN="java -Dmicroedition.m3g.version=1.0 -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$PORT -cp $CP org.microemu.app.Main MajiPlayerMidlet --propertiesjad MajiPlayer.jad"
if [ -n "$DISPLAY" ]; then $RUN; else xvfb-run -a $RUN; fi
