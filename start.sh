#!/usr/bin/env bash
# Starts the stand-in game server (stubs/server) and the desktop game pointed at it; under Xvfb
# when there is no display. The game runs in assets/, which holds its bundled data and art.
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8686}
mvn -B -q compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=runtime
CP="$PWD/target/classes:$(cat target/cp.txt)"
java -cp "$CP" -Dserver.port="$PORT" -Dserver.relayPort="$((PORT + 1))" -Dserver.data="$PWD/server-data" -Dserver.files="$PWD/assets" server.GameServer &
SERVER=$!
trap 'kill $SERVER' EXIT
cd assets
GAME=(java -cp "$CP" -Dgame.server="http://127.0.0.1:$PORT/" desktop.DesktopLauncher)
if [ -n "${DISPLAY:-}" ]; then
  "${GAME[@]}"
else
  xvfb-run -a -s "-screen 0 1280x720x24" "${GAME[@]}"
fi
