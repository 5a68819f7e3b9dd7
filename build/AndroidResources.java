/*
 * Runs as one linear pass in main: AARs are unpacked, aapt links all res directories into base.ap_
 * and raw R.java files, and both outputs are then rewritten with type ids raised by SHIFT. The
 * binary rewrite walks chunks by their size fields. shiftApk picks out resources.arsc and the
 * binary XML entries, and shiftTable finds package 0x7f. shiftPackage rebuilds that package's type
 * string pool with SHIFT placeholders in front, and shiftEntries, shiftXml and shiftValue move the
 * ids inside. Most of these steps patch an entry's bytes in place before they are copied out.
 */
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Build step, run by Maven with the build's JDK: unpacks the AARs (classes onto the class paths,
 * resources beside them), links the app's and the AARs' resources with Debian's aapt, and writes
 * R.java and the resource APK that Robolectric loads.
 *
 * aapt 1 always gives attr the type id 1, but the committed androidx.cardview.R holds ids of a
 * table whose first three types are empty (attr is 4). res/values/public.xml pins the cardview
 * entries three types lower, and this step then adds 3 to every type id of package 0x7f: in
 * resources.arsc, in every compiled XML and in the generated R.java files.
 *
 * Arguments: project dir, aapt, framework-res.apk, extra packages (colon separated).
 */
public class AndroidResources {
    static final int SHIFT = 3;

    public static void main(String[] args) throws Exception {
        Path project = Path.of(args[0]);
        Path target = project.resolve("target");
        Path unpacked = target.resolve("aar-unpacked");
        List<String> mainAars = new ArrayList<>();
        List<Path> resDirs = new ArrayList<>();
        // Sorted names fix the order of the -S directories, and when a class is in two AARs, the
        // copy from the later name wins.
        for (Path aar : list(target.resolve("aar/main"))) {
            String name = aar.getFileName().toString().replace(".aar", "");
            mainAars.add(name);
            Path dir = unpacked.resolve(name);
            unzip(aar, dir, target.resolve("classes"));
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                fixIdTags(res);
                resDirs.add(res);
            }
        }
        // Test AARs only add classes to test-classes and their res is not linked; one already
        // unpacked from aar/main is skipped.
        for (Path aar : list(target.resolve("aar/test"))) {
            String name = aar.getFileName().toString().replace(".aar", "");
            if (!mainAars.contains(name)) {
                unzip(aar, unpacked.resolve(name), target.resolve("test-classes"));
            }
        }

        Path out = target.resolve("res");
        Path rawR = out.resolve("r-aapt");
        Files.createDirectories(rawR);
        // -m writes R.java under package directories in -J, and --auto-add-overlay lets a later -S
        // directory add resources that the app's res lacks.
        List<String> cmd = new ArrayList<>(List.of(args[1], "package", "-f", "-m", "--auto-add-overlay",
                "--extra-packages", args[3],
                "-M", project.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", args[2],
                "-S", project.resolve("src/main/res").toString()));
        for (Path res : resDirs) {
            cmd.add("-S");
            cmd.add(res.toString());
        }
        cmd.addAll(List.of("-A", project.resolve("src/main/assets").toString(),
                "-J", rawR.toString(), "-F", out.resolve("base.ap_").toString()));
        // A non-zero exit stops the build before anything is shifted; inheritIO shows aapt's
        // messages in the build output.
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        Path apk = out.resolve("app.ap_");
        // Reads the base.ap_ that aapt has just written; base.ap_ stays unshifted, and app.ap_ is
        // the one named in the config below.
        shiftApk(out.resolve("base.ap_"), apk);
        Path genR = target.resolve("generated-sources/r");
        try (Stream<Path> files = Files.walk(rawR)) {
            for (Path java : files.filter(p -> p.toString().endsWith(".java")).toList()) {
                // Each file keeps its path relative to rawR, so the package directories made by -m
                // carry over.
                Path dest = genR.resolve(rawR.relativize(java).toString());
                Files.createDirectories(dest.getParent());
                Files.writeString(dest, shiftJava(Files.readString(java)));
            }
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + apk.toAbsolutePath() + "\n");
    }

    static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) {
            return List.of();
        }
        // A missing directory gives an empty list, so a build with no test AARs passes.
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(p -> p.toString().endsWith(".aar")).sorted().toList();
        }
    }

    /** Unpacks an AAR into dir, and its classes.jar and libs/*.jar into classes. */
    static void unzip(Path aar, Path dir, Path classes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory()) {
                    continue;
                }
                // The whole entry is read into memory; jars are expanded into classes, and every
                // other entry keeps its path under dir, overwriting any earlier file.
                byte[] data = zip.readAllBytes();
                if (e.getName().equals("classes.jar")
                        || (e.getName().startsWith("libs/") && e.getName().endsWith(".jar"))) {
                    unzipJar(data, classes);
                } else {
                    Path dest = dir.resolve(e.getName());
                    Files.createDirectories(dest.getParent());
                    Files.write(dest, data);
                }
            }
        }
    }

    static void unzipJar(byte[] jar, Path classes) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(new java.io.ByteArrayInputStream(jar))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Only .class files are kept, so a jar's resources and manifest never reach the
                // class directory.
                if (!e.isDirectory() && e.getName().endsWith(".class")) {
                    Path dest = classes.resolve(e.getName());
                    Files.createDirectories(dest.getParent());
                    Files.write(dest, zip.readAllBytes());
                }
            }
        }
    }

    /** aapt 1 knows no {@code <id name="x"/>} in values files. */
    static void fixIdTags(Path res) throws IOException {
        try (Stream<Path> files = Files.walk(res)) {
            for (Path xml : files.filter(p -> p.getParent().getFileName().toString().startsWith("values")
                    && p.toString().endsWith(".xml")).toList()) {
                String text = Files.readString(xml);
                // Example: <id name="title" /> becomes <item type="id" name="title"/>; an id tag
                // with a body or other attributes does not match and stays as it is.
                String fixed = text.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                if (!fixed.equals(text)) {
                    Files.writeString(xml, fixed);
                }
            }
        }
    }

    static String shiftJava(String java) {
        // Example: 0x7f010005 becomes 0x7f040005; the new type is printed as two lowercase hex
        // digits, and the replacement holds no $ or backslash for appendReplacement.
        Matcher m = Pattern.compile("0x7f([0-9a-fA-F]{2})([0-9a-fA-F]{4})").matcher(java);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            int type = Integer.parseInt(m.group(1), 16) + SHIFT;
            m.appendReplacement(sb, String.format("0x7f%02x%s", type, m.group(2)));
        }
        m.appendTail(sb);
        return sb.toString();
    }

    static void shiftApk(Path in, Path out) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(Files.newInputStream(in));
             ZipOutputStream zout = new ZipOutputStream(Files.newOutputStream(out))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                byte[] data = zin.readAllBytes();
                ByteBuffer buf = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
                if (e.getName().equals("resources.arsc")) {
                    data = shiftTable(buf);
                } else if (e.getName().endsWith(".xml") && data.length > 8 && buf.getShort(0) == 0x0003) {
                    shiftXml(buf);
                }
                ZipEntry copy = new ZipEntry(e.getName());
                // A STORED entry needs its size and CRC before it is written, taken from the new
                // bytes since resources.arsc grows; other entries use the stream's default,
                // DEFLATED.
                if (e.getMethod() == ZipEntry.STORED) {
                    CRC32 crc = new CRC32();
                    crc.update(data);
                    copy.setMethod(ZipEntry.STORED);
                    copy.setSize(data.length);
                    copy.setCrc(crc.getValue());
                }
                zout.putNextEntry(copy);
                zout.write(data);
                zout.closeEntry();
            }
        }
    }

    static int shiftRef(int ref) {
        // Only package 0x7f ids change: 0x7f010002 + 0x30000 = 0x7f040002, while a framework id
        // such as 0x01010000 is returned as is.
        return (ref >>> 24) == 0x7f ? ref + (SHIFT << 16) : ref;
    }

    /** A Res_value at pos: references and attributes into the app's package move with it. */
    static void shiftValue(ByteBuffer b, int pos) {
        // dataType sits at byte 3 of a Res_value and the data at byte 4; 0x01 and 0x02 are
        // references and attribute references, 0x07 and 0x08 are their dynamic forms, and other
        // types such as colours are left alone.
        int dataType = b.get(pos + 3) & 0xff;
        if (dataType == 0x01 || dataType == 0x02 || dataType == 0x07 || dataType == 0x08) {
            b.putInt(pos + 4, shiftRef(b.getInt(pos + 4)));
        }
    }

    static void shiftXml(ByteBuffer b) {
        // Starts at the end of the XML header and steps chunk by chunk using each chunk's size;
        // string pools and namespace chunks pass through untouched.
        int pos = b.getShort(2) & 0xffff;
        while (pos < b.limit()) {
            int type = b.getShort(pos) & 0xffff;
            int header = b.getShort(pos + 2) & 0xffff;
            int size = b.getInt(pos + 4);
            // Resource map: one 4-byte attribute id per entry after the header.
            if (type == 0x0180) {
                for (int p = pos + header; p < pos + size; p += 4) {
                    b.putInt(p, shiftRef(b.getInt(p)));
                }
            } else if (type == 0x0102) {
                // Start element: attribute start, size and count sit at offsets 8, 10 and 12 of
                // the extension, and an attribute's typed value is 12 bytes in, after namespace,
                // name and raw value.
                int ext = pos + header;
                int start = b.getShort(ext + 8) & 0xffff;
                int attrSize = b.getShort(ext + 10) & 0xffff;
                int count = b.getShort(ext + 12) & 0xffff;
                for (int i = 0; i < count; i++) {
                    shiftValue(b, ext + start + i * attrSize + 12);
                }
            } else if (type == 0x0104) {
                shiftValue(b, pos + header + 4);
            }
            pos += size;
        }
    }

    static byte[] shiftTable(ByteBuffer b) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The table header is copied as is, and each top-level chunk after it, such as the global
        // string pool, is copied whole unless it is package 0x7f.
        int tableHeader = b.getShort(2) & 0xffff;
        out.write(b.array(), 0, tableHeader);
        int pos = tableHeader;
        while (pos < b.limit()) {
            int type = b.getShort(pos) & 0xffff;
            int size = b.getInt(pos + 4);
            if (type == 0x0200 && b.getInt(pos + 8) == 0x7f) {
                out.write(shiftPackage(b, pos));
            } else {
                out.write(b.array(), pos, size);
            }
            pos += size;
        }
        byte[] table = out.toByteArray();
        // The package grew by its placeholder strings, so the table size at offset 4 is set from
        // the final length.
        ByteBuffer.wrap(table).order(ByteOrder.LITTLE_ENDIAN).putInt(4, table.length);
        return table;
    }

    static byte[] shiftPackage(ByteBuffer b, int pkg) throws IOException {
        int header = b.getShort(pkg + 2) & 0xffff;
        int size = b.getInt(pkg + 4);
        // In the package header, typeStrings is at 268, lastPublicType at 272 and keyStrings at
        // 276, as offsets from the package start.
        int typeStrings = b.getInt(pkg + 268);
        int keyStrings = b.getInt(pkg + 276);
        List<String> types = readPool(b, pkg + typeStrings);
        // The placeholders in front move each real name up SHIFT places so it matches its shifted
        // type id: attr, at index 0 for id 1, moves to index 3 for id 4.
        for (int i = 0; i < SHIFT; i++) {
            types.add(0, "<empty>");
        }
        byte[] pool = writePool(types);
        ByteBuffer head = ByteBuffer.wrap(b.array(), pkg, header).slice().order(ByteOrder.LITTLE_ENDIAN);
        byte[] headBytes = new byte[header];
        head.get(headBytes);
        ByteBuffer h = ByteBuffer.wrap(headBytes).order(ByteOrder.LITTLE_ENDIAN);
        // The new type pool directly follows the header and the key pool follows it;
        // lastPublicType becomes the new type count.
        h.putInt(268, header);
        h.putInt(272, types.size());
        h.putInt(276, header + pool.length);
        if (header >= 288) {
            h.putInt(284, 0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(headBytes);
        out.write(pool);
        // Copying resumes at the key pool, so the old type pool between the header and the key
        // pool is left out.
        int pos = pkg + keyStrings;
        while (pos < pkg + size) {
            int type = b.getShort(pos) & 0xffff;
            int chunk = b.getInt(pos + 4);
            if (type == 0x0202) {
                // Type spec and type chunks hold their type id in the byte at offset 8.
                b.put(pos + 8, (byte) ((b.get(pos + 8) & 0xff) + SHIFT));
            } else if (type == 0x0201) {
                b.put(pos + 8, (byte) ((b.get(pos + 8) & 0xff) + SHIFT));
                shiftEntries(b, pos);
            }
            out.write(b.array(), pos, chunk);
            pos += chunk;
        }
        byte[] result = out.toByteArray();
        ByteBuffer.wrap(result).order(ByteOrder.LITTLE_ENDIAN).putInt(4, result.length);
        return result;
    }

    static void shiftEntries(ByteBuffer b, int chunk) {
        int header = b.getShort(chunk + 2) & 0xffff;
        // entryCount is at 12 and entriesStart at 16, with one 4-byte entry offset per entry right
        // after the header; -1 marks an entry absent from this configuration.
        int count = b.getInt(chunk + 12);
        int entriesStart = b.getInt(chunk + 16);
        for (int i = 0; i < count; i++) {
            int offset = b.getInt(chunk + header + i * 4);
            if (offset == -1) {
                continue;
            }
            int entry = chunk + entriesStart + offset;
            int entrySize = b.getShort(entry) & 0xffff;
            int flags = b.getShort(entry + 2) & 0xffff;
            // Flag 0x0001 marks a map entry such as a style: its parent id is at +8 and its count
            // at +12, and each 12-byte map item holds a name id and a Res_value.
            if ((flags & 0x0001) != 0) {
                b.putInt(entry + 8, shiftRef(b.getInt(entry + 8)));
                int maps = b.getInt(entry + 12);
                for (int m = 0; m < maps; m++) {
                    int map = entry + entrySize + m * 12;
                    b.putInt(map, shiftRef(b.getInt(map)));
                    shiftValue(b, map + 4);
                }
            } else {
                shiftValue(b, entry + entrySize);
            }
        }
    }

    static List<String> readPool(ByteBuffer b, int pool) {
        int count = b.getInt(pool + 8);
        // Flag 0x100 marks a UTF-8 pool; each index offset counts from stringsStart.
        boolean utf8 = (b.getInt(pool + 16) & 0x100) != 0;
        int stringsStart = pool + b.getInt(pool + 20);
        int header = b.getShort(pool + 2) & 0xffff;
        List<String> strings = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            int p = stringsStart + b.getInt(pool + header + i * 4);
            if (utf8) {
                // Skips the 1- or 2-byte UTF-16 length, then reads the UTF-8 byte length in the
                // same form; for example, bytes 04 04 61 74 74 72 read as attr.
                p += (b.get(p) & 0x80) != 0 ? 2 : 1;
                int len = b.get(p) & 0xff;
                if ((len & 0x80) != 0) {
                    len = ((len & 0x7f) << 8) | (b.get(p + 1) & 0xff);
                    p++;
                }
                strings.add(new String(b.array(), p + 1, len, StandardCharsets.UTF_8));
            } else {
                int len = b.getShort(p) & 0xffff;
                strings.add(new String(b.array(), p + 2, len * 2, StandardCharsets.UTF_16LE));
            }
        }
        return strings;
    }

    /** A UTF-16 string pool without styles. */
    static byte[] writePool(List<String> strings) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        int[] offsets = new int[strings.size()];
        for (int i = 0; i < strings.size(); i++) {
            // Each string is a 2-byte char count, its UTF-16LE chars and a 2-byte zero: attr takes
            // 2 + 8 + 2 = 12 bytes.
            offsets[i] = data.size();
            byte[] chars = strings.get(i).getBytes(StandardCharsets.UTF_16LE);
            data.write(chars.length / 2 & 0xff);
            data.write(chars.length / 2 >> 8);
            data.writeBytes(chars);
            data.write(0);
            data.write(0);
        }
        // Padding to 4 bytes keeps the chunks after the pool aligned.
        while (data.size() % 4 != 0) {
            data.write(0);
        }
        int header = 28;
        int stringsStart = header + 4 * strings.size();
        ByteBuffer pool = ByteBuffer.allocate(stringsStart + data.size()).order(ByteOrder.LITTLE_ENDIAN);
        // The fields are type, header size 28, total size, count, style count 0, flags 0 for
        // UTF-16, stringsStart and stylesStart 0.
        pool.putShort((short) 0x0001).putShort((short) header).putInt(pool.capacity())
                .putInt(strings.size()).putInt(0).putInt(0).putInt(stringsStart).putInt(0);
        for (int offset : offsets) {
            pool.putInt(offset);
        }
        pool.put(data.toByteArray());
        return pool.array();
    }
}
