// Stand-in for the recording library's obfuscated audio encoder (a.b.a.a.a.AudioEncoder).
package a.b.a.a.a;

public class AudioEncoder extends Encoder {
    public AudioEncoder(MediaManager.Muxer muxer, Object listener, MediaManager manager, int skipFrames) {
    }

    public void prepare(boolean mute) {
    }
}
