// Stand-in for Vitamio's stream metadata (io.vov.vitamio.Metadata); the player stand-in hands out none.
package io.vov.vitamio;

public class Metadata {
	public boolean has(int key) {
		return false;
	}

	public boolean getBoolean(int key) {
		return false;
	}
}
