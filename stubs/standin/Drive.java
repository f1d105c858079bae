// Stand-in server (see StandInServer), Google Drive v3: the paths that the
// google-api-services-drive client calls (drive/v3/...) when its root URL is this server. Lists
// a folder's children (q = "'<folder id>' in parents") and serves a file's content (alt=media)
// from the folder stubs/standin/drive/, whose top is the folder "root"; the other ids are the
// relative paths with each character other than a letter or digit made "_".
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class Drive {
    private static final String FOLDER = "application/vnd.google-apps.folder";
    private static final Pattern IN_PARENTS = Pattern.compile("'([^']*)'\\s+in\\s+parents");

    private final Path root;
    private final Map<String, Path> files = new LinkedHashMap<>(); // by id, in name order

    Drive() {
        try {
            root = Paths.get(StandInServer.class.getResource("/standin/drive").toURI());
            try (Stream<Path> walk = Files.walk(root)) {
                for (Path path : walk.sorted().collect(Collectors.toList())) files.put(id(path), path);
            }
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    Res handle(Req r) {
        String[] m;
        if (r.match("GET", "drive/v3/files") != null) return list(r.query("q"), r.base);
        if ((m = r.match("GET", "drive/v3/files/*")) != null) {
            return "media".equals(r.query("alt")) ? content(m[0]) : Res.json(file(path(m[0]), r.base));
        }
        return null;
    }

    /** The text of a file, by its id. */
    String text(String fileId) {
        Path path = path(fileId);
        if (Files.isDirectory(path)) throw Res.fail(400, "A folder has no content");
        try {
            return new String(Files.readAllBytes(path), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The children of the folder that q names, or every file when q names none. */
    private Res list(String q, String base) {
        Matcher parent = IN_PARENTS.matcher(q == null ? "" : q);
        String parentId = parent.find() ? parent.group(1) : null;
        JsonArray list = new JsonArray();
        for (Path path : files.values()) {
            if (path.equals(root)) continue;
            if (parentId == null || parentId.equals(id(path.getParent()))) list.add(file(path, base));
        }
        JsonObject body = new JsonObject();
        body.addProperty("kind", "drive#fileList");
        body.addProperty("incompleteSearch", false);
        body.add("files", list);
        return Res.json(body);
    }

    private Res content(String fileId) {
        Path path = path(fileId);
        return new Res(200, mimeType(path), text(fileId).getBytes(StandardCharsets.UTF_8));
    }

    /** A file resource with the fields the app asks for; size is a string, as Drive sends int64. */
    private JsonObject file(Path path, String base) {
        try {
            String modified = rfc3339(Files.getLastModifiedTime(path).toMillis());
            JsonObject file = new JsonObject();
            file.addProperty("kind", "drive#file");
            file.addProperty("id", id(path));
            file.addProperty("name", path.equals(root) ? "My Drive" : path.getFileName().toString());
            file.addProperty("mimeType", mimeType(path));
            if (!Files.isDirectory(path)) file.addProperty("size", String.valueOf(Files.size(path)));
            file.addProperty("createdTime", modified);
            file.addProperty("modifiedTime", modified);
            file.addProperty("starred", false);
            file.addProperty("iconLink", "");
            file.addProperty("webViewLink", base + "drive/v3/files"
                    + (Files.isDirectory(path) ? "?q=%27" + id(path) + "%27+in+parents" : "/" + id(path) + "?alt=media"));
            if (!path.equals(root)) {
                JsonArray parents = new JsonArray();
                parents.add(id(path.getParent()));
                file.add("parents", parents);
            }
            return file;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Path path(String fileId) {
        Path path = files.get(fileId);
        if (path == null) throw Res.fail(404, "File not found: " + fileId);
        return path;
    }

    private String id(Path path) {
        return path.equals(root) ? "root" : root.relativize(path).toString().replaceAll("[^A-Za-z0-9]", "_");
    }

    private static String mimeType(Path path) {
        if (Files.isDirectory(path)) return FOLDER;
        return path.toString().endsWith(".txt") ? "text/plain" : "application/octet-stream";
    }

    private static String rfc3339(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
