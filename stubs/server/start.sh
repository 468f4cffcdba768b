#!/usr/bin/env bash
# Starts the Geeku server stand-in on 127.0.0.1:443 (run from the project's root, as root for the port).
# -Dgeeku.version=N sets the newest app version it reports (8 by default).
set -euo pipefail
bash stubs/server/keys.sh
exec java "$@" stubs/server/geekuserver/GeekuServer.java
