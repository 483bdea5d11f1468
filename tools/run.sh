#!/usr/bin/env bash
# Run command: starts the stub server, launches MainActivity under Robolectric (its host here),
# lets it download the dictionary and reach the home page, and saves target/home-screenshot.png.
set -euo pipefail
cd "$(dirname "$0")/.."
python3 stubs/server/stub_server.py 18731 &
server=$!
trap 'kill $server 2>/dev/null' EXIT
mvn -B -q test -Dtest=AppStartTest
echo "Home page screenshot: $(pwd)/target/home-screenshot.png"
