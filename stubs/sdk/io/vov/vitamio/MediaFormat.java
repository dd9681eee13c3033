// Stand-in for Vitamio's track format (io.vov.vitamio.MediaFormat); used only as a type.
package io.vov.vitamio;

public class MediaFormat {
}
