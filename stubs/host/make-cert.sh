#!/usr/bin/env bash
# Makes the TLS material for the stand-in server (java/stubs/server/StandInServer.java) in the directory given
# as the only argument, for every host name listed in data/hosts.properties:
#   server.p12      PKCS12 key store (alias standin) with a self-signed certificate whose SAN lists every name
#   truststore.p12  PKCS12 trust store holding that certificate
#   hosts           hosts file mapping every name to 127.0.0.1 (for -Djdk.net.hosts.file)
# Both stores use the password "changeit". Nothing here is committed: the build runs it.
set -euo pipefail
out="${1:?usage: make-cert.sh OUTPUT_DIR [LOOPBACK_IP]}"
here="$(cd "$(dirname "$0")" && pwd)"
names="$(awk -F= '!/^[[:space:]]*(#|$)/ {gsub(/[[:space:]]/, "", $1); print $1}' "$here/data/hosts.properties")"
[ -n "$names" ] || { echo "no host names in $here/data/hosts.properties" >&2; exit 1; }
mkdir -p "$out"
rm -f "$out/server.p12" "$out/truststore.p12" "$out/server.crt" "$out/hosts"
san="$(printf 'dns:%s,' $names)"
quiet() { local log; log="$("$@" 2>&1)" || { echo "$log" >&2; return 1; }; }  # keytool output only on failure
quiet keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" \
    -ext "SAN=${san%,}" -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
quiet keytool -exportcert -alias standin -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -file "$out/server.crt"
quiet keytool -importcert -noprompt -alias standin -file "$out/server.crt" -keystore "$out/truststore.p12" -storetype PKCS12 \
    -storepass changeit
rm -f "$out/server.crt"
for n in $names; do echo "${2:-127.0.0.1} $n"; done > "$out/hosts"
