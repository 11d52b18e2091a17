#!/bin/bash
# usage: active-src.sh <basedir> <builddir> <pending list>
# Copies the app's sources (src/main/java, stubs/app/java) into <builddir>/active-src, leaving out the
# files on the pom's pending list (sources that do not compile yet); both compilers read that folder.
set -euo pipefail
base=$1; out=$2/active-src
rm -rf "$out"; mkdir -p "$out"
cp -r "$base/src/main/java/." "$out/"
[ -d "$base/stubs/app/java" ] && cp -r "$base/stubs/app/java/." "$out/"
n=0
while read -r f; do
  f=${f//[[:space:]]/}
  [ -n "$f" ] || continue
  rm -f "$out/$f"; n=$((n + 1))
done <<< "$3"
echo "active-src: $(find "$out" -name '*.java' -o -name '*.kt' | wc -l) sources, $n pending"
