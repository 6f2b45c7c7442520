#!/usr/bin/env bash
# Starts the ITE client in Equinox.
#   ./start.sh [-Dkey=value ...] [-console] [file.vir ...]
# Builds the bundles when they are missing or older than the sources, takes the runtime bundles
# the build copied to runtime/target/plugins, writes the Equinox configuration
# (runtime/target/configuration/config.ini) and starts the application. The settings in
# ite.properties go to the program as -D system properties. Arguments starting with -D or -X go
# to the Java VM (after those of ite.properties, so they win); all others go to Equinox and the
# application (e.g. a .vir file).
# The Equinox launcher starts the framework (org.eclipse.osgi): unlike java -jar on the
# framework, it stops the framework and ends the VM when the application ends.
set -euo pipefail
cd "$(dirname "$0")"
root=$PWD
plugins=$root/runtime/target/plugins
config=$root/runtime/target/configuration
stamp=$plugins/.built

# build what is missing
if [ ! -f "$stamp" ] || [ -n "$(find pom.xml 00* stubs runtime -path '*/target' -prune -o -newer "$stamp" -type f -print -quit)" ]; then
	rm -rf "$plugins"
	mvn -B -q install -DskipTests
	touch "$stamp"
fi

# the Equinox configuration: every bundle jar (not the framework itself, not plain jars), the
# start levels of the runtime, the application
start_of() {
	case "$1" in
		org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) echo "@2:start" ;;
		# bundles with Declarative Services components and no lazy activation policy
		org.eclipse.core.runtime|com.obbebex.ite.common|com.obbebex.ite.importer) echo "@start" ;;
	esac
}
bundles=()
for jar in "$plugins"/*.jar; do
	name=$(unzip -p "$jar" META-INF/MANIFEST.MF | tr -d '\r' | sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p')
	case "$name" in
		org.eclipse.osgi) framework=$jar ;;
		org.eclipse.equinox.launcher) launcher=$jar ;;
		?*) bundles+=("reference:file:$jar$(start_of "$name")") ;;
	esac
done
mkdir -p "$config"
{
	echo "osgi.bundles=$(IFS=,; echo "${bundles[*]}")"
	echo "osgi.bundles.defaultStartLevel=4"
	echo "eclipse.application=com.obbebex.ite.application.application"
	# the login dialog sets the workspace
	echo "osgi.instance.area=@noDefault"
	echo "osgi.clean=true"
	# read every plugin.xml at each start: with osgi.clean the registry would still take its
	# cache of an earlier start as valid and miss a changed plugin.xml
	echo "eclipse.noRegistryCache=true"
} > "$config/config.ini"

# the settings, then the arguments
vmargs=()
while IFS= read -r line; do
	case "$line" in ''|'#'*) continue ;; esac
	vmargs+=("-D$line")
done < ite.properties
args=()
for a in "$@"; do
	case "$a" in
		-D*|-X*) vmargs+=("$a") ;;
		*) args+=("$a") ;;
	esac
done

# exit code 23: the workbench asked for a restart
while :; do
	rc=0
	java "${vmargs[@]}" -Dosgi.framework="file:$framework" -jar "$launcher" -configuration "$config" -consoleLog "${args[@]}" || rc=$?
	[ $rc = 23 ] || exit $rc
done
