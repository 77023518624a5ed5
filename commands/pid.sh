#!/usr/bin/env bash
# pid.sh <trace>: the pid of the capture (instruments) that writes that trace
pgrep -f -- "instruments .*-D $1\$" | head -n 1
