package com.fennenor.app.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's backend, which can't be had here: a small HTTP server on 127.0.0.1 that
 * keeps its state in memory and answers the calls of shared/API.md from that state. Images and
 * web-package zips are made on the fly.
 */
public class BackendStandIn {

    /** One container (tenant) of the backend. */
    public static class Container {
        public final String token;
        public final String name;
        public final String slogan;
        public final String domain;
        public final String color;
        public final Map<String, Boolean> features = new LinkedHashMap<>();
        public final List<String[]> locales = new ArrayList<>();
        /** Terms and conditions label and content, or null for none. */
        public String[] terms;
        /** The SSO provider's start and end pages, or null without SSO. */
        public String[] sso;
        /** The container's missions: token, title, description. */
        public final List<String[]> missions = new ArrayList<>();
        /** Whether the extra registration offers groups and teams to choose from. */
        public boolean extraRegisterChoices = true;
        /** A disabled container answers every call with HTTP 423. */
        public boolean disabled;
        public int packagesVersion = 1;
        public int imagesVersion = 1;

        public Container(String token, String name, String slogan, String domain, String color) {
            this.token = token;
            this.name = name;
            this.slogan = slogan;
            this.domain = domain;
            this.color = color;
            locales.add(new String[]{"en", "English"});
        }
    }

    /** A user of one container. */
    public static class User {
        public final int id;
        public final String container;
        public final String email;
        public String password;
        public final String name;
        public String token;
        public final String publicToken;
        public boolean extraRegisterPending;
        public String team;
        public String groups;
        public final List<String> topics = new ArrayList<>();
        /** The user's notifications: text and whether it was read. */
        public final Map<String, Boolean> notifications = new LinkedHashMap<>();
        public int coins = 120;
        /** Milestones (as JSON) the next answer to this user carries, such as a mission step done. */
        public final List<JsonObject> milestones = new ArrayList<>();
        public boolean receiveBattlePushes;

        public int unread() {
            synchronized (notifications) {
                int unread = 0;
                for (boolean read : notifications.values()) {
                    unread += read ? 0 : 1;
                }
                return unread;
            }
        }

        User(int id, String container, String email, String password, String name) {
            this.id = id;
            this.container = container;
            this.email = email;
            this.password = password;
            this.name = name;
            this.token = "auth-" + id + "-" + Integer.toHexString((email + container).hashCode());
            this.publicToken = "public-" + id;
        }
    }

    /** The web packages: key of container/packages and folder name inside the zip. */
    public static final String[][] PACKAGES = {
            {"home", "home"}, {"goals", "goals"}, {"contribute", "contribute"}, {"board-games", "board_games"},
            {"exchange", "exchange"}, {"gamelet", "gamelet"}, {"hotornot", "hotornot"}, {"missions", "missions"},
            {"my-career", "my_career"}, {"recognition", "recognition"}, {"lean", "lean"}, {"innovation", "innovation"},
            {"evaluation", "evaluation"}, {"learn", "learn"}, {"competitions", "competitions"}, {"contests", "contests"},
            {"users", "users"}, {"thermometer", "thermometer"}, {"notifications", "notifications"},
            {"task-list", "tasks"}, {"feedback", "feedback"}};

    private static final String[] IMAGES = {"app-background.jpg", "app-header-logo.png", "app-launch-background.jpg", "app-launch-logo.png"};

    private final Gson gson = new Gson();
    private final HttpServer server;
    public final Map<String, Container> containers = new LinkedHashMap<>();
    /** Which email is known in which containers: email -> container tokens. */
    public final Map<String, Set<String>> registered = new ConcurrentHashMap<>();
    public final Map<String, Map<String, String>> translations = new LinkedHashMap<>();
    public final List<User> users = Collections.synchronizedList(new ArrayList<>());
    /** One-time tokens of password-recovery links and of SSO logins: token -> user. */
    public final Map<String, User> recoveryTokens = new ConcurrentHashMap<>();
    public final Map<String, User> ssoTokens = new ConcurrentHashMap<>();
    /** Battles between two users: battle token -> inviter, invited. */
    public final Map<String, User[]> battles = new ConcurrentHashMap<>();
    public final List<String> passwordResets = Collections.synchronizedList(new ArrayList<>());
    /** Paths (without leading slash) that answer HTTP 500 until cleared. */
    public final Set<String> failing = Collections.newSetFromMap(new ConcurrentHashMap<>());
    /** Every request served, as "METHOD path?query". */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    public final List<String> trackedScreens = Collections.synchronizedList(new ArrayList<>());
    /** How many conditional requests were answered 304. */
    public final java.util.concurrent.atomic.AtomicInteger notModified = new java.util.concurrent.atomic.AtomicInteger();

    public BackendStandIn(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        seed();
    }

    /** A few containers with their branding, and the translations. */
    private void seed() {
        Container acme = new Container("acme-token", "Acme Academy", "Learning made fun", "acme.test", "#1565C0");
        acme.features.put("learn", true);
        acme.features.put("goals", true);
        acme.features.put("coins", true);
        acme.features.put("whitelist", true);
        acme.locales.add(new String[]{"pt_PT", "Português"});
        acme.terms = new String[]{"I accept the terms", "<p>Be kind and learn.</p>"};
        Container globex = new Container("globex-token", "Globex Campus", "Grow every day", "globex.test", "#2E7D32");
        globex.features.put("learn", true);
        globex.features.put("innovation", true);
        globex.features.put("company-ids", true);
        Container initech = new Container("initech-token", "Initech School", "Sign in with your company account", "initech.test", "#6A1B9A");
        initech.features.put("learn", true);
        initech.features.put("sso-saml2", true);
        initech.sso = new String[]{"sso/start", "sso/end"};
        containers.put(acme.token, acme);
        containers.put(globex.token, globex);
        containers.put(initech.token, initech);
        Container omni = new Container("omni-token", "Omni Works", "Every module in one place", "omni.test", "#EF6C00");
        for (String feature : new String[]{"learn", "goals", "contribute", "board-games", "exchange", "hotornot", "missions",
                "my-career", "recognition", "lean", "innovation", "evaluation", "competitions", "thermometer", "task-list",
                "feedback", "coins", "courses", "battles"}) {
            omni.features.put(feature, true);
        }
        omni.missions.add(new String[]{"mission-onboarding", "Onboarding", "Take your first steps"});
        omni.missions.add(new String[]{"mission-safety", "Safety first", "Learn the safety rules"});
        omni.locales.add(new String[]{"pt_PT", "Português"});
        omni.locales.add(new String[]{"fr", "Français"});
        containers.put(omni.token, omni);
        User ana = addUser(acme.token, "ana@acme.test", "secret1", "Ana Lima");
        ana.topics.add("sales");
        ana.notifications.put("Your goal was approved", false);
        ana.notifications.put("New quiz in Learn", false);
        ana.notifications.put("Welcome to Acme Academy", true);
        addUser(acme.token, "rui@both.test", "secret2", "Rui Costa");
        addUser(globex.token, "rui@both.test", "secret3", "Rui Costa");
        User olga = addUser(omni.token, "olga@omni.test", "secret9", "Olga Nunes");
        olga.notifications.put("Your idea got a comment", false);
        olga.notifications.put("A new contest started", false);

        Map<String, String> en = new LinkedHashMap<>();
        en.put("welcome", "Welcome! Enter your email to begin");
        en.put("landing_please_wait_message", "Please wait while we get things ready");
        Map<String, String> pt = new LinkedHashMap<>();
        pt.put("welcome", "Bem-vindo! Introduza o seu email");
        pt.put("landing_please_wait_message", "Aguarde enquanto preparamos tudo");
        translations.put("en_US", en);
        translations.put("pt_PT", pt);
    }

    /** Registers a user in a container and returns it. */
    public User addUser(String containerToken, String email, String password, String name) {
        User user = new User(users.size() + 1, containerToken, email, password, name);
        users.add(user);
        registered.computeIfAbsent(email, e -> Collections.newSetFromMap(new ConcurrentHashMap<>())).add(containerToken);
        return user;
    }

    public User findUser(String containerToken, String email) {
        synchronized (users) {
            for (User user : users) {
                if (user.container.equals(containerToken) && user.email.equalsIgnoreCase(email)) {
                    return user;
                }
            }
        }
        return null;
    }

    public User userByToken(String authToken) {
        synchronized (users) {
            for (User user : users) {
                if (user.token.equals(authToken)) {
                    return user;
                }
            }
        }
        return null;
    }

    public String start() {
        server.start();
        return baseUrl();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        CURRENT_USER.remove();
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            String query = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            Map<String, String> params = parse(query);
            if ("POST".equals(exchange.getRequestMethod())) {
                byte[] body = readAll(exchange);
                params.putAll(parse(new String(body, StandardCharsets.UTF_8)));
            }
            if (failing.contains(path)) {
                send(exchange, 500, "application/json", envelope("error", 500, "Stand-in failure", null));
                return;
            }
            String containerToken = exchange.getRequestHeaders().getFirst("X-Container-Token");
            Container container = containerToken == null ? null : containers.get(containerToken);
            route(exchange, path, params, container);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json", envelope("error", 500, String.valueOf(e), null));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange, String path, Map<String, String> params, Container container) throws IOException {
        switch (path) {
            case "translations/list": {
                String json = gson.toJson(translations);
                String etag = "\"t" + Integer.toHexString(json.hashCode()) + "\"";
                if (etag.equals(params.get("etag"))) {
                    send(exchange, 304, null, new byte[0]);
                    return;
                }
                exchange.getResponseHeaders().add("etag", "W/" + etag);
                ok(exchange, gson.toJsonTree(translations));
                return;
            }
            case "client/settings": {
                JsonObject settings = new JsonObject();
                settings.addProperty("holder_background_color", "#E3F2FD");
                settings.addProperty("holder_image_url", baseUrl() + "images/client/app-launch-logo.png");
                settings.addProperty("holder_loading_color", "#1565C0");
                settings.addProperty("holder_text_color", "#0D47A1");
                settings.addProperty("holder_welcome_message", "Welcome to Fennenor");
                ok(exchange, settings);
                return;
            }
            case "containers/available": {
                String email = params.getOrDefault("email", "").trim().toLowerCase();
                JsonArray result = new JsonArray();
                Set<String> known = registered.getOrDefault(email, Collections.emptySet());
                for (Container c : containers.values()) {
                    boolean isRegistered = known.contains(c.token);
                    if (isRegistered || email.endsWith("@" + c.domain)) {
                        JsonObject item = new JsonObject();
                        item.addProperty("name", c.name);
                        item.addProperty("slogan", c.slogan);
                        item.addProperty("photo_url", baseUrl() + "images/" + c.token + "/app-header-logo.png");
                        item.addProperty("session_token", c.token);
                        item.addProperty("registered", isRegistered);
                        JsonArray locales = new JsonArray();
                        for (String[] l : c.locales) {
                            locales.add(l[0]);
                        }
                        item.add("locales", locales);
                        item.addProperty("user_count", known.size());
                        result.add(item);
                    }
                }
                ok(exchange, result);
                return;
            }
            default:
                break;
        }
        if (path.startsWith("images/")) {
            image(exchange, path);
            return;
        }
        if (path.startsWith("packages/")) {
            zip(exchange, path);
            return;
        }
        if (container == null) {
            send(exchange, 200, "application/json", envelope("error", 1, "Unknown container", null));
            return;
        }
        if (container.disabled) {
            send(exchange, 423, "application/json", envelope("error", 423, container.name + " is no longer available", null));
            return;
        }
        User user = userByToken(String.valueOf(exchange.getRequestHeaders().getFirst("X-Auth-Token")));
        boolean userCall = !path.startsWith("container/") && !path.startsWith("app_customization/") && !path.startsWith("statistics/");
        // Milestones go with the answers the user's screens handle.
        CURRENT_USER.set(userCall ? user : null);
        if (user != null && user.extraRegisterPending && !path.startsWith("user/extra-register") && userCall) {
            error(exchange, 5004, "Please complete your registration");
            return;
        }
        if (!path.startsWith("container/") && !path.startsWith("app_customization/") && !path.startsWith("statistics/")
                && account(exchange, path, params, container, user)) {
            return;
        }
        switch (path) {
            case "container/features": {
                JsonObject results = features(container);
                JsonObject configs = new JsonObject();
                configs.addProperty("container_title", container.name);
                configs.addProperty("container_description", container.slogan);
                configs.addProperty("container_domain", container.domain);
                configs.addProperty("company_id_name", "Employee number");
                configs.addProperty("is_single_module_app", false);
                JsonArray locales = new JsonArray();
                for (String[] l : container.locales) {
                    JsonObject locale = new JsonObject();
                    locale.addProperty("code", l[0]);
                    locale.addProperty("name", l[1]);
                    locales.add(locale);
                }
                configs.add("locales", locales);
                configs.add("privacy_policy_urls", new JsonArray());
                if (container.terms != null) {
                    JsonObject terms = new JsonObject();
                    terms.addProperty("label", container.terms[0]);
                    terms.addProperty("content", container.terms[1]);
                    configs.add("terms_and_conditions", terms);
                }
                if (container.sso != null) {
                    configs.addProperty("sso_start_url", baseUrl() + container.sso[0]);
                    configs.addProperty("sso_end_url", baseUrl() + container.sso[1]);
                }
                configs.addProperty("ga_tracking_id", "UA-" + container.token);
                results.add("configs", configs);
                ok(exchange, results);
                return;
            }
            case "app_customization/values": {
                JsonObject results = new JsonObject();
                String images = baseUrl() + "images/" + container.token + "/v" + container.imagesVersion + "/";
                results.add("app_background", value(images + IMAGES[0]));
                results.add("app_header_logo", value(images + IMAGES[1]));
                results.add("app_launch_background", value(images + IMAGES[2]));
                results.add("app_launch_logo", value(images + IMAGES[3]));
                results.addProperty("assets_version", container.token + "-assets-" + container.imagesVersion);
                for (String key : new String[]{"header_color", "menu_color"}) {
                    results.add(key, color("#263238"));
                }
                for (String key : new String[]{"button_color", "spinner_color"}) {
                    results.add(key, color(container.color));
                }
                for (String key : new String[]{"header_text_color", "menu_text_color", "button_text_color"}) {
                    results.add(key, color("#FFFFFF"));
                }
                results.add("app_text_color", color("#212121"));
                JsonArray list = new JsonArray();
                list.add(color(container.color));
                list.add(color("#FFB300"));
                results.add("list_colors", list);
                ok(exchange, results);
                return;
            }
            case "container/packages": {
                JsonObject results = new JsonObject();
                for (String[] p : PACKAGES) {
                    results.add(p[0], value(baseUrl() + "packages/" + container.token + "/" + p[1] + "-v" + container.packagesVersion + ".zip"));
                }
                ok(exchange, results);
                return;
            }
            case "statistics/track":
                trackedScreens.add(params.get("screen_id"));
                ok(exchange, new JsonObject());
                return;
            default:
                send(exchange, 404, "application/json", envelope("error", 404, "Unknown call " + path, null));
        }
    }

    private JsonObject features(Container container) {
        JsonObject results = new JsonObject();
        for (Map.Entry<String, Boolean> f : container.features.entrySet()) {
            results.addProperty(f.getKey(), f.getValue());
        }
        return results;
    }

    /** The account calls; false when the path is not one of them. */
    private boolean account(HttpExchange exchange, String path, Map<String, String> params, Container container, User user) throws IOException {
        switch (path) {
            case "user/simple_register": {
                String email = params.getOrDefault("username", "").trim();
                if (findUser(container.token, email) != null) {
                    error(exchange, 13, "This email is already registered");
                } else if (Boolean.TRUE.equals(container.features.get("whitelist")) && !email.endsWith("@" + container.domain)) {
                    error(exchange, 4, "Not on the whitelist");
                } else if (Boolean.TRUE.equals(container.features.get("company-ids")) && params.getOrDefault("company_id", "").isEmpty()) {
                    error(exchange, 20, "The employee number is required");
                } else {
                    User created = addUser(container.token, email, params.get("password"), params.get("name"));
                    created.extraRegisterPending = Boolean.TRUE.equals(container.features.get("user-groups-extra-register-required"))
                            || Boolean.TRUE.equals(container.features.get("user-team-extra-register-required"));
                    JsonObject results = new JsonObject();
                    results.add("features", features(container));
                    JsonObject preferences = new JsonObject();
                    preferences.addProperty("receive_battle_notifications", false);
                    results.add("preferences", preferences);
                    JsonObject profile = new JsonObject();
                    profile.addProperty("id", created.id);
                    profile.addProperty("name", created.name);
                    profile.addProperty("thumb", baseUrl() + "images/" + container.token + "/user-" + created.id + ".png");
                    results.add("profile", profile);
                    send(exchange, 200, "application/json", withUser(envelope("ok", 0, "", results), created, null));
                }
                return true;
            }
            case "user/login": {
                User found;
                if (params.containsKey("token")) {
                    String token = params.get("token");
                    found = token.isEmpty() ? null : recoveryTokens.remove(token);
                    if (found == null) {
                        error(exchange, token.isEmpty() ? 11 : 12, "Invalid recovery token");
                        return true;
                    }
                } else {
                    found = findUser(container.token, params.getOrDefault("username", "").trim());
                    if (found == null) {
                        error(exchange, 15, "Account not found");
                        return true;
                    }
                    if (!found.password.equals(params.get("password"))) {
                        error(exchange, 16, "Wrong password");
                        return true;
                    }
                }
                login(exchange, container, found);
                return true;
            }
            case "user/sso/login": {
                User found = ssoTokens.remove(params.getOrDefault("token", ""));
                if (found == null) {
                    error(exchange, 15, "Account not found");
                } else {
                    login(exchange, container, found);
                }
                return true;
            }
            case "user/reset_password": {
                User found = findUser(container.token, params.getOrDefault("email", ""));
                if (found == null) {
                    error(exchange, 15, "Account not found");
                } else {
                    passwordResets.add(found.email);
                    recoveryTokens.put("recover-" + found.id + "-" + passwordResets.size(), found);
                    ok(exchange, null);
                }
                return true;
            }
            default:
                break;
        }
        if (user == null || !user.container.equals(container.token)) {
            error(exchange, 1, "Please log in again");
            return true;
        }
        switch (path) {
            case "user/groups": {
                JsonArray topics = new JsonArray();
                for (String topic : user.topics) {
                    topics.add(topic);
                }
                ok(exchange, topics);
                return true;
            }
            case "user/extra-register-info": {
                JsonObject results = new JsonObject();
                if (container.extraRegisterChoices) {
                    results.add("groups", gson.toJsonTree(new Object[]{named(1, "Sales"), named(2, "Support")}));
                    JsonObject department = named(10, "Operations");
                    department.add("teams", gson.toJsonTree(new Object[]{named(100, "North"), named(101, "South")}));
                    results.add("team-departments", gson.toJsonTree(new Object[]{department}));
                    results.add("teams", gson.toJsonTree(new Object[]{named(100, "North"), named(101, "South")}));
                }
                ok(exchange, results);
                return true;
            }
            case "notifications/unread/get":
                send(exchange, 200, "application/json", envelope("ok", 0, "", new com.google.gson.JsonPrimitive(user.unread())));
                return true;
            case "notifications/put":
                synchronized (user.notifications) {
                    user.notifications.replaceAll((text, read) -> true);
                }
                send(exchange, 200, "application/json", envelope("ok", 0, "", new com.google.gson.JsonPrimitive(0)));
                return true;
            case "coins/balance": {
                JsonObject results = new JsonObject();
                results.addProperty("remaining_coins", user.coins);
                ok(exchange, results);
                return true;
            }
            case "battle/push/preference": {
                user.receiveBattlePushes = !user.receiveBattlePushes;
                JsonObject results = new JsonObject();
                results.addProperty("receive_pushes", user.receiveBattlePushes);
                ok(exchange, results);
                return true;
            }
            case "battle/status": {
                User[] battle = battles.get(params.getOrDefault("battle_token", ""));
                if (battle == null) {
                    error(exchange, 404, "Unknown battle");
                    return true;
                }
                JsonObject results = new JsonObject();
                for (int i = 0; i < 2; i++) {
                    JsonObject player = named(battle[i].id, battle[i].name);
                    player.addProperty("public_token", battle[i].publicToken);
                    player.addProperty("photo_url", baseUrl() + "images/" + battle[i].container + "/user-" + battle[i].id + ".png");
                    results.add(i == 0 ? "inviter" : "invited", player);
                }
                ok(exchange, results);
                return true;
            }
            case "missions/list": {
                JsonArray results = new JsonArray();
                for (String[] mission : container.missions) {
                    JsonObject item = new JsonObject();
                    item.addProperty("token", mission[0]);
                    item.addProperty("title", mission[1]);
                    item.addProperty("description", mission[2]);
                    item.addProperty("photo_url", baseUrl() + "images/" + container.token + "/" + mission[0] + ".png");
                    results.add(item);
                }
                ok(exchange, results);
                return true;
            }
            case "tutorial/tutorial/get": {
                JsonObject results = new JsonObject();
                results.addProperty("status", 1);
                ok(exchange, results);
                return true;
            }
            case "user/extra-register": {
                // A submitted form (even one with nothing to choose) carries its accept field.
                if (params.containsKey("team") || params.containsKey("groups") || params.containsKey("accept")) {
                    user.team = params.get("team");
                    user.groups = params.get("groups");
                    user.extraRegisterPending = false;
                }
                if (user.extraRegisterPending) {
                    error(exchange, 5004, "Please complete your registration");
                } else {
                    ok(exchange, null);
                }
                return true;
            }
            default:
                return false;
        }
    }

    private JsonObject named(int id, String name) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        object.addProperty("name", name);
        return object;
    }

    private void login(HttpExchange exchange, Container container, User user) throws IOException {
        JsonArray results = new JsonArray();
        JsonObject me = named(user.id, user.name);
        me.addProperty("user_photo", baseUrl() + "images/" + container.token + "/user-" + user.id + ".png");
        results.add(me);
        JsonObject extra = new JsonObject();
        JsonObject preferences = new JsonObject();
        preferences.addProperty("receive_battle_notifications", false);
        extra.add("preferences", preferences);
        extra.add("features", features(container));
        send(exchange, 200, "application/json", withUser(envelope("ok", 0, "", results), user, extra));
    }

    /** Adds the user's ids and tokens to the header, and extra members to the response. */
    private byte[] withUser(byte[] body, User user, JsonObject extra) {
        JsonObject root = gson.fromJson(new String(body, StandardCharsets.UTF_8), JsonObject.class);
        JsonObject response = root.getAsJsonObject("response");
        JsonObject header = response.getAsJsonObject("header");
        header.addProperty("user_id", user.id);
        header.addProperty("token", user.token);
        header.addProperty("public_token", user.publicToken);
        if (extra != null) {
            for (Map.Entry<String, JsonElement> e : extra.entrySet()) {
                response.add(e.getKey(), e.getValue());
            }
        }
        return gson.toJson(root).getBytes(StandardCharsets.UTF_8);
    }

    private void error(HttpExchange exchange, int code, String description) throws IOException {
        send(exchange, 200, "application/json", envelope("error", code, description, null));
    }

    private JsonObject value(String value) {
        JsonObject object = new JsonObject();
        object.addProperty("value", value);
        return object;
    }

    private JsonObject color(String value) {
        JsonObject object = value(value);
        object.addProperty("description", "colour");
        return object;
    }

    /** A small solid PNG in the container's colour; the etag follows the container's version. */
    private void image(HttpExchange exchange, String path) throws IOException {
        String[] parts = path.split("/");
        Container c = containers.get(parts[1]);
        String color = c == null ? "#1565C0" : c.color;
        String etag = "\"" + Integer.toHexString(path.hashCode()) + "\"";
        if (etag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            send(exchange, 304, null, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().add("etag", etag);
        send(exchange, 200, "image/png", Png.solid(16, 16, Integer.parseInt(color.substring(1), 16)));
    }

    /** A zip with the module's folder and a plain index.html that shows its name and parameters. */
    private void zip(HttpExchange exchange, String path) throws IOException {
        String file = path.substring(path.lastIndexOf('/') + 1);
        String folder = file.substring(0, file.lastIndexOf("-v"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(folder + "/"));
            zip.closeEntry();
            zip.putNextEntry(new ZipEntry(folder + "/index.html"));
            zip.write(("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + folder + "</title></head>"
                    + "<body><h1>" + folder + "</h1><pre id=\"params\"></pre><script>"
                    + "document.getElementById('params').textContent=decodeURIComponent(location.search.substring(1)).split('&').join('\\n')+'\\n'+location.hash;"
                    + "</script></body></html>").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private static final ThreadLocal<User> CURRENT_USER = new ThreadLocal<>();

    public byte[] envelope(String status, int code, String description, JsonElement results) {
        JsonObject header = new JsonObject();
        header.addProperty("status", status);
        header.addProperty("code", code);
        header.addProperty("description", description);
        JsonObject response = new JsonObject();
        response.add("header", header);
        JsonArray milestones = new JsonArray();
        User user = CURRENT_USER.get();
        if (user != null && "ok".equals(status)) {
            synchronized (user.milestones) {
                user.milestones.forEach(milestones::add);
                user.milestones.clear();
            }
        }
        response.add("milestones", milestones);
        if (results != null) {
            response.add("results", results);
        }
        JsonObject root = new JsonObject();
        root.add("response", response);
        return gson.toJson(root).getBytes(StandardCharsets.UTF_8);
    }

    private void ok(HttpExchange exchange, JsonElement results) throws IOException {
        send(exchange, 200, "application/json", envelope("ok", 0, "", results));
    }

    private void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        if (code == 304) {
            notModified.incrementAndGet();
        }
        if (type != null) {
            exchange.getResponseHeaders().add("Content-Type", type);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static byte[] readAll(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = exchange.getRequestBody().read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int i = pair.indexOf('=');
            try {
                params.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return params;
    }

    /** Writes small solid-colour PNG images. */
    static final class Png {
        static byte[] solid(int width, int height, int rgb) throws IOException {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            for (int y = 0; y < height; y++) {
                raw.write(0);
                for (int x = 0; x < width; x++) {
                    raw.write((rgb >> 16) & 0xff);
                    raw.write((rgb >> 8) & 0xff);
                    raw.write(rgb & 0xff);
                }
            }
            Deflater deflater = new Deflater();
            deflater.setInput(raw.toByteArray());
            deflater.finish();
            ByteArrayOutputStream compressed = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            while (!deflater.finished()) {
                compressed.write(buffer, 0, deflater.deflate(buffer));
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            java.nio.ByteBuffer header = java.nio.ByteBuffer.allocate(13).putInt(width).putInt(height);
            header.put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0);
            chunk(png, "IHDR", header.array());
            chunk(png, "IDAT", compressed.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        }

        private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
            java.nio.ByteBuffer length = java.nio.ByteBuffer.allocate(4).putInt(data.length);
            out.write(length.array());
            byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
            out.write(typeBytes);
            out.write(data);
            CRC32 crc = new CRC32();
            crc.update(typeBytes);
            crc.update(data);
            out.write(java.nio.ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
        }
    }
}
