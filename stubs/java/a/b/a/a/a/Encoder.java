// Stand-in for the recording library's obfuscated encoder base (a.b.a.a.a.Encoder): an encoder is
// a device, so this one does nothing; MediaManager's muxer writes the file.
package a.b.a.a.a;

public abstract class Encoder {
    public void start() {
    }

    public void pause() {
    }
}
