/*
 * Reads title, artist, album and one embedded picture from an ID3v2 tag at the start of a file.
 * readTags checks the 10-byte header, then walks the frames. TIT2, TALB and TPE1 are decoded with
 * readTextFrame, the first APIC picture within maxCoverSize is kept, and other frames are skipped.
 * Files of 128 bytes or less give null; otherwise a TagInfo is returned unless reading throws,
 * with null fields for whatever was not found.
 */
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.file.FileConnection;

public final class Id3TagReader {
    public Id3TagReader(ScanContext ctx) {
    }

    public final TagInfo readTags(FileConnection file, int maxCoverSize) {
        DataInputStream input = null;
        try {
            if (file.fileSize() > 128L) {
                input = file.openDataInputStream();

                String title = null;
                String album = null;
                String artist = null;
                byte[] cover = null;

                byte[] header = new byte[10];
                input.readFully(header);
                boolean invalid = false;

                // Bytes 73, 68, 51 are ASCII I, D, 3; without them no frame is read and every
                // field stays null.
                if (header[0] == 73 && header[1] == 68 && header[2] == 51) {
                    boolean hasExtended = (header[5] & 16) > 0;
                    int[] sizeBytes = new int[] {255 & header[6], 255 & header[7], 255 & header[8], 255 & header[9]};

                    // With bit 7 of each byte cleared, size bytes 0, 0, 2, 1 combine to 2 << 7 | 1
                    // = 257.
                    for (int i = 0; i < sizeBytes.length; ++i) {
                        if ((sizeBytes[i] & 128) > 0) {
                            sizeBytes[i] &= 127;
                        }
                    }

                    // the tag size is stored with seven bits per byte
                    int tagSize = (sizeBytes[0] << 21) | (sizeBytes[1] << 14) | (sizeBytes[2] << 7) | sizeBytes[3];

                    // When bit 16 of flag byte 5 is set, a 4-byte length is read, and that length
                    // minus the 4 bytes just read is skipped.
                    if (hasExtended) {
                        int extendedSize = input.readInt();
                        extendedSize -= 4;
                        input.skip(extendedSize);
                    }

                    int bytesRead = 0;
                    byte[] frameId = new byte[4];
                    // bytesRead counts whole frames, so the loop stops once the tag size is
                    // covered, a frame size is negative, or a frame claims more bytes than the tag
                    // has left.
                    while (bytesRead < tagSize && !invalid) {
                        input.readFully(frameId);
                        String frameName = "" + (char) frameId[0] + (char) frameId[1] + (char) frameId[2] + (char) frameId[3];
                        int size;
                        if ((size = input.readInt()) < 0) {
                            invalid = true;
                            continue;
                        }

                        if (size > tagSize - bytesRead) {
                            break;
                        }

                        // These two bytes are the frame flags; together with the 4-byte ID and the
                        // 4-byte size they make the 10 header bytes added to bytesRead.
                        input.skip(2L);
                        bytesRead += size + 10;

                        if (frameName.equals("TIT2")) {
                            title = readTextFrame(input, size);
                        } else if (cover == null && frameName.equals("APIC")) {
                            byte encoding = input.readByte();
                            boolean utf16 = encoding == 1 || encoding == 2;
                            // size now tracks what is left of the frame. The encoding byte, each
                            // MIME byte and its terminator, the picture type byte and the
                            // description are taken off, leaving only the picture data.
                            size--;
                            // the MIME type is always single-byte text
                            while (input.readByte() != 0) {
                                size--;
                            }
                            size--;

                            input.readByte();
                            size--;

                            if (utf16) {
                                while (input.readShort() != 0) {
                                    size -= 2;
                                }
                                size -= 2;
                            } else {
                                while (input.readByte() != 0) {
                                    size--;
                                }
                                size--;
                            }

                            // A negative remainder means the text ran past the frame; this marks
                            // the tag invalid and ends the loop.
                            if (size < 0) {
                                invalid = true;
                            } else if (maxCoverSize < size) {
                                while (size > 0) {
                                    size = (int) (size - input.skip(size));
                                }
                            } else {
                                cover = new byte[size];
                                input.readFully(cover);
                            }
                        } else if (frameName.equals("TALB")) {
                            album = readTextFrame(input, size);
                        } else if (frameName.equals("TPE1")) {
                            artist = readTextFrame(input, size);
                        } else {
                            while (size > 0) {
                                size = (int) (size - input.skip(size));
                            }
                        }
                    }
                }

                return new TagInfo(artist, title, album, cover);
            }
            return null;
        } catch (Throwable thrown) {
            // The original Throwable leaves unchanged, a checked IOException included; writing
            // throw here tells the compiler that no return value is needed.
            throw rethrow(thrown);
        } finally {
            AdManager.closeQuietly(input);
        }
    }

    /**
     * Decodes a text frame by its first byte: 0 as single-byte ISO-8859-1, 1 as UTF-16 with a
     * byte-order mark, 2 as big-endian UTF-16, and 3 as UTF-8. Empty frames and unknown encodings
     * give an empty string. In the first three cases the first zero character ends the text.
     */
    private static String readTextFrame(DataInputStream in, int frameLen) throws IOException {
        byte[] frameData = new byte[frameLen];
        in.readFully(frameData);
        String result = "";
        if (frameData.length == 0) {
            return result;
        }

        switch (frameData[0]) {
        case 0: {
            char c;
            for (int i = 1; i < frameData.length && (c = (char) (frameData[i] & 255)) != 0; ++i) {
                result = result + c;
            }
            break;
        }
        case 1: {
            // A 0xFF first mark byte means little-endian, and decoding starts at index 3, after
            // the encoding and mark bytes; for example 1, FF, FE, 41, 00 gives A.
            boolean littleEndian = (frameData[1] & 255) == 255;
            for (int i = 3; i + 1 < frameData.length; i += 2) {
                char first = (char) (frameData[i] & 255);
                char second = (char) (frameData[i + 1] & 255);
                char c;
                if (littleEndian) {
                    c = (char) (first | second << 8);
                } else {
                    c = (char) (second | first << 8);
                }

                if (c == 0) {
                    break;
                }

                result = result + c;
            }
            break;
        }
        case 2: {
            char c;
            for (int i = 1; i + 1 < frameData.length
                    && (c = (char) ((char) (frameData[i] & 255) << 8 | (char) (frameData[i + 1] & 255))) != 0; i += 2) {
                result = result + c;
            }
            break;
        }
        case 3:
            result = new String(frameData, 1, frameData.length - 1, "UTF-8");
            break;
        default:
            break;
        }

        return result;
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
