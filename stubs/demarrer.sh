#!/usr/bin/env bash
# Remplaçant de la plate-forme, pour les tests et les essais : crée les certificats de test
# puis lance la plate-forme de remplacement (Ctrl-C pour l'arrêter).
# Usage : stubs/demarrer.sh [portMutuel [portCommunes]]   (8443 et 8444 par défaut)
set -e

ICI="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PORT_MUTUEL="${1:-8443}"
PORT_COMMUNES="${2:-8444}"

bash "$ICI/certificats.sh"
echo "Démarrage de la plate-forme de remplacement (certificat client exigé sur le port $PORT_MUTUEL, pas sur $PORT_COMMUNES)"
echo "AC de test : $ICI/certs/ca.pem ; certificat client : $ICI/certs/client.p12 (mot de passe changeit)"

cd "$ICI/.."
exec mvn -q test-compile exec:java \
	-Dexec.mainClass=net.drarimex.comedec.comedeclink.bouchon.PlateformeBouchon \
	-Dexec.classpathScope=test \
	-Dexec.args="$PORT_MUTUEL $PORT_COMMUNES $ICI/certs"
