#!/usr/bin/env bash
# otool.sh <app folder> <binary> <symbol>: the binary's indirect symbols that name the symbol
otool -Iv "$1/$2" | grep -w -- "$3"
