#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar and runs aapt over the app's and their resources,
# writing R to target/generated-sources/r and the resource table to target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$t/aar-unpacked/$name
	rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
	case "$name" in
		monitor-*|espresso-idling-resource-*) out=$t/test-classes ;;
		*) out=$t/classes ;;
	esac
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res+=(-S "$dir/res")
		pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
	${extra:+--extra-packages "$extra"} -F $t/resources.ap_
