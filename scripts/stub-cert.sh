#!/usr/bin/env bash
# Makes the stand-in backend's self-signed certificate (for the host names in stubs/hosts) and a
# truststore holding it, once, under the given folder. Nothing here is committed.
#   $1 output folder (target/stub)
set -euo pipefail
out=$1
[ -f "$out/truststore.p12" ] && exit 0
mkdir -p "$out"
rm -f "$out/server.p12" "$out/stub.crt"
keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -dname "CN=sync.example" -ext "SAN=dns:sync.example,dns:sync-api.example,dns:updates.example,dns:localhost" \
    -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
keytool -exportcert -alias stub -keystore "$out/server.p12" -storetype PKCS12 -storepass changeit \
    -rfc -file "$out/stub.crt" >/dev/null 2>&1
keytool -importcert -noprompt -alias stub -file "$out/stub.crt" -keystore "$out/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null 2>&1
