#!/usr/bin/env bash
# Starts the launcher against the stand-in site (stubs/StandInSite.java) on this machine's loopback
# port PORT (8765 by default), with the stand-in native module that the Maven build makes. The site
# keeps its tokens and changed passwords in target/site-state.properties from one start to the next.
set -e
cd "$(dirname "$0")/.."
port=${PORT:-8765}
mvn -B -q package -DskipTests
java stubs/StandInSite.java "$port" stubs target/site-state.properties &
site=$!
trap 'kill $site' EXIT
until (exec 3<>"/dev/tcp/127.0.0.1/$port") 2>/dev/null; do sleep 0.5; done
java -Djna.library.path=target/native -Dlauncher.site="http://127.0.0.1:$port" -cp "target/classes:target/lib/*" launcher.Main
