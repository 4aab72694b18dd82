#!/bin/sh
# Stand-in for the app's server: (re)makes its TLS material.
#   stubs/server/cert.pem, key.pem  - self-signed certificate (2020-2046) for every host the app names
#   src/main/res/raw/server          - that certificate in a BKS trust store, the password being the one
#                                      VolleyManager.getRequestQueue passes ("KEYSTORE_PASSWORD")
# Usage (from anywhere): sh stubs/server/make_cert.sh
# Needs openssl, keytool and the BouncyCastle provider jar (fetched into ~/.m2 by Maven if absent).
set -e
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(cd "$HERE/../.." && pwd)
BCVER=1.86
BCJAR="$HOME/.m2/repository/org/bouncycastle/bcprov-jdk18on/$BCVER/bcprov-jdk18on-$BCVER.jar"
STORE="$ROOT/src/main/res/raw/server"
PASS=KEYSTORE_PASSWORD

# Valid 2020-01-01 .. 2046-01-01 whatever this machine's clock says ('openssl ca' takes both dates).
T=$(mktemp -d); trap 'rm -rf "$T"' EXIT
cat > "$T/ca.cnf" <<CNF
[ca]
default_ca = self
[self]
dir = $T
database = $T/index.txt
new_certs_dir = $T
serial = $T/serial
default_md = sha256
policy = any
x509_extensions = ext
unique_subject = no
[any]
commonName = supplied
organizationName = optional
[ext]
subjectAltName = DNS:api.recruitapp.example,DNS:test-gateway.example,DNS:gateway.example,DNS:img.recruitapp.example,DNS:thumb.img.recruitapp.example,DNS:video.recruitapp.example,DNS:video-host.example,DNS:*.recruitapp.example,DNS:localhost,IP:127.0.0.1
basicConstraints = critical,CA:TRUE
keyUsage = critical,digitalSignature,keyEncipherment,keyCertSign
extendedKeyUsage = serverAuth
subjectKeyIdentifier = hash
CNF
touch "$T/index.txt"; echo 1000 > "$T/serial"
openssl genpkey -quiet -algorithm RSA -pkeyopt rsa_keygen_bits:2048 -out "$HERE/key.pem"
openssl req -new -key "$HERE/key.pem" -subj "/CN=api.recruitapp.example/O=Stand-in server" -out "$T/req.csr"
openssl ca -batch -notext -selfsign -config "$T/ca.cnf" -keyfile "$HERE/key.pem" -in "$T/req.csr" \
  -startdate 20200101000000Z -enddate 20460101000000Z -out "$HERE/cert.pem" 2> "$T/log" || { cat "$T/log"; exit 1; }

chmod 644 "$HERE/key.pem"  # a test key; readable by whoever runs the server
[ -f "$BCJAR" ] || (cd "$ROOT" && mvn -q dependency:get -Dartifact=org.bouncycastle:bcprov-jdk18on:$BCVER)
mkdir -p "$(dirname "$STORE")"
rm -f "$STORE"
keytool -importcert -noprompt -storetype BKS \
  -providerclass org.bouncycastle.jce.provider.BouncyCastleProvider -providerpath "$BCJAR" \
  -keystore "$STORE" -storepass "$PASS" -alias server -file "$HERE/cert.pem"
echo "made $HERE/cert.pem, $HERE/key.pem, $STORE"
