/*
 * Stand-in for the SIPE REST server, which can't be had here: a small working replacement that
 * answers what the app calls (PontoService, DataHoraService), from the tenants, devices and
 * colaboradores of a data file (see stubs/dados.txt). JDK alone.
 *
 *   java stubs/SipeServer.java PORT DATA_FILE
 *
 * The tenant is the request's x-tenant header, the device the id in "Authorization: Device <id>".
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SipeServer {

    /** Each record is one line of the data file, split at '|'; keys are "tenant|token" or "tenant|matricula". */
    static final Map<String, String[]> dispositivos = new HashMap<>();
    static final Map<String, String[]> colaboradores = new HashMap<>();
    static Path pasta;

    public static void main(String[] args) throws IOException {
        Path dados = Path.of(args[1]).toAbsolutePath();
        pasta = dados.getParent();
        for (String linha : Files.readAllLines(dados)) {
            String[] campos = linha.split("\\|", -1);
            if (campos[0].equals("dispositivo")) dispositivos.put(campos[1] + "|" + campos[2], campos);
            if (campos[0].equals("colaborador")) colaboradores.put(campos[1] + "|" + campos[2], campos);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", SipeServer::atender);
        server.start();
        System.out.println("SIPE stand-in on http://127.0.0.1:" + args[0] + "/");
    }

    static void atender(HttpExchange ex) throws IOException {
        String caminho = ex.getRequestURI().getPath();
        String tenant = String.valueOf(ex.getRequestHeaders().getFirst("x-tenant"));
        String autorizacao = String.valueOf(ex.getRequestHeaders().getFirst("Authorization"));
        String[] dispositivo = dispositivos.get(tenant + "|" + autorizacao.replaceFirst("^Device ", ""));
        boolean ativo = dispositivo != null && dispositivo[3].equals("true");

        if (caminho.equals("/auth/device/")) {
            String token = new String(partes(ex).getOrDefault("token", new byte[0]), StandardCharsets.UTF_8);
            String[] pedido = dispositivos.get(tenant + "|" + token);
            if (pedido == null) responder(ex, 404, "{\"detail\":\"Not found.\"}");
            else if (!pedido[3].equals("true")) responder(ex, 403, "{\"detail\":\"Dispositivo desativado.\"}");
            else responder(ex, 200, dispositivoJson(ex, pedido));
        } else if (caminho.startsWith("/logo/")) {
            String[] dono = dispositivos.get(caminho.substring(6).replace('/', '|'));
            if (dono == null || dono[8].isEmpty()) responder(ex, 404, "");
            else responder(ex, 200, Files.readAllBytes(pasta.resolve(dono[8])));
        } else if (caminho.equals("/dispositivos/ping/")) {
            if (!ativo) responder(ex, 403, "{\"detail\":\"Acesso negado.\"}");
            else responder(ex, 200, dispositivoJson(ex, dispositivo));
        } else if (caminho.equals("/pontos/registrar_android/")) {
            Map<String, byte[]> partes = partes(ex);
            String matricula = texto(partes, "colaborador");
            String[] colaborador = colaboradores.get(tenant + "|" + matricula);
            if (!ativo) responder(ex, 403, "{\"detail\":\"Acesso negado.\"}");
            else if (colaborador == null || !colaborador[5].equals("true")) responder(ex, 400, "{\"colaborador\":[\"Colaborador inválido.\"]}");
            else {
                System.out.println("ponto tenant=" + tenant + " matricula=" + matricula + " datahora=" + texto(partes, "datahora")
                        + " foto=" + (partes.containsKey("foto") ? partes.get("foto").length + " bytes" : "nenhuma")
                        + " latitude=" + texto(partes, "latitude") + " longitude=" + texto(partes, "longitude"));
                responder(ex, 201, colaboradorJson(colaborador));
            }
        } else if (caminho.equals("/colaboradores/")) {
            String matricula = String.valueOf(ex.getRequestURI().getQuery()).replaceFirst("^matricula=", "");
            String[] colaborador = colaboradores.get(tenant + "|" + matricula);
            responder(ex, 200, colaborador == null ? "[]" : "[" + colaboradorJson(colaborador) + "]");
        } else if (caminho.equals("/datahora/")) {
            SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
            formato.setTimeZone(TimeZone.getTimeZone("UTC"));
            responder(ex, 200, "{\"datahora\":\"" + formato.format(new Date()) + "\"}");
        } else {
            responder(ex, 404, "{\"detail\":\"Not found.\"}");
        }
    }

    /** A dispositivo line: dispositivo|tenant|token|ativo|envia_foto|envia_localizacao|empresa|departamento|logo */
    static String dispositivoJson(HttpExchange ex, String[] d) {
        String logo = d[8].isEmpty() ? "" : "http://" + ex.getRequestHeaders().getFirst("Host") + "/logo/" + d[1] + "/" + d[2];
        return "{\"envia_foto\":" + d[4] + ",\"envia_localizacao\":" + d[5] + ",\"empresa\":" + aspas(d[6])
                + ",\"departamento\":" + aspas(d[7]) + ",\"logo\":" + aspas(logo) + "}";
    }

    /** A colaborador line: colaborador|tenant|matricula|nome|cpf|ativo */
    static String colaboradorJson(String[] c) {
        return "{\"matricula\":" + aspas(c[2]) + ",\"nome\":" + aspas(c[3]) + ",\"cpf\":" + aspas(c[4]) + "}";
    }

    static String aspas(String valor) {
        return "\"" + valor.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static String texto(Map<String, byte[]> partes, String nome) {
        return partes.containsKey(nome) ? new String(partes.get(nome), StandardCharsets.UTF_8) : null;
    }

    /** The parts of a multipart/form-data body, by name. */
    static Map<String, byte[]> partes(HttpExchange ex) throws IOException {
        Map<String, byte[]> partes = new HashMap<>();
        String tipo = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (!tipo.contains("boundary=")) return partes;
        String corpo = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        for (String parte : corpo.split(Pattern.quote("--" + tipo.substring(tipo.indexOf("boundary=") + 9)))) {
            int inicio = parte.indexOf("\r\n\r\n");
            Matcher nome = Pattern.compile("name=\"([^\"]*)\"").matcher(parte);
            if (inicio < 0 || !nome.find() || nome.start() > inicio) continue;
            partes.put(nome.group(1), parte.substring(inicio + 4, parte.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
        }
        return partes;
    }

    static void responder(HttpExchange ex, int codigo, String json) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        responder(ex, codigo, json.getBytes(StandardCharsets.UTF_8));
    }

    static void responder(HttpExchange ex, int codigo, byte[] corpo) throws IOException {
        ex.sendResponseHeaders(codigo, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(corpo);
        }
    }
}
