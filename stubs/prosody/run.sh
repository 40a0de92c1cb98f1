#!/bin/sh
# Stand-in for the app's chat server: starts prosody (prosody.cfg.lua) in the foreground, with its
# data, pid and a self-signed certificate for chat.example made now in the folder $1, checking
# accounts against the shop server stand-in at $2 (e.g. http://127.0.0.1:8099/).
set -e
export CHAT_DIR="$(mkdir -p "$1" && cd "$1" && pwd)" CHAT_STUBS="$(cd "$(dirname "$0")" && pwd)" SHOP_URL="$2"
openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj /CN=chat.example -addext subjectAltName=DNS:chat.example \
	-keyout "$CHAT_DIR/chat.example.key" -out "$CHAT_DIR/chat.example.crt" 2>/dev/null
exec prosody --config "$CHAT_STUBS/prosody.cfg.lua" -F
