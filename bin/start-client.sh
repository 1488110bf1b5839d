#!/usr/bin/env bash
# Starts the desktop client (com.zenrano.xstudio.gui.CStudioMain) from the project root, where it
# reads xstudio.conf, requirement.conf, bugtracking.conf, plugin.conf and sso.conf and loads the
# JDBC driver from jdbc/. Needs the database (bin/start-db.sh) and the REST server that
# xstudio.conf names (rest.api.base.url). Without a DISPLAY it runs under xvfb-run.
# Arguments are handed to the client (e.g. --id <object>, --overrideLf <look and feel class>).
set -e
cd "$(dirname "$0")/.."
# the PDF reports: the client looks for its wkhtmltopdf folder in wkhtml/win32_msvc (ErrorHandler2.installWkhtmltopdf)
if ! command -v wkhtmltopdf >/dev/null 2>&1 && command -v apt-get >/dev/null 2>&1; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq wkhtmltopdf >/dev/null || true
fi
if command -v wkhtmltopdf >/dev/null 2>&1 && [ ! -e wkhtml/win32_msvc/bin/wkhtmltopdf ]; then
  mkdir -p wkhtml/win32_msvc/bin && ln -s "$(command -v wkhtmltopdf)" wkhtml/win32_msvc/bin/wkhtmltopdf
fi
# compile (this also copies the MariaDB driver into jdbc/mariadb) and write the classpath
if [ ! -d target/classes/com/zenrano/xstudio/gui ] || ! ls jdbc/mariadb/*.jar >/dev/null 2>&1; then
  mvn -B -q compile
fi
if [ ! -f target/client-classpath.txt ] || [ pom.xml -nt target/client-classpath.txt ]; then
  mvn -B -q dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/client-classpath.txt
fi
CP="target/classes:$(cat target/client-classpath.txt)"
if [ -n "$DISPLAY" ]; then
  exec java -cp "$CP" com.zenrano.xstudio.gui.CStudioMain "$@"
fi
if ! command -v xvfb-run >/dev/null 2>&1 && command -v apt-get >/dev/null 2>&1; then
  apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq xvfb xauth >/dev/null
fi
exec xvfb-run -a -s "-screen 0 1400x1000x24" java -cp "$CP" com.zenrano.xstudio.gui.CStudioMain "$@"
