// Stand-in for the Bluetooth ID card reader (a device): it answers the app's requests on the socket the app
// connected, in the reader's frames, from the serial number it is made with and the cards laid on it.
package idreader;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ConcurrentLinkedQueue;

public class IdCardReader extends Thread {

    private static final int NO_CARD = 0x80;
    private static final int DONE = 0x90;
    private static final int FOUND = 0x9F;

    private final byte[] serial;
    private final DataInputStream requests;
    private final OutputStream replies;
    private final InputStream appSide;
    private final ConcurrentLinkedQueue<byte[][]> cards = new ConcurrentLinkedQueue<>();
    private byte[][] lastRead;

    private IdCardReader(BluetoothSocket socket, byte[] serial) throws IOException {
        this.serial = serial;
        requests = new DataInputStream(shadowOf(socket).getOutputStreamSink());
        replies = shadowOf(socket).getInputStreamFeeder();
        appSide = socket.getInputStream();
        setDaemon(true);
    }

    // Attaches a reader with this 16-byte serial number to the socket that the app connected.
    public static IdCardReader attach(BluetoothSocket socket, byte[] serial) throws IOException {
        IdCardReader reader = new IdCardReader(socket, serial);
        reader.start();
        return reader;
    }

    // Lays a card: its 256-byte text (null for a card that cannot be read), 1024-byte photo,
    // 1024-byte fingerprint (null for none) and 70-byte new address.
    public void lay(byte[] text, byte[] photo, byte[] finger, byte[] newAddress) {
        cards.add(new byte[][] {text, photo, finger, newAddress});
    }

    // A card's text: each field given as its offset and its value, in UTF-16LE, padded with spaces.
    public static byte[] cardText(Object... offsetsAndValues) {
        byte[] text = new byte[256];
        for (int i = 0; i < text.length; i += 2) {
            text[i] = ' ';
        }
        for (int i = 0; i < offsetsAndValues.length; i += 2) {
            byte[] value = ((String) offsetsAndValues[i + 1]).getBytes(StandardCharsets.UTF_16LE);
            System.arraycopy(value, 0, text, (Integer) offsetsAndValues[i], value.length);
        }
        return text;
    }

    @Override
    public void run() {
        byte[] request = new byte[10];
        try {
            while (true) {
                requests.readFully(request);
                send(answer((request[7] & 0xFF) << 8 | request[8] & 0xFF));
            }
        } catch (IOException | InterruptedException e) {
            // the app closed the connection
        }
    }

    private byte[] answer(int command) throws IOException {
        byte[][] card = cards.peek();
        switch (command) {
        case 0x2001:
            return card == null ? frame(NO_CARD) : frame(FOUND, new byte[4]);
        case 0x2002:
            return card == null ? frame(NO_CARD) : frame(DONE, new byte[8]);
        case 0x12FF:
            return frame(DONE, serial);
        case 0x3003:
            return lastRead == null ? frame(NO_CARD) : frame(DONE, lastRead[3]);
        case 0x3001:
        case 0x3010:
            if (card == null) {
                return frame(NO_CARD);
            }
            cards.poll();
            lastRead = card;
            if (card[0] == null) {
                return frame(NO_CARD);
            }
            if (command == 0x3001) {
                return frame(DONE, new byte[] {1, 0, 4, 0}, card[0], card[1]);
            }
            if (card[2] == null) {
                return frame(DONE, new byte[] {1, 0, 4, 0, 0, 0}, card[0], card[1]);
            }
            return frame(DONE, new byte[] {1, 0, 4, 0, 4, 0}, card[0], card[1], card[2]);
        default:
            return frame(NO_CARD);
        }
    }

    // AA AA AA 96 69, length of all that follows, 00 00 SW, data, XOR check byte
    private static byte[] frame(int sw, byte[]... data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0xAA, (byte) 0xAA, (byte) 0xAA, (byte) 0x96, 0x69, 0, 0, 0, 0, (byte) sw});
        for (byte[] part : data) {
            out.write(part);
        }
        out.write(0);
        byte[] frame = out.toByteArray();
        frame[5] = (byte) ((frame.length - 7) >> 8);
        frame[6] = (byte) (frame.length - 7);
        for (int i = 5; i < frame.length - 1; i++) {
            frame[frame.length - 1] ^= frame[i];
        }
        return frame;
    }

    // The socket's pipe holds 1024 bytes: write in pieces, each once the app has taken the last.
    private void send(byte[] frame) throws IOException, InterruptedException {
        for (int offset = 0; offset < frame.length; offset += 1024) {
            while (appSide.available() > 0) {
                Thread.sleep(5);
            }
            replies.write(frame, offset, Math.min(1024, frame.length - offset));
            replies.flush();
        }
    }
}
