#!/usr/bin/env bash
# Makes, once a machine, the key of the server stand-in (never committed) and the truststore that lets
# the app's JVM trust it: target/stub-keys/server.p12 and trust.p12, password geekustub.
set -euo pipefail
dir=target/stub-keys
[ -f "$dir/trust.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir"/*
keytool -genkeypair -alias geeku -keyalg RSA -keysize 2048 -validity 3650 -dname CN=geeku-stand-in \
  -ext SAN=dns:portal.example,dns:portal-one.example,dns:portal-two.example,dns:backend.example,dns:maps.googleapis.com,dns:localhost \
  -keystore "$dir/server.p12" -storetype PKCS12 -storepass geekustub -keypass geekustub
keytool -exportcert -rfc -alias geeku -keystore "$dir/server.p12" -storepass geekustub -file "$dir/server.pem"
keytool -importcert -noprompt -alias geeku -file "$dir/server.pem" -keystore "$dir/trust.p12" -storetype PKCS12 -storepass geekustub
