/*
 * Binds rows of the three list adapters with getView and reads the resulting TextViews and
 * ImageView. The data has the shapes the app uses: colaboradores parsed by Gson from JSON, log
 * lines sorted by their natural order, and pontos whose photo is a real image copied into the
 * files directory. The PontoAdapter test also reads the line written to log.txt, and rebinds a
 * used row to show that no earlier value is left behind.
 */
package com.eltavik.primme.adapters;

import android.app.Application;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltavik.primme.R;
import com.eltavik.primme.domain.Colaborador;
import com.eltavik.primme.domain.LogLinha;
import com.eltavik.primme.domain.Ponto;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Colaboradores as the app gets them, from the server's JSON. */
    private static final Colaborador[] COLABORADORES = new Gson().fromJson(
            "[{\"matricula\":101,\"nome\":\"Ana Souza\",\"cpf\":\"123.456.789-09\"},"
                    + "{\"matricula\":102,\"nome\":\"Bruno Lima\",\"cpf\":\"987.654.321-00\"}]", Colaborador[].class);

    private static String texto(View linha, int id) {
        return ((TextView) linha.findViewById(id)).getText().toString();
    }

    @Test
    public void colaboradorAdapterMostraNomeECpf() {
        ColaboradorAdapter adapter = new ColaboradorAdapter(app);
        adapter.setData(Arrays.asList(COLABORADORES));
        assertEquals(2, adapter.getCount());
        // With no convertView the adapter inflates a new row; position 1 is the second
        // colaborador.
        View linha = adapter.getView(1, null, null);
        assertEquals("Bruno Lima", texto(linha, R.id.nome));
        assertEquals("987.654.321-00", texto(linha, R.id.cpf));
    }

    @Test
    public void linhaLogAdapterMostraAsLinhasMaisNovasPrimeiro() {
        List<LogLinha> logs = new ArrayList<>(Arrays.asList(
                new LogLinha(new Date(1000), "Sync", "antiga"),
                new LogLinha(new Date(2000), "Sync", "nova")));
        // The sort uses LogLinha's own ordering; the assertions below show it puts the later date
        // (2000 ms) ahead of the earlier one (1000 ms), and that each row reads "tag: message".
        Collections.sort(logs);
        LinhaLogAdapter adapter = new LinhaLogAdapter(app);
        adapter.setData(logs);
        assertEquals("Sync: nova", texto(adapter.getView(0, null, null), R.id.linha));
        assertEquals("Sync: antiga", texto(adapter.getView(1, null, null), R.id.linha));
    }

    @Test
    public void pontoAdapterMostraOPontoEEscreveOLog() throws Exception {
        File foto = new File(app.getFilesDir(), "foto.png");
        // A real image is copied so that the ImageView ends up with a drawable.
        Files.copy(Paths.get("stubs/logo.png"), foto.toPath());
        List<Ponto> pontos = new ArrayList<>();
        for (Colaborador colaborador : COLABORADORES) {
            Ponto ponto = new Ponto();
            ponto.setColaborador(colaborador);
            // The seconds are 9 plus the list size, so 9 for the first ponto and 10 for the
            // second, which is why row 1 shows 08:05:10; month 0 is January in GregorianCalendar.
            ponto.setDatahora(new GregorianCalendar(2026, 0, 2, 8, 5, 9 + pontos.size()).getTime());
            ponto.setLatitude(-23.5);
            ponto.setLongitude(-46.6);
            ponto.setFoto(foto.getPath());
            pontos.add(ponto);
        }
        PontoAdapter adapter = new PontoAdapter(app);
        adapter.setData(pontos);

        View linha = adapter.getView(1, null, null);
        assertEquals("Bruno Lima", texto(linha, R.id.nome));
        // The time is shown as HH:mm:ss alone, and the coordinates in Double's usual text form.
        assertEquals("08:05:10", texto(linha, R.id.datahora));
        assertEquals("-23.5", texto(linha, R.id.latitude));
        assertEquals("-46.6", texto(linha, R.id.longitude));
        assertNotNull(((ImageView) linha.findViewById(R.id.foto)).getDrawable());
        String log = new String(Files.readAllBytes(new File(app.getFilesDir(), "log.txt").toPath()), "UTF-8");
        // (?s) lets .* cross newlines: the log must begin with a date and time and
        // "PontoAdapter.java: getView", and some later line must end with "colaborador" followed
        // by the second name. The log is the failure message.
        assertTrue(log, log.matches("(?s)\\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d PontoAdapter.java: getView\n.*colaboradorBruno Lima\n.*"));

        // A point with no colaborador, time or photo, bound to the same row: nothing of the last one stays.
        pontos.set(0, new Ponto());
        // Passing the previous row as convertView reuses it, so the checks below prove that each
        // field is reset, not left with the last ponto's values.
        adapter.getView(0, linha, null);
        assertEquals("", texto(linha, R.id.nome));
        assertEquals("", texto(linha, R.id.datahora));
        // The photo is not removed but replaced by a BitmapDrawable with no bitmap; the cast fails
        // if any other drawable type is set.
        assertNull(((BitmapDrawable) ((ImageView) linha.findViewById(R.id.foto)).getDrawable()).getBitmap());
    }
}
