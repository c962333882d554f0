#!/usr/bin/env bash
# Builds the app and runs all its tests (./run.sh test), or starts it under Robolectric (./run.sh start).
set -euo pipefail
cd "$(dirname "$0")"
missing=""
command -v aapt >/dev/null || missing="$missing aapt"
[ -f /usr/share/android-framework-res/framework-res.apk ] || missing="$missing android-framework-res"
command -v unzip >/dev/null || missing="$missing unzip"
if [ -n "$missing" ]; then
    apt-get update -qq && apt-get install -y -qq $missing
fi
case "${1:-test}" in
    test) mvn -B test ;;
    start) mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false ;;
    *) echo "usage: ./run.sh [test|start]" >&2; exit 2 ;;
esac
