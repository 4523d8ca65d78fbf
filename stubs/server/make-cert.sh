#!/usr/bin/env bash
# Makes the test certificate of the stand-in server for the app's remote hosts (run at build
# time, e.g. bash stubs/server/make-cert.sh target/stub-certs):
#   DIR/stub-server.p12  key pair + self-signed certificate (PKCS12), SAN = every host below
#   DIR/stub-server.pem  that certificate (for curl --cacert)
#   DIR/stub-trust.p12   trust store holding only that certificate (javax.net.ssl.trustStore)
# Both stores use the password "stubpass". Nothing is made again while the host list is unchanged.
# HOSTS: every host the app's code calls (grep -rhoE 'https?://[A-Za-z0-9.-]+' src/main/java),
# plus stub.local, the server's own state host.
set -euo pipefail
DIR="${1:?usage: make-cert.sh DIR}"
HOSTS="api.example app-host.example app-server.example app-site.example appconfig.example
ai-query.example bbs.example examplesite.example forum.example invite-host.example portal.example
service.example updates.example w.portal.example stub.local
www.baidu.com baidu.com baike.baidu.com hanyu.baidu.com fanyi-api.baidu.com www.chinanews.com
www.163.com ifeng.com zhihu.com sohu.com sina.com.cn qq.com debugx5.qq.com bilibili.com"
KEYTOOL="${JAVA_HOME:+$JAVA_HOME/bin/}keytool"
run_keytool() { # quiet unless it fails
  local out
  out=$("$KEYTOOL" "$@" 2>&1) || { printf '%s\n' "$out" >&2; return 1; }
}
PASS=stubpass
SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)
SAN=${SAN%,}

mkdir -p "$DIR"
if [ ! -f "$DIR/stub-server.p12" ] || [ "$(cat "$DIR/stub-hosts.txt" 2>/dev/null)" != "$SAN" ]; then
  rm -f "$DIR/stub-server.p12" "$DIR/stub-server.pem" "$DIR/stub-trust.p12"
  run_keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 \
    -storetype PKCS12 -keystore "$DIR/stub-server.p12" -storepass "$PASS" -keypass "$PASS" \
    -dname "CN=stub server" -ext "SAN=$SAN"
  printf '%s' "$SAN" > "$DIR/stub-hosts.txt"
fi
if [ ! -f "$DIR/stub-server.pem" ]; then
  run_keytool -exportcert -rfc -alias stub -keystore "$DIR/stub-server.p12" -storetype PKCS12 \
    -storepass "$PASS" -file "$DIR/stub-server.pem"
fi
if [ ! -f "$DIR/stub-trust.p12" ]; then
  run_keytool -importcert -noprompt -alias stub -file "$DIR/stub-server.pem" \
    -storetype PKCS12 -keystore "$DIR/stub-trust.p12" -storepass "$PASS"
fi
