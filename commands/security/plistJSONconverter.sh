#!/usr/bin/env bash
# plistJSONconverter.sh <json> <plist>
plutil -convert json -o "$1" "$2"
