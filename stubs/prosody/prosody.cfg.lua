-- Stand-in for the app's chat server (XMPP at port 5222, domain chat.example): Debian's prosody on
-- 127.0.0.1, started in the foreground by run.sh, which sets CHAT_DIR (data, pid and the certificate
-- it makes at start), CHAT_STUBS (this folder) and SHOP_URL (the shop server stand-in).
-- TLS is required and login is the legacy non-SASL one, as SmackImpl asks; the accounts are the
-- shop accounts (user id, shop password), checked by the shop server stand-in (mod_auth_shop.lua).
run_as_root = true
pidfile = ENV_CHAT_DIR .. "/prosody.pid"
data_path = ENV_CHAT_DIR
certificates = ENV_CHAT_DIR
plugin_paths = { ENV_CHAT_STUBS }
log = { { levels = { min = "info" }, to = "console" } }
interfaces = { "127.0.0.1" }
c2s_ports = { 5222 }
s2s_ports = { }
c2s_require_encryption = true
modules_enabled = { "tls", "legacyauth", "roster", "disco", "ping" }
authentication = "shop"
shop_url = ENV_SHOP_URL
storage = "internal"

VirtualHost "chat.example"
ssl = { certificate = ENV_CHAT_DIR .. "/chat.example.crt", key = ENV_CHAT_DIR .. "/chat.example.key" }
