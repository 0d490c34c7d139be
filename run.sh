#!/usr/bin/env bash
# Starts the stand-in server (stubs/server) and the MIDlet in MicroEmulator's window.
# PORT (default 8099) is the stand-in server's port; the app's fixed server addresses are sent
# to it through the JVM's http proxy settings. Without a display: xvfb-run -a ./run.sh
set -euo pipefail
cd "$(dirname "$0")"
PORT=${PORT:-8099}
mvn -B -q -Dmaven.test.skip=true package dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="target/classes:$(cat target/cp.txt)"
# The stand-in server keeps its accounts in memory: it outlives the window, so that the next start
# signs in again, and a start reuses the one already on PORT. Stop it: kill $(cat target/stub-server.pid)
if ! (echo > /dev/tcp/127.0.0.1/"$PORT") 2>/dev/null; then
    setsid java -cp "$CP" server.StubServer "$PORT" > target/stub-server.log 2>&1 &
    echo $! > target/stub-server.pid
    sleep 1
fi
# enableMultiRelease=false: the MIDlet class loader's ASM 3.1 cannot read bcprov's Java 9+ class versions
java -Dfile.encoding=UTF-8 -Djdk.util.jar.enableMultiRelease=false -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" \
     -Dsms.stub.file=target/sms.txt -Dpim.stub.file=stubs/contacts.txt \
     -Dvideo.snapshot.encodings="encoding=image/jpeg" \
     -cp "$CP" org.microemu.app.Main --impl org.microemu.cldc.file.FileSystem \
     com.veldaro.coogee.midlet.MainMIDlet --propertiesjad coogee.jad
