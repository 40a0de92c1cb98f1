-- Stand-in glue for the app's chat server: its accounts are the shop accounts, so prosody asks the
-- shop server stand-in (shop_url) whether a user id is an account and a password its shop password.
local http = require "net.http";
local async = require "util.async";
local json = require "util.json";
local shop_url = module:get_option_string("shop_url");

local function ask(username, password)
	local ok, res = pcall(async.wait_for, http.request(shop_url .. "chat/account", {
		body = http.formencode({ uid = username, password = password });
	}));
	return ok and res ~= nil and res.code == 200 and json.decode(res.body).success == true;
end

local provider = {};
function provider.test_password(username, password) return ask(username, password); end
function provider.user_exists(username) return ask(username); end
module:provides("auth", provider);
