package replacement.webapi;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static replacement.webapi.Store.list;
import static replacement.webapi.Store.num;
import static replacement.webapi.Store.object;
import static replacement.webapi.Store.text;

/**
 * Files of the replacement web API server: Attachment/UploadFile stores the file of a multipart
 * upload and answers its id as text, which the app then links to an asset or a ticket as an
 * attachment; Attachment/DownloadFile answers the file of an attachment of an asset or a ticket.
 * The "files" table keeps name, extension, content type and the bytes in Base64 ("data").
 */
final class AttachmentApi {

    private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("(?i)content-type:\\s*(\\S+)");

    static void register(Map<String, WebApiServer.Route> routes) {
        routes.put("Attachment/UploadFile", AttachmentApi::upload);
        routes.put("Attachment/DownloadFile", AttachmentApi::download);
    }

    /**
     * The upload carries no AuthInfo (the app sends only the file and, in the query, its local
     * names): the file is kept, and only an attachment that links it reaches any record.
     */
    static Object upload(Call c) throws ApiError {
        Matcher boundary = BOUNDARY.matcher(c.contentType == null ? "" : c.contentType);
        if (!boundary.find())
            return message("Not a file upload");
        // ISO-8859-1 maps each byte to one char, so the file's bytes come back unchanged.
        String body = new String(c.raw, StandardCharsets.ISO_8859_1);
        String[] parts = body.split("--" + Pattern.quote(boundary.group(1)));
        for (String part : parts) {
            int end = part.indexOf("\r\n\r\n");
            Matcher name = FILENAME.matcher(end < 0 ? "" : part.substring(0, end));
            if (!name.find())
                continue;
            Matcher type = TYPE.matcher(part.substring(0, end));
            String content = part.substring(end + 4, part.lastIndexOf("\r\n"));
            String fileName = name.group(1);
            int dot = fileName.lastIndexOf('.');
            ObjectNode file = object().put("fileName", dot < 0 ? fileName : fileName.substring(0, dot)).put("extension", dot < 0 ? null : fileName.substring(dot));
            file.put("contentType", type.find() ? type.group(1) : "application/octet-stream");
            file.put("data", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.ISO_8859_1)));
            c.store.insert("files", file);
            return new Call.Raw("text/plain; charset=utf-8", text(file.get("oid")).getBytes(StandardCharsets.UTF_8));
        }
        return message("The upload holds no file");
    }

    /** The file (attachId) of an attachment of the asset or ticket (objId, typeObj "Asset"/"Ticket"). */
    static Object download(Call c) throws ApiError {
        c.device();
        String table = "Asset".equals(c.query("typeObj")) ? "assets" : "Ticket".equals(c.query("typeObj")) ? "tickets" : null;
        ObjectNode owner = table == null ? null : c.store.find(table, c.queryLong("objId"));
        long fileOId = c.queryLong("attachId");
        ObjectNode file = null;
        if (owner != null)
            for (JsonNode a : list(owner.get("attachments")))
                if (num(a.get("fileOId")) == fileOId || String.valueOf(fileOId).equals(text(a.get("attachmentReference"))))
                    file = c.store.find("files", fileOId);
        if (file == null)
            return message("The attachment is not available");
        return new Call.Raw(text(file.get("contentType")), Base64.getDecoder().decode(text(file.get("data"))));
    }

    /** The stored file an upload answered with this id. */
    static ObjectNode file(Store s, String id) throws ApiError {
        try {
            return s.get("files", Long.parseLong(id));
        } catch (NumberFormatException e) {
            throw ApiError.error(ApiError.WRONG_PARAMETER, "No uploaded file " + id);
        }
    }

    /** A message for the user instead of a file: the app shows bodies of subtype "a4w" as they are. */
    private static Call.Raw message(String text) {
        return new Call.Raw("text/a4w; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
