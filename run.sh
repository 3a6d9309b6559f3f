#!/usr/bin/env bash
# Builds the MIDlet and opens it in MicroEmulator's window, over BlueCove's emulated Bluetooth,
# with the stand-in desktop receiver of stubs/ printing the commands it gets. Needs a display.
set -e
cd "$(dirname "$0")"
mvn -B -q package -DskipTests
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt
CP=$(cat target/classpath.txt)
BT="-Dbluecove.stack=emulator -Dbluecove.emu.rmiRegistryHost=localhost -Djava.rmi.server.hostname=localhost"
java -cp "$CP" $BT com.intel.bluetooth.emu.EmuServer &
SERVER=$!
sleep 2
java -cp "$CP" $BT stubs/DesktopReceiver.java &
RECEIVER=$!
java -cp "$CP" $BT org.microemu.app.Main target/btremotecontrol-1.0.jar || true
kill $RECEIVER
kill $SERVER
