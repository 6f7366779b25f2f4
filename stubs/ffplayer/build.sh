#!/usr/bin/env bash
# Builds the native media library stand-in into <out>: libffplayer.so over the system's FFmpeg,
# an empty libgnustl_shared.so, and links to the six FFmpeg libraries, so that every
# System.loadLibrary of the engine finds its library in <out> alone.
# Usage: build.sh <out dir> <java home>
set -euo pipefail
src=$(cd "$(dirname "$0")" && pwd)
out=$1; java_home=$2
libs="libavformat libavcodec libswscale libswresample libavfilter libavutil"
mkdir -p "$out"
if [ ! -f "$out/libffplayer.so" ] || [ -n "$(find "$src" -newer "$out/libffplayer.so" -name '*.[ch]')" ]; then
    gcc -shared -fPIC -O2 -Wall -o "$out/libffplayer.so" "$src"/common.c "$src"/video.c "$src"/audio.c \
        "$src"/recorder.c "$src"/reverse.c -I"$java_home/include" -I"$java_home/include/linux" \
        $(pkg-config --cflags --libs $libs) -lpthread
    gcc -shared -fPIC -o "$out/libgnustl_shared.so" "$src/gnustl_shared.c"
fi
libdir=$(pkg-config --variable=libdir libavutil)
for l in $libs; do ln -sf "$libdir/$l.so" "$out/$l.so"; done
