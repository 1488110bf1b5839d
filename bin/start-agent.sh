#!/usr/bin/env bash
# Starts the agent from the project root (its working dir: the .conf files, launchers/, jdbc/),
# on target/classes and the project's runtime dependencies; builds them first when missing.
#   bin/start-agent.sh --headless true --login admin:password --alias agent1
#   bin/start-agent.sh --sub --port 8282        (the XML-RPC sub-agent; needs a display)
# The REST server (rest.api.base.url in xstudio.conf) must be up: both log in to it at start.
set -e
cd "$(dirname "$0")/.."
if [ ! -d target/classes ] || ! ls launchers/*.jar >/dev/null 2>&1; then
  mvn -B -q process-classes
fi
if [ ! -f target/agent-classpath.txt ]; then
  mvn -B -q dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile=target/agent-classpath.txt
fi
MAIN=com.zenrano.xstudio_agent.gui.standard.CAgentStandardMain
if [ "$1" = "--sub" ]; then
  MAIN=com.zenrano.xstudio_agent.gui.xml_rpc.CAgentXmlRpcMain
  shift
fi
exec java -cp "target/classes:$(cat target/agent-classpath.txt)" "$MAIN" "$@"
