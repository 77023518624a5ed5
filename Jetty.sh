#!/usr/bin/env bash
# Starts the metrics server in this folder, where it keeps SRData/
cd "$(dirname "$0")" && exec java -jar JettyServer.jar
