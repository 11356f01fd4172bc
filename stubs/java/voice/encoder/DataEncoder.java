// Stand-in for the voice.encoder sound-wave library's DataEncoder: one token per character.
package voice.encoder;

public class DataEncoder {
    public static int[] encodeString(String s) {
        int[] tokens = new int[s.length()];
        for (int i = 0; i < tokens.length; i++) tokens[i] = s.charAt(i);
        return tokens;
    }
}
