package com.elrenia.shop.chat;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;

/**
 * Starts and stops the chat server stand-in (stubs/prosody/run.sh: prosody on 127.0.0.1:5222, accounts
 * checked by the shop server stand-in at shopUrl), its data in a fresh temporary folder.
 */
public final class ChatServer {

	private final Process process;
	private final Path dir;

	private ChatServer(Process process, Path dir) {
		this.process = process;
		this.dir = dir;
	}

	public static ChatServer start(String shopUrl) throws Exception {
		Path dir = Files.createTempDirectory("chat");
		Process process = new ProcessBuilder("sh", "stubs/prosody/run.sh", dir.toString(), shopUrl)
				.redirectErrorStream(true).redirectOutput(dir.resolve("prosody.log").toFile()).start();
		// Tries to connect every 50 ms for up to 10 s. It gives up early if the process has
		// exited, and the exception then carries the log text.
		for (long deadline = System.currentTimeMillis() + 10000; ; Thread.sleep(50)) {
			try (Socket socket = new Socket("127.0.0.1", 5222)) {
				return new ChatServer(process, dir);
			} catch (Exception e) {
				if (!process.isAlive() || System.currentTimeMillis() > deadline) {
					process.destroy();
					throw new IllegalStateException("prosody did not start: " + new String(Files.readAllBytes(dir.resolve("prosody.log"))));
				}
			}
		}
	}

	public void stop() throws Exception {
		process.destroy();
		process.waitFor();
		// Reverse order puts children before their folders, so each folder is already empty when
		// it is deleted.
		Files.walk(dir).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
	}
}
