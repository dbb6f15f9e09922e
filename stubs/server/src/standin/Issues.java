/*
 * Stand-in for the app's remote API, login service and search service, which can't be had.
 * The issues of the stand-in server (data/issues.json): newsstands, archives and their index, each
 * issue's timone (withheld without a subscription) and the page reader's files, made on request from
 * the data: solid-colour page images, cover and thumbnails, one PDF with the page's text per page, and
 * the issue's SQLite file of articles and geometries.
 */
package standin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import org.jcodec.api.SequenceEncoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;

import static standin.Json.list;
import static standin.Json.obj;
import static standin.Json.of;
import static standin.Json.str;

final class Issues {

    /** Enrichment types as the timone gives them (typeId). */
    static final Map<String, Integer> ENRICHMENT_TYPES = Map.of("LINK", 1, "GALLERY", 2, "VIDEO", 3, "LOCAL_SITE", 4);
    /** Geometry types in the issue's SQLite file: 2 is an article's box, 3 a jump to another page. */
    static final int GEOMETRY_ARTICLE = 2, GEOMETRY_JUMP = 3;
    static final int PDF_WIDTH = 595, PDF_HEIGHT = 842;

    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** One issue with its newspaper and edition; id is the edition id that the timone gives. */
    record Entry(Map<String, Object> newspaper, Map<String, Object> edition, Map<String, Object> issue, int id, int number) {
        String n() { return str(newspaper.get("newspaper")); }
        String e() { return str(edition.get("edition")); }
        String i() { return str(issue.get("issue")); }
        long version() { return ((Number) issue.get("version")).longValue(); }
        String description() { return str(issue.get("description")); }
        List<Object> pages() { return list(issue.get("pages")); }
        Map<String, Object> page(int p) { return obj(pages().get(p - 1)); }
    }

    private final StandInServer server;
    private final List<Entry> entries = new ArrayList<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();

    Issues(StandInServer server) {
        this.server = server;
        int id = 1000;
        for (Object np : list(obj(server.read("issues.json")).get("newspapers"))) {
            for (Object ed : list(obj(np).get("editions"))) {
                List<Map<String, Object>> issues = new ArrayList<>();
                for (Object is : list(obj(ed).get("issues"))) issues.add(obj(is));
                issues.sort(Comparator.comparing(is -> str(is.get("issue"))));
                int number = 0;
                for (Map<String, Object> is : issues) entries.add(new Entry(obj(np), obj(ed), is, ++id, ++number));
            }
        }
    }

    Entry find(String n, String e, String i) {
        for (Entry x : entries) if (x.n().equals(n) && x.e().equals(e) && x.i().equals(i)) return x;
        return null;
    }

    static String isoDate(String yyyyMMdd) {
        return yyyyMMdd.substring(0, 4) + "-" + yyyyMMdd.substring(4, 6) + "-" + yyyyMMdd.substring(6, 8);
    }

    /** A file of the issue, relative to /deploy/. */
    String filePath(Entry x, String file) {
        return "issues/" + x.n() + "/" + x.e() + "/" + x.i() + "/" + x.version() + "/" + file;
    }

    // ------------------------------------------------------------------------------------------
    // Newsstands, archives, index

    private Map<String, Object> issueJson(Entry x, int position) {
        return of("description", x.description(), "version", x.version(), "cover_low", filePath(x, "cover_low.jpg"),
                "cover_high", filePath(x, "cover_high.jpg"), "cover_width", 600.0, "cover_height", 848.0,
                "dttm", isoDate(x.i()), "position", position, "reference_dttm", isoDate(x.i()), "is_preview", false,
                "issue", x.i());
    }

    /** The newspapers with, in each edition, the issues that pass the filter, oldest first, at most limit (the newest). */
    private List<Object> newspapers(java.util.function.Predicate<Entry> filter, int limit) {
        Map<Object, Map<String, Object>> papers = new LinkedHashMap<>();
        Map<Object, Map<String, Object>> editions = new LinkedHashMap<>();
        for (Entry x : entries) {
            Map<String, Object> np = papers.computeIfAbsent(x.newspaper(), k -> of("newspaper", x.n(),
                    "description", x.newspaper().get("description"), "editions", new ArrayList<>()));
            editions.computeIfAbsent(x.edition(), k -> {
                Map<String, Object> ed = of("edition", x.e(), "description", x.edition().get("description"),
                        "order", x.edition().get("order"), "issues", new ArrayList<>());
                list(np.get("editions")).add(ed);
                return ed;
            });
        }
        for (Map.Entry<Object, Map<String, Object>> ed : editions.entrySet()) {
            List<Entry> in = new ArrayList<>();
            for (Entry x : entries) if (x.edition() == ed.getKey() && filter.test(x)) in.add(x);
            List<Entry> kept = in.subList(Math.max(0, in.size() - limit), in.size());
            for (int k = 0; k < kept.size(); k++) list(ed.getValue().get("issues")).add(issueJson(kept.get(k), k + 1));
        }
        return new ArrayList<>(papers.values());
    }

    Map<String, Object> newsstands() {
        return of("newsstands", List.of(of("newsstand_id", 1, "name", "Edicola", "type_id", 1, "type_name", "edicola",
                "newspapers", newspapers(x -> true, 4))));
    }

    Map<String, Object> archives(String year, String limit) {
        if (year != null && !year.isEmpty() && !year.matches("\\d{4}")) throw new IllegalArgumentException("invalid year " + year);
        if (limit != null && !limit.isEmpty() && !limit.matches("[1-9]\\d*")) throw new IllegalArgumentException("invalid limit " + limit);
        int max = limit == null || limit.isEmpty() ? Integer.MAX_VALUE : Integer.parseInt(limit);
        boolean all = year == null || year.isEmpty();
        return of("archives", List.of(of("name", "Archive", "newspapers", newspapers(x -> all || x.i().startsWith(year), max))));
    }

    Map<String, Object> archiveIndex() {
        TreeMap<String, java.util.TreeSet<String>> years = new TreeMap<>(Comparator.reverseOrder());
        for (Entry x : entries) years.computeIfAbsent(x.i().substring(0, 4), y -> new java.util.TreeSet<>()).add(x.i().substring(4, 6));
        Map<String, Object> out = new LinkedHashMap<>();
        years.forEach((y, months) -> out.put(y, new ArrayList<>(months)));
        return of("years", out);
    }

    // ------------------------------------------------------------------------------------------
    // Timone and articles index

    /** The issue's timone; withheld (null, with the reason) when denied is not null. */
    StandInServer.Res timone(StandInServer.Req r, String denied) {
        Entry x = find(r.g(1), r.g(2), r.g(3));
        if (x == null) return StandInServer.Res.json(404, StandInServer.ko("NOT_FOUND", "Numero inesistente"));
        if (denied != null) {
            Map<String, Object> out = StandInServer.ko(denied, denied.equals("BINDING_LIMIT_EXCEEDED")
                    ? "Raggiunto il numero massimo di dispositivi" : "Per leggere il numero serve un abbonamento");
            out.put("timone", null);
            return StandInServer.Res.json(200, out);
        }
        List<Object> pages = new ArrayList<>();
        for (int p = 1; p <= x.pages().size(); p++) {
            Map<String, Object> pg = x.page(p);
            List<Object> enrichments = new ArrayList<>();
            for (Object o : list(pg.get("enrichments"))) {
                Map<String, Object> en = obj(o);
                List<Object> box = list(en.get("box")), items = new ArrayList<>();
                for (Object it : list(en.get("items")))
                    items.add(of("url", server.base + obj(it).get("url"), "description", obj(it).get("description")));
                String type = str(en.get("type"));
                enrichments.add(of("id", en.get("id"), "typeId", ENRICHMENT_TYPES.get(type), "page", p,
                        "icon", filePath(x, "icons/" + type.toLowerCase() + ".png"),
                        "x", box.get(0), "y", box.get(1), "width", box.get(2), "height", box.get(3), "items", items));
            }
            pages.add(of("page", p, "sectionDescription", pg.get("section"), "low", filePath(x, "p" + p + "_low.jpg"),
                    "high", filePath(x, "p" + p + "_high.jpg"), "thumbnail", filePath(x, "p" + p + "_thumb.jpg"),
                    "pdf", filePath(x, "p" + p + ".pdf"), "enrichments", enrichments));
        }
        Map<String, Object> timone = of("newspaper", of("code", x.n(), "description", x.newspaper().get("description")),
                "edition", of("id", x.id(), "code", x.e(), "description", x.edition().get("description")),
                "issue", of("code", x.i(), "description", x.description()), "version", x.version(),
                "reference_dttm", isoDate(x.i()), "cover_low", filePath(x, "cover_low.jpg"),
                "cover_high", filePath(x, "cover_high.jpg"), "sqlite", filePath(x, "issue.sqlite"), "pages", pages);
        Map<String, Object> out = StandInServer.ok(null);
        out.put("timone", timone);
        return StandInServer.Res.json(200, out);
    }

    /** The index of an issue (by its edition id): a section heading (type 1) and then its articles (type 2). */
    StandInServer.Res articles(int id) {
        for (Entry x : entries) {
            if (x.id() != id) continue;
            List<Object> out = new ArrayList<>();
            String section = null;
            for (int p = 1; p <= x.pages().size(); p++) {
                Map<String, Object> pg = x.page(p);
                if (!String.valueOf(pg.get("section")).equals(section)) {
                    section = str(pg.get("section"));
                    out.add(of("id", null, "typeId", "1", "content", StandInServer.escape(section), "page", String.valueOf(p)));
                }
                for (Object a : list(pg.get("articles")))
                    out.add(of("id", obj(a).get("id"), "typeId", "2", "content", "<b>" + StandInServer.escape(str(obj(a).get("title")))
                            + "</b>", "page", String.valueOf(p)));
            }
            return StandInServer.Res.json(200, of("articles", out));
        }
        return StandInServer.Res.json(404, StandInServer.ko("NOT_FOUND", "Edizione inesistente"));
    }

    /** The articles of the searchable newspapers as search documents. */
    List<Map<String, Object>> searchDocuments() {
        List<Map<String, Object>> docs = new ArrayList<>();
        for (Entry x : entries) {
            if (!Boolean.TRUE.equals(x.newspaper().get("searchable"))) continue;
            for (int p = 1; p <= x.pages().size(); p++) {
                for (Object o : list(x.page(p).get("articles"))) {
                    Map<String, Object> a = obj(o);
                    docs.add(of("docid", x.n() + "-" + x.e() + "-" + x.i() + "-" + a.get("id"), "TITLE_B", a.get("title"),
                            "SUMMARY_B", a.get("text"), "AUTHOR", a.get("author"), "PEOPLE1", a.get("people"),
                            "DOCTYPOLOGY", a.get("type"), "ISSUENUMBER", String.valueOf(x.number()),
                            "PUBLICDATE_N", Long.parseLong(x.i() + "000000"), "PAGE", String.valueOf(p),
                            "EDITION", x.edition().get("description"),
                            "LINK", server.base + "deploy/" + filePath(x, "p" + p + ".pdf"),
                            "PDF", server.base + "deploy/" + filePath(x, "p" + p + ".pdf"),
                            "THUMBNAILS", server.base + "deploy/" + filePath(x, "p" + p + "_thumb.jpg")));
                }
            }
        }
        return docs;
    }

    // ------------------------------------------------------------------------------------------
    // Files

    StandInServer.Res file(StandInServer.Req r) throws Exception {
        Entry x = find(r.g(1), r.g(2), r.g(3));
        String name = r.g(5);
        if (x == null || x.version() != Long.parseLong(r.g(4)))
            return StandInServer.Res.json(404, StandInServer.ko("NOT_FOUND", "File inesistente"));
        String key = filePath(x, name);
        byte[] b = files.get(key);
        if (b == null) {
            b = make(x, name);
            if (b == null) return StandInServer.Res.json(404, StandInServer.ko("NOT_FOUND", "File inesistente"));
            files.put(key, b);
        }
        String type = name.endsWith(".jpg") ? "image/jpeg" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".pdf") ? "application/pdf" : "application/vnd.sqlite3";
        return StandInServer.Res.bytes(type, b);
    }

    private byte[] make(Entry x, String name) throws Exception {
        if (name.equals("issue.sqlite")) return sqlite(x);
        if (name.equals("cover_low.jpg")) return image(pageColour(x, 1), 300, 424, "jpg");
        if (name.equals("cover_high.jpg")) return image(pageColour(x, 1), 600, 848, "jpg");
        Matcher icon = Pattern.compile("icons/(\\w+)\\.png").matcher(name);
        if (icon.matches() && ENRICHMENT_TYPES.containsKey(icon.group(1).toUpperCase()))
            return image(colourOf(icon.group(1)), 64, 64, "png");
        Matcher m = Pattern.compile("p(\\d+)(_low\\.jpg|_high\\.jpg|_thumb\\.jpg|\\.pdf)").matcher(name);
        if (!m.matches()) return null;
        int p = Integer.parseInt(m.group(1));
        if (p < 1 || p > x.pages().size()) return null;
        switch (m.group(2)) {
            case "_low.jpg": return image(pageColour(x, p), 600, 848, "jpg");
            case "_high.jpg": return image(pageColour(x, p), 1200, 1696, "jpg");
            case "_thumb.jpg": return image(pageColour(x, p), 150, 212, "jpg");
            default: return pdf(x, p);
        }
    }

    /** The newspaper's colour, lighter page after page. */
    private static Color pageColour(Entry x, int page) {
        Color c = Color.decode(str(x.newspaper().get("colour")));
        float f = Math.min(0.8f, (page - 1) * 0.18f);
        return new Color((int) (c.getRed() + (255 - c.getRed()) * f), (int) (c.getGreen() + (255 - c.getGreen()) * f),
                (int) (c.getBlue() + (255 - c.getBlue()) * f));
    }

    static Color colourOf(String name) {
        return Color.getHSBColor((name.hashCode() & 0xffff) / 65536f, 0.45f, 0.85f);
    }

    /** A plain placeholder: one solid colour. */
    static byte[] image(Color colour, int w, int h, String format) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(colour);
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, format.equals("png") ? "png" : "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    /** A plain placeholder video: two seconds of one solid colour, H.264 in MP4 (JCodec). */
    static byte[] video(Color colour) throws IOException {
        File f = File.createTempFile("standin", ".mp4");
        try {
            SequenceEncoder encoder = SequenceEncoder.createSequenceEncoder(f, 10);
            Picture frame = Picture.create(320, 180, ColorSpace.RGB);
            byte[] rgb = frame.getPlaneData(0); // JCodec keeps samples less 128
            for (int i = 0; i < rgb.length; i += 3) {
                rgb[i] = (byte) (colour.getRed() - 128);
                rgb[i + 1] = (byte) (colour.getGreen() - 128);
                rgb[i + 2] = (byte) (colour.getBlue() - 128);
            }
            for (int i = 0; i < 20; i++) encoder.encodeNativeFrame(frame);
            encoder.finish();
            return Files.readAllBytes(f.toPath());
        } finally {
            f.delete();
        }
    }

    // ------------------------------------------------------------------------------------------
    // Per-page PDF (one A4 page, Helvetica, the page's real text)

    private static String pdfText(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static List<String> wrap(String text, int columns) {
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String w : text.split("\\s+")) {
            if (line.length() > 0 && line.length() + 1 + w.length() > columns) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) line.append(' ');
            line.append(w);
        }
        if (line.length() > 0) lines.add(line.toString());
        return lines;
    }

    private byte[] pdf(Entry x, int p) {
        Map<String, Object> pg = x.page(p);
        StringBuilder c = new StringBuilder();
        java.util.function.BiConsumer<float[], String> text = (at, s) -> c.append(String.format(java.util.Locale.ROOT,
                "BT /%s %.0f Tf %.1f %.1f Td (%s) Tj ET\n", at[3] > 0 ? "F2" : "F1", at[2], at[0], at[1], pdfText(s)));
        text.accept(new float[]{36, PDF_HEIGHT - 30, 10, 0}, str(pg.get("section")).toUpperCase());
        for (Object o : list(pg.get("articles"))) {
            Map<String, Object> a = obj(o);
            List<Object> box = list(a.get("box"));
            float bx = ((Number) box.get(0)).floatValue() * PDF_WIDTH + 6, by = PDF_HEIGHT - ((Number) box.get(1)).floatValue() * PDF_HEIGHT - 18;
            int columns = (int) (((Number) box.get(2)).floatValue() * PDF_WIDTH / 5.2f);
            text.accept(new float[]{bx, by, 14, 1}, str(a.get("title")));
            by -= 14;
            text.accept(new float[]{bx, by, 9, 0}, "di " + a.get("author"));
            for (String line : wrap(str(a.get("text")), columns)) {
                by -= 13;
                text.accept(new float[]{bx, by, 10, 0}, line);
            }
            if (a.get("jump") != null) text.accept(new float[]{bx, by - 16, 9, 1}, "Segue a pagina " + a.get("jump"));
        }
        text.accept(new float[]{36, 20, 8, 0}, x.newspaper().get("description") + " - " + x.description() + " - pagina " + p);
        byte[] content = c.toString().getBytes(StandardCharsets.ISO_8859_1);
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + PDF_WIDTH + " " + PDF_HEIGHT + "] /Contents 4 0 R "
                        + "/Resources << /Font << /F1 5 0 R /F2 6 0 R >> >> >>",
                null,
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica-Bold /Encoding /WinAnsiEncoding >>"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        out.writeBytes("%PDF-1.4\n".getBytes(StandardCharsets.ISO_8859_1));
        for (int k = 0; k < objects.length; k++) {
            offsets.add(out.size());
            out.writeBytes(((k + 1) + " 0 obj\n").getBytes(StandardCharsets.ISO_8859_1));
            if (objects[k] != null) out.writeBytes(objects[k].getBytes(StandardCharsets.ISO_8859_1));
            else {
                out.writeBytes(("<< /Length " + content.length + " >>\nstream\n").getBytes(StandardCharsets.ISO_8859_1));
                out.writeBytes(content);
                out.writeBytes("\nendstream".getBytes(StandardCharsets.ISO_8859_1));
            }
            out.writeBytes("\nendobj\n".getBytes(StandardCharsets.ISO_8859_1));
        }
        int xref = out.size();
        StringBuilder t = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int off : offsets) t.append(String.format("%010d 00000 n \n", off));
        t.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        out.writeBytes(t.toString().getBytes(StandardCharsets.ISO_8859_1));
        return out.toByteArray();
    }

    // ------------------------------------------------------------------------------------------
    // The issue's SQLite file

    private byte[] sqlite(Entry x) throws Exception {
        Path f = Files.createTempFile("standin-issue", ".sqlite");
        try {
            try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + f)) {
                try (Statement s = db.createStatement()) {
                    s.executeUpdate("CREATE TABLE articles (id INTEGER PRIMARY KEY, page INTEGER NOT NULL, section TEXT, type TEXT, "
                            + "title TEXT, author TEXT, people TEXT, date TEXT, text TEXT)");
                    s.executeUpdate("CREATE TABLE geometries (id INTEGER PRIMARY KEY, page INTEGER NOT NULL, type_id INTEGER NOT NULL, "
                            + "x REAL, y REAL, width REAL, height REAL, jump INTEGER NOT NULL, jump_page INTEGER, article_id INTEGER)");
                }
                db.setAutoCommit(false);
                try (PreparedStatement art = db.prepareStatement("INSERT INTO articles VALUES (?,?,?,?,?,?,?,?,?)");
                     PreparedStatement geo = db.prepareStatement(
                             "INSERT INTO geometries (page, type_id, x, y, width, height, jump, jump_page, article_id) VALUES (?,?,?,?,?,?,?,?,?)")) {
                    for (int p = 1; p <= x.pages().size(); p++) {
                        Map<String, Object> pg = x.page(p);
                        for (Object o : list(pg.get("articles"))) {
                            Map<String, Object> a = obj(o);
                            long id = ((Number) a.get("id")).longValue();
                            Object[] row = {id, p, pg.get("section"), a.get("type"), a.get("title"), a.get("author"), a.get("people"),
                                    isoDate(x.i()), a.get("text")};
                            for (int k = 0; k < row.length; k++) art.setObject(k + 1, row[k]);
                            art.addBatch();
                            List<Object> box = list(a.get("box"));
                            double bx = ((Number) box.get(0)).doubleValue(), by = ((Number) box.get(1)).doubleValue();
                            double bw = ((Number) box.get(2)).doubleValue(), bh = ((Number) box.get(3)).doubleValue();
                            addGeometry(geo, p, GEOMETRY_ARTICLE, bx, by, bw, bh, null, id);
                            // the "continues on page n" line under the article
                            if (a.get("jump") != null)
                                addGeometry(geo, p, GEOMETRY_JUMP, bx, by + bh, bw, 0.03, ((Number) a.get("jump")).intValue(), id);
                        }
                    }
                    art.executeBatch();
                    geo.executeBatch();
                }
                db.commit();
            }
            return Files.readAllBytes(f);
        } finally {
            Files.deleteIfExists(f);
        }
    }

    private static void addGeometry(PreparedStatement geo, int page, int type, double x, double y, double w, double h,
                                    Integer jumpPage, long article) throws Exception {
        Object[] row = {page, type, x, y, w, h, jumpPage == null ? 0 : 1, jumpPage, article};
        for (int k = 0; k < row.length; k++) geo.setObject(k + 1, row[k]);
        geo.addBatch();
    }
}
