#!/usr/bin/env bash
# unzipipa.sh <folder> <ipa>: extracts the IPA into the folder, with the lower-case payload/ and info.plist
# that the validation asks for (a Mac's disk takes them for Payload/ and Info.plist)
unzip -o -q "$2" -d "$1" || exit 1
if [ -d "$1/Payload" ]; then
	rm -rf "$1/payload"
	mv "$1/Payload" "$1/payload"
fi
for app in "$1"/payload/*.app; do
	[ -f "$app/Info.plist" ] && mv "$app/Info.plist" "$app/info.plist"
done
exit 0
