#!/usr/bin/env bash
# activity.sh <trace> <udid>: records one chunk (5 s) of the phone's activity into the trace, a line a second:
# CPU percent and memory in MB. SIGINT ends it early.
mkdir -p "$(dirname "$1")"
exec instruments -w "$2" -l 5000 -t "Activity Monitor" -D "$1"
