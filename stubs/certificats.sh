#!/usr/bin/env bash
# Remplaçant de la plate-forme, pour les tests et les essais : crée dans stubs/certs/
# l'AC de test, les magasins du serveur et du client, le magasin de confiance
# et un jeton SoftHSM2 (carte de test). Ne fait rien si tout existe déjà.
# Mots de passe des magasins : changeit ; jeton : étiquette comedec, PIN 1234, PIN SO 5678.
set -e

ICI="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
CERTS="$ICI/certs"
MDP=changeit
PIN=1234
PIN_SO=5678
ETIQUETTE=comedec
BIBLIOTHEQUE=/usr/lib/softhsm/libsofthsm2.so
VALIDITE=3650

if ! command -v softhsm2-util > /dev/null 2>&1 || [ ! -f "$BIBLIOTHEQUE" ]; then
	echo "certificats.sh : softhsm2-util ou $BIBLIOTHEQUE est introuvable ; installer le paquet softhsm2 (apt-get install softhsm2)" >&2
	exit 1
fi
if ! command -v keytool > /dev/null 2>&1; then
	echo "certificats.sh : keytool est introuvable ; installer un JDK" >&2
	exit 1
fi

FICHIERS="ca.p12 ca.pem serveur.p12 client.p12 truststore.p12 softhsm2.conf pkcs11.cfg"
complet=oui
for f in $FICHIERS; do
	[ -f "$CERTS/$f" ] || complet=non
done
# Le jeton doit être celui de ce dossier (chemin absolu dans softhsm2.conf)
if [ "$complet" = oui ] && grep -qxF "directories.tokendir = $CERTS/tokens" "$CERTS/softhsm2.conf"; then
	exit 0
fi

echo "certificats.sh : création des certificats de test dans $CERTS"
rm -rf "$CERTS"
mkdir -p "$CERTS/tokens"
cd "$CERTS"

# Paire de clés EC dans un magasin PKCS12
paire() { # magasin alias dn
	keytool -genkeypair -keystore "$1" -storetype PKCS12 -storepass $MDP -keypass $MDP \
		-alias "$2" -dname "$3" -keyalg EC -groupname secp256r1 -sigalg SHA256withECDSA -validity $VALIDITE
}

# Signe une demande de certificat par l'AC et écrit la chaîne (certificat + AC)
signer() { # demande sortie extensions...
	local demande="$1" sortie="$2"
	shift 2
	keytool -gencert -keystore ca.p12 -storetype PKCS12 -storepass $MDP -alias ca \
		-infile "$demande" -outfile "$sortie.crt" -rfc -sigalg SHA256withECDSA -validity $VALIDITE "$@"
	cat "$sortie.crt" ca.pem > "$sortie"
	rm -f "$sortie.crt"
}

# AC de test
keytool -genkeypair -keystore ca.p12 -storetype PKCS12 -storepass $MDP -keypass $MDP \
	-alias ca -dname "CN=ComedecLink Test CA" -keyalg EC -groupname secp256r1 -sigalg SHA256withECDSA \
	-validity $VALIDITE -ext bc:c=ca:true -ext ku:c=keyCertSign,cRLSign
keytool -exportcert -keystore ca.p12 -storetype PKCS12 -storepass $MDP -alias ca -rfc -file ca.pem

# Magasin de confiance
keytool -importcert -noprompt -keystore truststore.p12 -storetype PKCS12 -storepass $MDP -alias ca -file ca.pem

# Serveur (localhost seulement, pas d'adresse IP)
paire serveur.p12 serveur "CN=localhost"
keytool -certreq -keystore serveur.p12 -storetype PKCS12 -storepass $MDP -alias serveur -file serveur.csr
signer serveur.csr serveur-chaine.pem -ext san=dns:localhost -ext ku:c=digitalSignature -ext eku=serverAuth
keytool -importcert -noprompt -keystore serveur.p12 -storetype PKCS12 -storepass $MDP -alias serveur -file serveur-chaine.pem

# Client logiciel
paire client.p12 client "CN=Logiciel Test"
keytool -certreq -keystore client.p12 -storetype PKCS12 -storepass $MDP -alias client -file client.csr
signer client.csr client-chaine.pem -ext ku:c=digitalSignature -ext eku=clientAuth
keytool -importcert -noprompt -keystore client.p12 -storetype PKCS12 -storepass $MDP -alias client -file client-chaine.pem

# Jeton SoftHSM2 (carte de test)
cat > softhsm2.conf << FIN
directories.tokendir = $CERTS/tokens
objectstore.backend = file
log.level = ERROR
FIN
cat > pkcs11.cfg << FIN
name = SoftHSM
library = $BIBLIOTHEQUE
slotListIndex = 0
FIN
export SOFTHSM2_CONF="$CERTS/softhsm2.conf"
softhsm2-util --init-token --free --label $ETIQUETTE --pin $PIN --so-pin $PIN_SO
jeton() {
	keytool -keystore NONE -storetype PKCS11 -addprovider SunPKCS11 -providerArg "$CERTS/pkcs11.cfg" -storepass $PIN "$@"
}
jeton -genkeypair -alias carte -dname "CN=Carte Test" -keyalg EC -groupname secp256r1 -sigalg SHA256withECDSA -validity $VALIDITE
jeton -certreq -alias carte -file carte.csr
signer carte.csr carte-chaine.pem -ext ku:c=digitalSignature -ext eku=clientAuth
jeton -importcert -noprompt -alias carte -file carte-chaine.pem

rm -f ./*.csr ./*-chaine.pem
echo "certificats.sh : certificats créés dans $CERTS"
