package com.ralvavan.stubs.store;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import fi.iki.elonen.NanoHTTPD;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A stand-in for the store server, which is not here. It listens on 127.0.0.1 and plays the server from a
 * catalogue folder: catalog.json ({"titles": [...], "issues": [...]}, each issue with its "sources" and each
 * source's "url" a path under the folder), images/&lt;id&gt;.png, and the files of the sources (a folder is
 * sent as a zip). It keeps per user (the "user" parameter) the issues bought, the subscriptions and the push
 * registration. Start it with: {@code java com.ralvavan.stubs.store.StoreServerStandIn <catalogueFolder> [port]}.
 */
public class StoreServerStandIn extends NanoHTTPD
{
    private final File folder;

    private final List<Map<String, Object>> titles;

    private final List<Map<String, Object>> issues;

    private final Map<String, Set<String>> acquired = new HashMap<String, Set<String>>();

    private final Map<String, Set<String>> subscriptions = new HashMap<String, Set<String>>();

    private final Map<String, Map<String, String>> pushRegistrations = new HashMap<String, Map<String, String>>();

    private final Gson gson = new GsonBuilder().create();

    /**
     * @param port 0 for any free port
     */
    public StoreServerStandIn(File folder, int port) throws IOException
    {
        super("127.0.0.1", port);
        this.folder = folder;
        Reader reader = new InputStreamReader(new FileInputStream(new File(folder, "catalog.json")), StandardCharsets.UTF_8);
        try
        {
            Map<String, List<Map<String, Object>>> catalog = this.gson.fromJson(reader, new TypeToken<Map<String, List<Map<String, Object>>>>()
            {
            }.getType());
            this.titles = catalog.get("titles");
            this.issues = catalog.get("issues");
        }
        finally
        {
            reader.close();
        }
    }

    public static void main(String[] args) throws IOException
    {
        StoreServerStandIn server = new StoreServerStandIn(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8642);
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, false);
        System.out.println("Store server stand-in on " + server.getURL());
    }

    /**
     * @return the URL to give to ConnectionHelper.setServerURL
     */
    public String getURL()
    {
        return "http://127.0.0.1:" + getListeningPort() + "/";
    }

    /**
     * @return the push registration of a user (sender, titles, channels, localized), or null
     */
    public synchronized Map<String, String> getPushRegistration(String user)
    {
        return this.pushRegistrations.get(user);
    }

    @Override
    public synchronized Response serve(IHTTPSession session)
    {
        try
        {
            session.parseBody(new HashMap<String, String>());
        }
        catch (Exception e)
        {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
        }
        Map<String, String> params = session.getParms();
        String path = session.getUri().substring(1);
        String user = params.get("user");
        try
        {
            if (path.startsWith("files/"))
            {
                return serveFile(new File(this.folder, path.substring("files/".length())));
            }
            if (path.equals("image"))
            {
                String id = params.containsKey("id") ? params.get("id") : params.get("title");
                return serveFile(new File(new File(this.folder, "images"), id + ".png"));
            }
            Map<String, Object> answer = new LinkedHashMap<String, Object>();
            switch (path)
            {
                case "login":
                    answer.put("session", UUID.randomUUID().toString());
                    answer.put("tester", false);
                    answer.put("subscriptions", new ArrayList<String>(set(this.subscriptions, user)));
                    answer.put("titles", this.titles);
                    break;
                case "titles":
                    answer.put("titles", this.titles);
                    break;
                case "issues":
                    answer.put("issues", issuesWhere(user, "titleId", params.get("title")));
                    break;
                case "library":
                    List<Map<String, Object>> library = new ArrayList<Map<String, Object>>();
                    for (Map<String, Object> issue : this.issues)
                    {
                        if (isAcquired(user, issue))
                        {
                            library.add(forUser(user, issue));
                        }
                    }
                    answer.put("issues", library);
                    break;
                case "search":
                    List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
                    String term = params.get("term").toLowerCase(Locale.ROOT);
                    for (Map<String, Object> issue : this.issues)
                    {
                        if ((text(issue, "name") + " " + text(issue, "description")).toLowerCase(Locale.ROOT).contains(term))
                        {
                            found.add(forUser(user, issue));
                        }
                    }
                    answer.put("issues", found);
                    break;
                case "issue":
                    Map<String, Object> issue = find(params.get("id"));
                    if (issue == null)
                    {
                        return error("IssueNotFoundError", "no issue " + params.get("id"));
                    }
                    answer.put("issues", Arrays.asList(forUser(user, issue)));
                    answer.put("sourceId", bestSource(issue, params));
                    break;
                case "source":
                    Map<String, Object> source = findSource(find(params.get("issue")), params.get("source"));
                    if (source == null || !mayDownload(user, find(params.get("issue")), source))
                    {
                        return error("IssueNotFoundError", "no source " + params.get("source") + " for this user");
                    }
                    answer.put("sources", Arrays.asList(withUrl(source)));
                    break;
                case "purchase":
                    Map<String, Object> bought = params.containsKey("issue") ? find(params.get("issue")) : findBySku(params.get("product"));
                    if (bought == null)
                    {
                        return error("IssueNotFoundError", "no issue");
                    }
                    if (!text(bought, "sku").isEmpty() && text(params, "receipt").isEmpty())
                    {
                        return error("PurchaseNotPaidError", "no receipt");
                    }
                    set(this.acquired, user).add(text(bought, "id"));
                    answer.put("product", text(bought, "sku"));
                    break;
                case "subscription":
                    if (text(params, "receipt").isEmpty())
                    {
                        return error("PurchaseNotPaidError", "no receipt");
                    }
                    set(this.subscriptions, user).add(params.get("product"));
                    answer.put("product", params.get("product"));
                    break;
                case "reset":
                    this.acquired.remove(user);
                    this.subscriptions.remove(user);
                    break;
                case "push/register":
                    Map<String, String> registration = this.pushRegistrations.get(user);
                    if (registration == null)
                    {
                        registration = new HashMap<String, String>();
                        this.pushRegistrations.put(user, registration);
                    }
                    for (String key : new String[] {"sender", "titles", "channels", "localized"})
                    {
                        if (params.containsKey(key))
                        {
                            registration.put(key, params.get(key));
                        }
                    }
                    break;
                case "push/unregister":
                    this.pushRegistrations.remove(user);
                    break;
                case "stats":
                    break;
                default:
                    return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no " + path);
            }
            return newFixedLengthResponse(Response.Status.OK, "application/json", this.gson.toJson(answer));
        }
        catch (IOException e)
        {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.toString());
        }
    }

    private Response error(String type, String message)
    {
        Map<String, Object> error = new HashMap<String, Object>();
        error.put("type", type);
        error.put("message", message);
        return newFixedLengthResponse(Response.Status.OK, "application/json", this.gson.toJson(java.util.Collections.singletonMap("error", error)));
    }

    /**
     * Sends a file, or a folder as a zip of its files.
     */
    private Response serveFile(File file) throws IOException
    {
        if (!file.exists())
        {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "no " + file.getName());
        }
        byte[] bytes;
        if (file.isDirectory())
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ZipOutputStream zip = new ZipOutputStream(out);
            addToZip(zip, file, "");
            zip.close();
            bytes = out.toByteArray();
        }
        else
        {
            bytes = Files.readAllBytes(file.toPath());
        }
        return newFixedLengthResponse(Response.Status.OK, "application/octet-stream", new ByteArrayInputStream(bytes), bytes.length);
    }

    private static void addToZip(ZipOutputStream zip, File folder, String prefix) throws IOException
    {
        for (File child : folder.listFiles())
        {
            if (child.isDirectory())
            {
                addToZip(zip, child, prefix + child.getName() + "/");
            }
            else
            {
                zip.putNextEntry(new ZipEntry(prefix + child.getName()));
                zip.write(Files.readAllBytes(child.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static String text(Map<String, ?> map, String key)
    {
        Object value = map.get(key);
        return value != null ? value.toString() : "";
    }

    private static Set<String> set(Map<String, Set<String>> sets, String user)
    {
        Set<String> set = sets.get(user);
        if (set == null)
        {
            set = new HashSet<String>();
            sets.put(user, set);
        }
        return set;
    }

    private Map<String, Object> find(String issueId)
    {
        for (Map<String, Object> issue : this.issues)
        {
            if (text(issue, "id").equals(issueId))
            {
                return issue;
            }
        }
        return null;
    }

    private Map<String, Object> findBySku(String sku)
    {
        for (Map<String, Object> issue : this.issues)
        {
            if (!text(issue, "sku").isEmpty() && text(issue, "sku").equals(sku))
            {
                return issue;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> sources(Map<String, Object> issue)
    {
        return issue != null && issue.get("sources") != null ? (List<Map<String, Object>>) issue.get("sources") : new ArrayList<Map<String, Object>>();
    }

    private static Map<String, Object> findSource(Map<String, Object> issue, String sourceId)
    {
        for (Map<String, Object> source : sources(issue))
        {
            if (text(source, "id").equals(sourceId))
            {
                return source;
            }
        }
        return null;
    }

    private List<Map<String, Object>> issuesWhere(String user, String key, String value)
    {
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> issue : this.issues)
        {
            if (text(issue, key).equals(value))
            {
                list.add(forUser(user, issue));
            }
        }
        return list;
    }

    /**
     * Bought, free (no SKU) or in a subscription of the user to its title.
     */
    private boolean isAcquired(String user, Map<String, Object> issue)
    {
        return set(this.acquired, user).contains(text(issue, "id")) || text(issue, "sku").isEmpty()
                || set(this.subscriptions, user).contains(text(issue, "titleId"));
    }

    private boolean mayDownload(String user, Map<String, Object> issue, Map<String, Object> source)
    {
        return "PREVIEW".equals(text(source, "type")) || isAcquired(user, issue);
    }

    /**
     * The issue as this user sees it: acquired or not, and a source URL only for what the user may download.
     */
    private Map<String, Object> forUser(String user, Map<String, Object> issue)
    {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(issue);
        copy.put("acquired", isAcquired(user, issue));
        List<Map<String, Object>> sources = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> source : sources(issue))
        {
            Map<String, Object> sourceCopy = withUrl(source);
            if (!mayDownload(user, issue, source))
            {
                sourceCopy.remove("url");
            }
            sources.add(sourceCopy);
        }
        copy.put("sources", sources);
        return copy;
    }

    /**
     * The source with its URL (and those of its "resources") made absolute on this server.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> withUrl(Map<String, Object> source)
    {
        Map<String, Object> copy = new LinkedHashMap<String, Object>(source);
        copy.put("url", getURL() + "files/" + text(source, "url"));
        if (source.get("resources") != null)
        {
            List<Map<String, Object>> resources = new ArrayList<Map<String, Object>>();
            for (Map<String, Object> resource : (List<Map<String, Object>>) source.get("resources"))
            {
                Map<String, Object> resourceCopy = new LinkedHashMap<String, Object>(resource);
                resourceCopy.put("url", getURL() + "files/" + text(resource, "url"));
                resources.add(resourceCopy);
            }
            copy.put("resources", resources);
        }
        return copy;
    }

    /**
     * The content source that fits the device best: same density, then same screen size, then nearest diagonal.
     */
    private static String bestSource(Map<String, Object> issue, Map<String, String> device)
    {
        String best = "";
        double bestScore = Double.NEGATIVE_INFINITY;
        double diagonal = device.containsKey("diagonal") ? Double.parseDouble(device.get("diagonal")) : 0;
        for (Map<String, Object> source : sources(issue))
        {
            if ("PREVIEW".equals(text(source, "type")))
            {
                continue;
            }
            double score = 0;
            score += text(source, "screenDensity").equals(device.get("density")) ? 100 : 0;
            score += text(source, "screenSize").equals(device.get("size")) ? 10 : 0;
            score -= Math.min(9, Math.abs((source.get("diagonal") instanceof Number ? ((Number) source.get("diagonal")).doubleValue() : 0) - diagonal));
            if (score > bestScore)
            {
                bestScore = score;
                best = text(source, "id");
            }
        }
        return best;
    }
}
