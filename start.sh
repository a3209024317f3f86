#!/usr/bin/env bash
# Builds the mod and starts it on the stand-in host: each line of standard input runs as a command of
# the one player, and what the player is told is printed. Settings: -Dbk.world=DIR, -Dbk.permission=N,
# -Dbk.mods=id,id (passed on to java).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B --no-transfer-progress package -DskipTests >&2
exec java -Dorg.slf4j.simpleLogger.logFile=System.err "$@" \
    -cp "mod/target/classes:$(cat mod/target/classpath.txt)" host.Main
