// Stand-in for the Datamax-O'Neil line-printer document (datamaxoneil.printer.DocumentLP), written
// from the calls in MH20935: a text buffer whose bytes are sent as they are.
package datamaxoneil.printer;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class DocumentLP {
    private final String fontName;
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public DocumentLP(String fontName) {
        this.fontName = fontName;
    }

    public void clear() {
        data.reset();
    }

    public void writeText(String text) {
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        data.write(bytes, 0, bytes.length);
    }

    public byte[] getDocumentData() {
        return data.toByteArray();
    }
}
