// Replacement of the app's API server (the endpoints of RequestInterfaceUser), in memory: accounts,
// password checks, the catalogue of stubs/server/catalogo.json (service categories, stores,
// helpers), services and their status, history and ratings. It also serves the card payment
// stand-in (PaymentService) under /pagamento/v1/ and, under /control/, a stand-in of the
// professional's side that moves a service's status and reads a client's push token.
// Start it alone with
//   mvn -q compile exec:java -Dexec.mainClass=server.ApiServer
package server;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {

    public static final int PORT = 8089;
    private static final List<String> OPEN = Arrays.asList("9", "0", "1", "2", "3");

    private final Gson gson = new Gson();
    private final HttpServer http;
    private final JsonObject catalogue;
    private final PaymentService payment = new PaymentService();
    private final List<Map<String, Object>> users = new ArrayList<>();
    private final Map<Integer, Map<String, Object>> services = new LinkedHashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final Map<String, List<Integer>> ratings = new HashMap<>();
    private int nextId = 1;

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("API server at http://127.0.0.1:" + server.http.getAddress().getPort() + "/ws/");
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    private ApiServer(int port) throws IOException {
        try (Reader reader = Files.newBufferedReader(Paths.get("stubs/server/catalogo.json"), StandardCharsets.UTF_8)) {
            catalogue = gson.fromJson(reader, JsonObject.class);
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = parseForm(exchange);
        String[] p = path.split("/");
        if (path.startsWith("/ws/foto/") && photos.containsKey(p[p.length - 1])) {
            send(exchange, 200, "image/jpeg", photos.get(p[p.length - 1]));
            return;
        }
        if (path.startsWith("/ws/foto/")) {
            send(exchange, 200, "image/png", Files.readAllBytes(Paths.get("stubs/server/foto.png")));
            return;
        }
        if (path.equals("/pagamento/v1/payment_token")) {
            String token = payment.token(form);
            if (token == null) {
                send(exchange, 400, "application/json", "{\"errors\":\"dados do cartão incompletos\"}".getBytes(StandardCharsets.UTF_8));
            } else {
                json(exchange, map("id", token));
            }
            return;
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/ws/";
        String route = path.substring(path.startsWith("/ws/") ? 4 : 1);
        String last = p[p.length - 1];
        Map<String, Object> answer;
        if (route.equals("cliente/login")) {
            answer = login(form);
        } else if (route.equals("cliente/cadastro")) {
            answer = cadastro(form, base);
        } else if (route.equals("cliente/reset/password")) {
            // Only checks that the e-mail is registered: the answer says a new password was sent,
            // but this stub mails nothing and keeps the stored password.
            answer = userBy("email", form.get("email")) == null
                    ? fail("E-mail não cadastrado.") : ok("Enviamos uma nova senha para o seu e-mail.");
        } else if (route.startsWith("cliente/set/password/")) {
            answer = senha(userBy("cliente_id", Integer.valueOf(last)), form);
        } else if (route.startsWith("cliente/set/user/")) {
            answer = config(userBy("cliente_id", Integer.valueOf(last)), form, base);
        } else if (route.equals("put/device")) {
            Map<String, Object> user = userBy("user_id", Integer.valueOf(form.get("user_id")));
            if (user == null) {
                answer = fail("Usuário não encontrado.");
            } else {
                user.put("device_token", form.get("token"));
                answer = ok("Dispositivo registrado.");
            }
        } else if (route.equals("cliente/lista/lojas")) {
            answer = ok("");
            answer.put("categorias", catalogue.get("lojas"));
        } else if (route.equals("cliente/get/profissional")) {
            answer = pedir(form);
        } else if (route.equals("cliente/put/card")) {
            answer = pagar(form);
        } else if (route.startsWith("get/service/")) {
            Map<String, Object> service = services.get(Integer.valueOf(last));
            answer = service == null ? fail("Serviço não encontrado.") : ok("");
            if (service != null) {
                answer.put("status", service.get("status"));
            }
        } else if (route.startsWith("cliente/get/service/data/")) {
            answer = dados(services.get(Integer.valueOf(last)), base);
        } else if (route.startsWith("cliente/set/chegou/")) {
            answer = mover(services.get(Integer.valueOf(last)), "2", "3", "Chegada confirmada.");
        } else if (route.startsWith("cliente/set/service/cancel/")) {
            Map<String, Object> service = services.get(Integer.valueOf(last));
            answer = service == null || !OPEN.contains(service.get("status")) ? fail("Serviço não pode ser cancelado.") : ok("Serviço cancelado.");
            if (service != null && answer.get("success").equals(true)) {
                service.put("status", "6");
            }
        } else if (route.startsWith("send/service/")) {
            Map<String, Object> service = services.get(Integer.valueOf(last));
            // The answer says the call was resent, but this stub sends nothing: any open service
            // gets success, and any other or unknown one gets the not-found message.
            answer = service != null && OPEN.contains(service.get("status")) ? ok("Chamado reenviado aos helpers.") : fail("Serviço não encontrado.");
        } else if (route.startsWith("cliente/get/historico/")) {
            answer = historico(Integer.valueOf(last), base);
        } else if (route.startsWith("cliente/get/avaliacao/")) {
            answer = avaliar(last, form);
        } else if (route.startsWith("delete/service/")) {
            answer = services.remove(Integer.valueOf(last)) == null ? fail("Serviço não encontrado.") : ok("Serviço excluído.");
        } else if (route.startsWith("control/device/")) {
            Map<String, Object> user = userBy("user_id", Integer.valueOf(last));
            answer = user == null ? fail("Usuário não encontrado.") : ok("");
            if (user != null) {
                answer.put("token", user.get("device_token"));
            }
        } else if (route.startsWith("control/service/")) {
            answer = profissional(services.get(Integer.valueOf(p[3])), last);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        json(exchange, answer);
    }

    private Map<String, Object> login(Map<String, String> form) {
        String facebookId = form.getOrDefault("facebook_id", "");
        Map<String, Object> user = facebookId.isEmpty() ? userBy("email", form.get("email")) : userBy("facebook_id", facebookId);
        if (user == null || (facebookId.isEmpty() && !user.get("password").equals(form.get("password")))) {
            return fail(facebookId.isEmpty() ? "E-mail ou senha inválidos." : "Conta do Facebook não cadastrada.");
        }
        return withUser(ok("Bem-vindo!"), user);
    }

    private Map<String, Object> cadastro(Map<String, String> form, String base) {
        if (userBy("email", form.get("email")) != null) {
            return fail("E-mail já cadastrado.");
        }
        boolean facebook = "1".equals(form.get("is_facebook"));
        Map<String, Object> user = new LinkedHashMap<>();
        int id = nextId++;
        user.put("cliente_id", id);
        user.put("user_id", id);
        for (String field : new String[] {"name", "email", "fone", "cellphone"}) {
            user.put(field, form.get(field));
        }
        user.put("is_notification", true);
        user.put("path_user", facebook ? form.get("facebook_url") : base + "foto/padrao.png");
        user.put("facebook_id", facebook ? form.get("facebook_id") : null);
        user.put("password", facebook ? null : form.get("password"));
        users.add(user);
        return withUser(ok("Cadastro realizado com sucesso!"), user);
    }

    private Map<String, Object> senha(Map<String, Object> user, Map<String, String> form) {
        if (user == null || user.get("password") == null || !user.get("password").equals(form.get("current_password"))) {
            return fail("Senha atual incorreta.");
        }
        if (form.get("password") == null || form.get("password").isEmpty() || !form.get("password").equals(form.get("confirm_password"))) {
            return fail("As senhas não conferem.");
        }
        user.put("password", form.get("password"));
        return ok("Senha alterada com sucesso!");
    }

    private Map<String, Object> config(Map<String, Object> user, Map<String, String> form, String base) {
        if (user == null) {
            return fail("Usuário não encontrado.");
        }
        for (String field : new String[] {"name", "email", "fone", "cellphone"}) {
            if (form.containsKey(field)) {
                user.put(field, form.get(field));
            }
        }
        if (form.containsKey("path")) {
            String name = "usuario" + user.get("cliente_id") + "-" + photos.size() + ".jpg";
            photos.put(name, Base64.getDecoder().decode(form.get("path")));
            user.put("path_user", base + "foto/" + name);
        }
        Map<String, Object> answer = ok("Dados alterados com sucesso!");
        answer.put("user_data", publicUser(user));
        return answer;
    }

    private Map<String, Object> pedir(Map<String, String> form) {
        Integer cliente = Integer.valueOf(form.get("cliente_id"));
        for (Map<String, Object> service : services.values()) {
            if (service.get("cliente_id").equals(cliente) && OPEN.contains(service.get("status"))) {
                return fail("Você já possui um serviço em aberto.");
            }
        }
        JsonObject categoria = null;
        for (var element : catalogue.getAsJsonArray("servicos")) {
            if (element.getAsJsonObject().get("id").getAsString().equals(form.get("categoria_servico"))) {
                categoria = element.getAsJsonObject();
            }
        }
        if (categoria == null) {
            return fail("Categoria de serviço desconhecida.");
        }
        Map<String, Object> service = new LinkedHashMap<>();
        int id = nextId++;
        service.put("id", id);
        service.put("cliente_id", cliente);
        service.put("categoria_servico", categoria.get("nome_categoria_servico").getAsString());
        service.put("service_value", categoria.get("valor").getAsString());
        service.put("cancel_value", categoria.get("taxa_cancelamento").getAsString());
        service.put("status", "9");
        service.put("cidade", form.get("cidade"));
        service.put("descricao_servico", form.get("descricao_servico"));
        service.put("rated", false);
        services.put(id, service);
        Map<String, Object> answer = ok("Serviço criado.");
        answer.put("service_data", publicService(service));
        return answer;
    }

    private Map<String, Object> pagar(Map<String, String> form) {
        Map<String, Object> service = services.get(Integer.valueOf(form.get("service_id")));
        if (service == null || !"9".equals(service.get("status"))
                || !service.get("cliente_id").equals(Integer.valueOf(form.get("cliente_id")))) {
            return fail("Serviço não encontrado.");
        }
        if (!payment.charge(form.get("token"))) {
            service.put("status", "6");
            return fail("Pagamento não aprovado.");
        }
        service.put("status", "0");
        return ok("Pagamento efetuado com sucesso!");
    }

    private Map<String, Object> dados(Map<String, Object> service, String base) {
        if (service == null || service.get("helper_id") == null) {
            return fail("Nenhum helper para este serviço.");
        }
        Map<String, Object> answer = ok("");
        answer.put("service_data", publicService(service));
        answer.put("user_data", publicUser(userBy("cliente_id", service.get("cliente_id"))));
        JsonObject helper = helper((Integer) service.get("helper_id")).deepCopy();
        helper.addProperty("path_user", base + "foto/helper" + helper.get("id") + ".png");
        answer.put("helper_data", helper);
        return answer;
    }

    private Map<String, Object> mover(Map<String, Object> service, String from, String to, String message) {
        if (service == null || !from.equals(service.get("status"))) {
            return fail("Ação não permitida neste momento.");
        }
        service.put("status", to);
        return ok(message);
    }

    private Map<String, Object> historico(Integer cliente, String base) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> service : services.values()) {
            if (!service.get("cliente_id").equals(cliente)) {
                continue;
            }
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", String.valueOf(service.get("id")));
            item.put("status_id", service.get("status"));
            item.put("categoria_servico", service.get("categoria_servico"));
            item.put("cidade", service.get("cidade"));
            item.put("is_available", service.get("rated"));
            if (service.get("helper_id") != null) {
                JsonObject helper = helper((Integer) service.get("helper_id"));
                item.put("helper_id", helper.get("id").getAsString());
                item.put("helper_name", helper.get("name").getAsString());
                item.put("helper_path", base + "foto/helper" + helper.get("id") + ".png");
            }
            list.add(item);
        }
        Map<String, Object> answer = ok("");
        answer.put("services", list);
        return answer;
    }

    private Map<String, Object> avaliar(String helperId, Map<String, String> form) {
        int stars = Integer.parseInt(form.getOrDefault("avaliacao", "0"));
        if (stars < 1 || stars > 5 || helper(Integer.valueOf(helperId)) == null) {
            return fail("Avaliação inválida.");
        }
        ratings.computeIfAbsent(helperId, k -> new ArrayList<>()).add(stars);
        for (Map<String, Object> service : services.values()) {
            if (Integer.valueOf(helperId).equals(service.get("helper_id")) && "4".equals(service.get("status"))) {
                service.put("rated", true);
            }
        }
        return ok("Obrigado pela avaliação!");
    }

    /** The professional's side: accept (1, with the first helper), arrive (2), finish (4), cancel (5). */
    private Map<String, Object> profissional(Map<String, Object> service, String status) {
        if (service == null || !Arrays.asList("1", "2", "4", "5").contains(status)) {
            return fail("Serviço ou status desconhecido.");
        }
        if (status.equals("1")) {
            service.put("helper_id", catalogue.getAsJsonArray("helpers").get(0).getAsJsonObject().get("id").getAsInt());
        }
        service.put("status", status);
        return ok("Status alterado.");
    }

    private JsonObject helper(Integer id) {
        for (var element : catalogue.getAsJsonArray("helpers")) {
            if (element.getAsJsonObject().get("id").getAsInt() == id) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private Map<String, Object> userBy(String field, Object value) {
        for (Map<String, Object> user : users) {
            if (value != null && value.equals(user.get(field))) {
                return user;
            }
        }
        return null;
    }

    private Map<String, Object> withUser(Map<String, Object> answer, Map<String, Object> user) {
        answer.put("user_data", publicUser(user));
        answer.put("service_list", catalogue.get("servicos"));
        return answer;
    }

    private static Map<String, Object> publicUser(Map<String, Object> user) {
        Map<String, Object> copy = new LinkedHashMap<>(user);
        copy.remove("password");
        copy.remove("device_token");
        return copy;
    }

    private static Map<String, Object> publicService(Map<String, Object> service) {
        Map<String, Object> copy = new LinkedHashMap<>();
        for (String field : new String[] {"id", "categoria_servico", "service_value", "cancel_value"}) {
            copy.put(field, service.get(field));
        }
        return copy;
    }

    private static Map<String, Object> ok(String message) {
        return map("success", true, "message", message);
    }

    private static Map<String, Object> fail(String message) {
        return map("success", false, "message", message);
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private static Map<String, String> parseForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body;
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            body = out.toString(StandardCharsets.UTF_8);
        }
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private void json(HttpExchange exchange, Object answer) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
