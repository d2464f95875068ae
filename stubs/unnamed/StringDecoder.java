// Stand-in for the obfuscator's runtime: decode(id) gives each hidden string a distinct placeholder,
// the id's own text. It decodes nothing.
package unnamed;

public final class StringDecoder {
    private StringDecoder() {
    }

    public static String decode(long id) {
        return String.valueOf(id);
    }
}
