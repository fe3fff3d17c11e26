package app.ui;

public final class VideoPlayerListener extends d.a.a.a.b.c.a_2 {
    public final String videoId;

    public VideoPlayerListener(String videoId) {
        this.videoId = videoId;
    }

    @Override
    public void h(d.a.a.a.b.a_2 youTubePlayer) {
        // Each h call passes the videoId fixed at construction along with 0.0F.
        youTubePlayer.e(videoId, 0.0F);
    }
}
