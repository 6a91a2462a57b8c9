package com.eltavik.primme;

import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SIPE stand-in (stubs/SipeServer.java with stubs/dados.txt) once, on a free port, and
 * points the app at it through sipe.url.
 */
public class ServidorSipe {

    /** What the stand-in printed after its first line. */
    public static final StringBuffer saida = new StringBuffer();
    private static Process processo;

    public static synchronized void iniciar() throws Exception {
        if (processo != null)
            return;
        int porta;
        try (ServerSocket socket = new ServerSocket(0)) {
            porta = socket.getLocalPort();
        }
        processo = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SipeServer.java",
                String.valueOf(porta), "stubs/dados.txt").redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(processo::destroy));
        final BufferedReader leitor = new BufferedReader(new InputStreamReader(processo.getInputStream()));
        System.out.println(leitor.readLine());
        Thread thread = new Thread(() -> {
            try {
                for (String linha; (linha = leitor.readLine()) != null; )
                    saida.append(linha).append('\n');
            } catch (Exception ignorada) {
            }
        });
        thread.setDaemon(true);
        thread.start();
        System.setProperty("sipe.url", "http://127.0.0.1:" + porta + "/");
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    public static void aguardar(Callable<Boolean> condicao) throws Exception {
        long limite = System.currentTimeMillis() + 20000;
        while (!condicao.call()) {
            if (System.currentTimeMillis() > limite)
                fail("condição não atingida em 20 s");
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
    }
}
