#!/bin/bash
# Debian packages the build needs (run once per machine, as root):
#   aapt                   links the resources (aapt v1, Android 10)
#   android-framework-res  /usr/share/android-framework-res/framework-res.apk, the API 29 framework
#                          resource table that aapt links against (-I)
#   unzip                  unpacks the AARs
set -e
command -v aapt >/dev/null && command -v unzip >/dev/null \
  && [ -f /usr/share/android-framework-res/framework-res.apk ] && exit 0
apt-get update -q || true
DEBIAN_FRONTEND=noninteractive apt-get install -y -q aapt android-framework-res unzip
