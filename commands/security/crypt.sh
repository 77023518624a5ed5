#!/usr/bin/env bash
# crypt.sh <app folder> <binary>: the binary's encryption load commands
otool -l -v "$1/$2" | grep crypt
