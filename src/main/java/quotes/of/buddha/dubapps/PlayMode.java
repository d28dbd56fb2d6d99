package quotes.of.buddha.dubapps;

/** How a remote episode is played: streamed, or downloaded to the audio cache first. */
public enum PlayMode {
    STREAM,
    DOWNLOAD
}
