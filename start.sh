#!/usr/bin/env bash
# Builds the program, starts the data server stand-in on 127.0.0.1:8080 (data in target/dataserver)
# and opens the MIDlet in MicroEmulator's window. The phone's files, address book and SMS folders
# live under target/phone (its file system root is target/phone/.microemulator/filesystem).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -DskipTests package dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
phone="$PWD/target/phone"
mkdir -p "$phone/.microemulator/filesystem/c" "$phone/pim" "$phone/sms"
java stubs/dataserver/DataServer.java 8080 target/dataserver &
server=$!
trap 'kill $server' EXIT
sleep 2
java -Duser.home="$phone" -Dpim.dir="$phone/pim" -Dsms.dir="$phone/sms" \
	-cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main \
	com.jalmeza.midp.pleexmedia.PleexMedia --propertiesjad PleexMedia.jad
