// Stand-in for the recording library's obfuscated log message builder (a.a.a.a.MessageBuilder).
package a.a.a.a;

public class MessageBuilder {
    private final StringBuilder mText = new StringBuilder();

    public static MessageBuilder begin(String text) {
        return new MessageBuilder().append(text);
    }

    public MessageBuilder append(Object value) {
        mText.append(value);
        return this;
    }

    @Override
    public String toString() {
        return mText.toString();
    }
}
