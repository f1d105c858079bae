#!/usr/bin/env bash
# sources.sh SRC_DIR LIST OUT_DIR
# Copies SRC_DIR into OUT_DIR, leaving out the files that LIST names (one path a line, relative
# to SRC_DIR; '#' starts a comment): the first commit's files that do not compile yet.
set -euo pipefail
src=$1 list=$(cd "$(dirname "$2")" && pwd)/$(basename "$2") out=$3
rm -rf "$out" && mkdir -p "$out"
(cd "$src" && tar -cf - --anchored --exclude-from=<(sed -e 's/#.*//' -e '/^[[:space:]]*$/d' "$list") *) | tar -C "$out" -xf -
echo "sources: $(find "$out" -type f | wc -l) files compiled, $(sed -e 's/#.*//' -e '/^[[:space:]]*$/d' "$list" | wc -l) left out"
