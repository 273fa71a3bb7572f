#!/usr/bin/env bash
# Starts the stand-in of the outside services (stubs/external_services.py) in the background
# unless it runs, after making its certificates once in stubs/certs/: the stand-in's server
# certificate for localhost, the truststore named by pelvizo.truststore.location, and a client JKS
# keystore (password changeit) to POST to /api/v1/configurations.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f certs/truststore.jks ]; then
  # A stand-in that runs already serves older certificates.
  pkill -f external_services.py && sleep 1 || true
  rm -rf certs && mkdir certs
  openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj /CN=localhost \
    -addext subjectAltName=DNS:localhost -keyout certs/server.key -out certs/server.pem 2>/dev/null
  keytool -genkeypair -alias client -keyalg RSA -keysize 2048 -validity 3650 -dname CN=grants-client \
    -keystore certs/client.jks -storetype JKS -storepass changeit -keypass changeit 2>/dev/null
  keytool -exportcert -rfc -alias client -keystore certs/client.jks -storepass changeit -file certs/client.pem >/dev/null 2>&1
  keytool -importcert -noprompt -alias server -file certs/server.pem \
    -keystore certs/truststore.jks -storetype JKS -storepass changeit >/dev/null 2>&1
fi
answers() { curl -s -o /dev/null http://localhost:8091/; }
answers || nohup python3 external_services.py > certs/external_services.log 2>&1 &
for _ in $(seq 50); do answers && exit 0; sleep 0.2; done
echo "stubs/start.sh: the stand-in did not answer, see stubs/certs/external_services.log" >&2
exit 1
