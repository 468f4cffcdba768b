#!/usr/bin/env bash
# Puts the classes of each AAR in $1 (classes.jar and libs/*.jar) into the class folder $2, as an
# Android build would; Maven puts no AAR on a class path.
set -euo pipefail
mkdir -p "$2"
tmp=$(mktemp -d)
for aar in "$1"/*.aar; do
  rm -rf "$tmp"/*
  unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qq -o "$jar" -d "$2"
  done
done
rm -rf "$tmp"
