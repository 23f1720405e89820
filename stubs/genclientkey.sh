#!/usr/bin/env bash
# Stand-in for the client-certificate script of the API portal (/dataex/getClientCer), which the
# tree does not hold: makes a key pair and a self-signed client certificate for the user, the key
# store locked with the given password, and packs both into <user>.zip in the download folder
# ($DACP_DOWNLOAD_DIR, by default /tmp/dacp/static/dataex/download, served by the program as
# /dataex/download/<user>.zip). Exits 1 when the user already has a zip.
# Usage: genclientkey.sh <user> <password>
exec 2>&1
user="$1"
pwd="$2"
dir="${DACP_DOWNLOAD_DIR:-/tmp/dacp/static/dataex/download}"
[ -n "$user" ] && [ -n "$pwd" ] || exit 2
mkdir -p "$dir"
[ -e "$dir/$user.zip" ] && exit 1
work=$(mktemp -d)
trap 'rm -rf "$work"' EXIT
keytool -genkeypair -alias "$user" -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=$user" \
  -storetype PKCS12 -keystore "$work/$user.p12" -storepass "$pwd" -keypass "$pwd" || exit 3
keytool -exportcert -rfc -alias "$user" -keystore "$work/$user.p12" -storepass "$pwd" -file "$work/$user.crt" || exit 3
(cd "$work" && jar cfM "$dir/$user.zip" "$user.p12" "$user.crt") || exit 3
