#!/usr/bin/env bash
# Installs what the build and the tests need from Debian (aapt, its framework resources, rclone for
# the WebDAV test server, unzip, Maven) when missing, and makes the folder that Databases opens
# its database in by absolute path.
set -euo pipefail
if ! command -v aapt >/dev/null || ! command -v rclone >/dev/null || ! command -v unzip >/dev/null \
        || ! command -v mvn >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y aapt android-framework-res rclone unzip maven
fi
mkdir -p /data/data/com.fenritor.chatterboxxxx/databases
